/*
 * Builds the Android views used as map markers, cluster icons and info windows, and turns a
 * laid-out view into a Bitmap. A vehicle marker comes from getVehicleView or getNoClusterBitView,
 * which fill a name label and pick the icon through an IconStrategy chosen by GPS status and a
 * direction index. Cluster markers come from getClusterView, and the result can then be passed to
 * createClusterDrawableFromView to rasterize it. Every instance method inflates through the
 * Context given to the constructor, so that Context must stay valid while views are built.
 */
package com.symetia.rmmapdemo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.symetia.rmmapdemo.R;
import com.symetia.rmmapdemo.entity.RMGPSData;

/**
 * 
* <p>Title: ViewUtil</p>  
* 提供View转Bitmap的方法
* 通过View绘制来获取想要的Bitmap对象
* 添加自定义Marker
 */
public class ViewUtil {
	
	/**
	 * Context used by every inflater lookup and by the toasts in the info window click listeners.
	 */
	private final Context mContext;
	
	public ViewUtil(Context context){
		
		mContext = context;

	}

	/**
	 * 获取View形式的车辆
	 * 
	 * @param context
	 * @param rmgpsData
	 * @return
	 */
	public static View getVehicleView(Context context, RMGPSData rmgpsData, View view){

		View returnViews = null;

		// No data means no marker, so the caller gets null rather than an empty view.
		if (rmgpsData == null) {
			return null;
		}
		// A short-lived instance lets the static entry point reuse the instance method; the passed
		// view, if any, is filled in place and returned.
		ViewUtil viewUtil = new ViewUtil(context);
		returnViews = viewUtil.getNoClusterBitView(view,
				rmgpsData.mVehicleName, rmgpsData.mGPSStatus, rmgpsData.mAngle);

		return returnViews;
	}

	/**
	 * 
	 * <p>Title: getNoClusterBitView</p>  
	 * 获取View形式的没有聚合的车辆图标，图标不同的运动状态（正常态，报警态，离线态）
	 * ，图标的角度
	 * 
	 * @param vehicleName
	 *            车牌号
	 * @param gpsStatus
	 *            车辆当前状态（正常行驶，报警，离线）
	 * @param angle
	 *            车辆当前角度
	 * @return 带有车辆图标和车牌号的View
	 */
	public View getNoClusterBitView(View mapMarkerView, String vehicleName,
			int gpsStatus, int angle) {

		IconStrategy vs = null;
		
		// A null view causes a fresh marker layout to be inflated; otherwise the caller's view is
		// reused and its label and image are overwritten.
		if (mapMarkerView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) mContext
					.getApplicationContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			mapMarkerView = layoutInflater
					.inflate(R.layout.map_marker_icon, null);
		}

		// Scales the raw angle down by one hundred and wraps it below 360; for example 9000 gives
		// 90.0 and 37000 gives 10.0.
		double realAngle = (angle * 1.0f / 100f) % 360;

		// Rounds to the nearest 45-degree sector by adding half a sector before dividing: 90.0
		// gives (90 + 22.5) / 45 = 2.5, truncated to 2, while 350.0 gives 8.27, truncated to 8, so
		// non-negative angles yield 0 through 8.
		int direction = (int) ((realAngle + 22.5) / 45);

		TextView markerTxt = (TextView) mapMarkerView
				.findViewById(R.id.map_marker_txt);
		ImageView markerImg = (ImageView) mapMarkerView
				.findViewById(R.id.map_marker_img);

		markerTxt.setText(vehicleName);

		// Status 1 selects OnLineStrategy and 2 selects AlarmStrategy; any other value falls back
		// to OffLineStrategy. Each one receives the same direction index.
		switch (gpsStatus) {
		case 1:
			vs = new OnLineStrategy(direction);
			break;
		case 2:
			vs = new AlarmStrategy(direction);
			break;
		default:
			vs = new OffLineStrategy(direction);
			break;
		} 
		// The strategy's drawable is set as the image's background, not as its source.
		markerImg.setBackgroundResource(vs.getDrawableId());
		
		return mapMarkerView;
	}

	/**
	 * 
	 * <p>Title: createClusterDrawableFromView</p>  
	 * View转Bitmap的方法
	 * 
	 * @param clusterItemView
	 *            聚合车辆车辆资源目录下
	 * @return 聚合车辆车辆资源
	 */
	public Bitmap createClusterDrawableFromView(View clusterItemView) {

		// An unattached view has no size, so it is measured with no constraints, laid out at its
		// measured size, and only then drawn into the cache; skipping measure or layout would
		// leave a zero-sized cache.
		clusterItemView.setDrawingCacheEnabled(true);
		clusterItemView.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
				0, View.MeasureSpec.UNSPECIFIED));
		clusterItemView.layout(0, 0, clusterItemView.getMeasuredWidth(),
				clusterItemView.getMeasuredHeight());
		clusterItemView.buildDrawingCache(true);
		return Bitmap.createBitmap(clusterItemView.getDrawingCache()); // 保存为bitmap

	}

	/**
	 * <p>Title: getClusterView</p>  
	 * 创建自定义聚合图标的View
	 * vehicleCount 数量
	 * carBackgroundRes 背景
	 * @return View
	 */
	@SuppressLint("InflateParams")
	public View getClusterView(int vehicleCount, int carBackgroundRes) {

		View clusterItemView = null;
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so layout parameters from the root element are not applied.
		clusterItemView = layoutInflater.inflate(R.layout.cluster_item, null);
		clusterItemView.getHeight();
		clusterItemView.getWidth();
		TextView tv = (TextView) clusterItemView
				.findViewById(R.id.my_car_num_tv);
		RelativeLayout ll = (RelativeLayout) clusterItemView
				.findViewById(R.id.cluster_car_bg_rl);

		// carBackgroundRes must be a drawable resource id; the count is shown as plain decimal
		// text.
		ll.setBackgroundResource(carBackgroundRes);

		tv.setText(String.valueOf(vehicleCount));

		return clusterItemView ;

	}
	
	/**
	 * InfoWindowUtil根据不同的UI制作自定义的InfoWindow
	 * type 类型
	 * geoView 
	 * name 名字
	 */
	public View getDefaultInfoWindowView(int type, String name, View geoView){
		
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.vehicle_infowindow_marker, null);
		// Type 1 builds the vehicle info window and wires its three click handlers, and type 3
		// builds a station window. Any other type returns the vehicle layout unfilled and without
		// handlers.
		if(type == 1){	
			LinearLayout vehicle_infowindow_lly = (LinearLayout) view.findViewById(R.id.vehicle_marker_infowindow);

			vehicle_infowindow_lly.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {

					Toast.makeText(mContext, "this is a Infowindow view", Toast.LENGTH_SHORT).show();

				}});

			TextView vehiclename_tv = (TextView) view.findViewById(R.id.vehiclename_tv);
			vehiclename_tv.setText(name);

			TextView geo_tv = (TextView) view.findViewById(R.id.parse_geo_tv);

			Button parse_positon_btn = (Button) view.findViewById(R.id.parse_positon_btn);

			// The geocode button writes into geo_tv, which is captured from this inflated layout,
			// so each info window updates only its own text.
			parse_positon_btn.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {

					geo_tv.setText("xxxxxxxxxgeoBtn");
					Toast.makeText(mContext, "xxxxxxxxxgeoBtn", Toast.LENGTH_SHORT).show();

				}});

			Button test_btn = (Button) view.findViewById(R.id.test_btn);

			test_btn.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {

					Toast.makeText(mContext, "xxxxxxxxxtestBtn", Toast.LENGTH_SHORT).show();

				}});
		}else if(type == 3){
			// For type 3, a supplied geoView takes precedence and is returned as is; otherwise the
			// station layout replaces the vehicle layout that was already inflated.
			if(geoView == null){
				view = layoutInflater.inflate(R.layout.station_infowindow_marker, null);
				TextView station_name_tv = (TextView)view.findViewById(R.id.mark_infowindow_markname);
				station_name_tv.setText(name);
			}else{
				return geoView;
			}
		}
		return view;
	}
}
