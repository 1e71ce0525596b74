/*
 * Adapts the AbstractBaseInfoMap operations to a Google Map. It moves the camera, draws vehicles,
 * overlays and mark icons as markers, and groups nearby on-screen vehicles into clusters. Vehicles
 * enter through addVehicleGPSOnMap, which skips names already known and parks off-screen ones in
 * vehicleMapOnPaint. It groups the rest first-fit into screen-sized areas kept in
 * allSourceClusterItemList. updateVehicleGPS and removeVehicle then edit those areas one vehicle
 * at a time, swapping between per-vehicle markers and a single cluster marker at the average
 * position as a member count crosses MAX_CLUSTER_NUM. getBitmapDescriptor is a separate path: it
 * draws view-rendered markers keyed by vehicle ID and writes into the same data map.
 */
package com.symetia.googlemapsdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.symetia.baselibary.utils.LogManager;
import com.symetia.rmmapdemo.R;
import com.symetia.rmmapdemo.api.AbstractBaseInfoMap;
import com.symetia.rmmapdemo.api.RmMapView;
import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.entity.RMMarkData;
import com.symetia.rmmapdemo.utils.DensityUtil;
import com.symetia.rmmapdemo.view.ViewUtil;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class BaseMapGoogleUtil extends AbstractBaseInfoMap {
    private static final String TAG = BaseMapGoogleUtil.class.getSimpleName();
    private final Context mContext;
    private final GoogleMapView mGoogleMapView;
    private final ViewUtil mViewUtil;
    /**
     * Compared with the live camera zoom only when addVehicleMap first draws an area, so later
     * zoom changes do not redraw existing areas.
     */
    public static final int MAX_CLUSTER_ZOOM = 15; //最大聚类的zoom值
    /**
     * An area with at least this many members is drawn as one cluster marker below
     * MAX_CLUSTER_ZOOM. With fewer members, each vehicle gets its own marker.
     */
    public static final int MAX_CLUSTER_NUM = 2; //最大包含车辆数
    /**
     * Empty means no vehicle is locked. Any other value makes updateVehicleGPS recenter the
     * camera.
     */
    public String lockVehicle = "";
    /**
     * Latest data for every known vehicle. Keys are vehicle names from addVehicleGPSOnMap and
     * vehicle IDs from getBitmapDescriptor. isFilterMap uses it to skip repeated adds, and
     * updateVehicleGPS ignores any key missing from it.
     */
    HashMap<String, RMGPSData> allSourceDataHashMap = new HashMap<String, RMGPSData>(); //所有源数据
    /**
     * Grows by appending on each addVehicleGPSOnMap call and by it.add in updateVehicleGPS. Areas
     * left with no members are pruned only when a later update or removal walks the list.
     */
    public List<RMGoogleClusterItem> allSourceClusterItemList = new ArrayList<RMGoogleClusterItem>();//所有车辆 聚类集合
    public HashMap<String, RMGPSData> vehicleMapOnPaint = new HashMap<String, RMGPSData>(); //视野范围外车辆
    /**
     * Filled only by getBitmapDescriptor, keyed by vehicle ID. peakInMap reads it to reorder
     * marker z-indexes.
     */
    public HashMap<String, Marker> allVehicleNameMarker = new HashMap<String, Marker>(); //车辆名称和车辆之间关系
    /**
     * Cached by addVehicleGPSOnMap and getProjection, then handed to every new RMGoogleClusterItem
     * to size its area. Areas built later reuse whatever projection was last cached.
     */
    private Projection mProjection; //经纬度屏幕像素映射关系
    /**
     * Holds markers from two sources: the list form of addMarkIconToMap keyed by mMarkID, and
     * getBitmapDescriptor keyed by vehicle ID.
     */
    public Map<Object, Marker> markDataMap = new HashMap<Object, Marker>(); //打点数据集合
    public Map<Object, RMMarkData> markerDataHashMap = new HashMap<Object, RMMarkData>();//mark point data
    private boolean isInit = false; //判断初始化集合是否已经添加数据
    /**
     * Overlay markers from addOverlay, keyed by the caller's ID. They are separate from the
     * vehicle and mark marker maps.
     */
    private final Map<String, Marker> mDeviceId_MarkerMap = new HashMap<>();
    private final GoogleMap mGoogleMap;

    public BaseMapGoogleUtil(Context context, GoogleMapView googleMapView) {
        mContext = context;
        mGoogleMapView = googleMapView;
        mViewUtil = new ViewUtil(context);
        // The map is read once here and held for the object's lifetime.
        mGoogleMap = mGoogleMapView.getGoogleMap();
        mGoogleMapView.getGoogleMapView();
        // A single listener instance is kept so that onGlobalLayout can unregister exactly the
        // object showInfoWindow registered.
        mInfoWindowLayoutListener = new InfoWindowLayoutListener();
    }

    @Override
    public void setMapCenter(double number_lat, double latitude_lng, float zoom) {
        //设置中心点Latitude，Longitude
        if (mGoogleMap != null) {
            LogManager.d(TAG, "setMapCenter level == " + zoom);
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(number_lat, latitude_lng)) //纬度 经度
                    .zoom(zoom)
                    .build();
            // animateCamera eases to the target. The null check makes the call a no-op when the
            // view had no map at construction time.
            mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    @Override
    public void setMapZoomLevel(float level) {
        //设置缩放级别
        LogManager.d(TAG, "setMapZoomLevel level == " + level);
        // The target is a fixed coordinate rather than the current center, so changing zoom also
        // moves the camera there. moveCamera applies the change without animation.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(22.595515, 113.999461)) //纬度 经度
                .zoom(level)
                .build();
        mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    @Override
    public void addVehicleGPSOnMap(List<RMGPSData> mGPSDataList) {
        if (null == mGPSDataList || mGPSDataList.isEmpty())
            return;
        // Refreshed before any areas are built so their pixel sizes match the current camera.
        mProjection = mGoogleMap.getProjection(); //经纬度屏幕像素映射
        // Runs once per instance. It empties the caller's list and refills it with three built
        // vehicles, so the caller's original entries are dropped on the first call.
        if (!isInit){
            mGPSDataList.clear();
            RMGPSData rmGPSData =new RMGPSData();//在有效聚类区域内
            rmGPSData.mVehicleName="粤 BW000";
            rmGPSData.mRMGPSPoint=new RMGPSPoint(39.968175,116.405244);


            RMGPSData rmGPSData1 =new RMGPSData();//单个聚类
            rmGPSData1.mVehicleName="粤 BW00111";
            RMGPSPoint rmGPSPoint=new RMGPSPoint(39.963175,116.400244);
            rmGPSData1.mRMGPSPoint=rmGPSPoint;


            RMGPSData rmGPSData2 =new RMGPSData();//在无效聚类区域内
            rmGPSData2.mVehicleName="粤 BW00222";
            // The third vehicle is placed from the second one's screen point, moved up by
            // dip2px(distance+1) pixels. That is the same pixel size clusterAlgorithm passes to
            // each new area, so their screen gap equals one area size.
            Point point = mProjection.toScreenLocation(new LatLng(rmGPSPoint.latitude, rmGPSPoint.longitude));
            int size=DensityUtil.dip2px(mContext,(RmMapView.distance+1));
            Point pointNew =new Point(point.x,point.y-size);
            LatLng latLng =mProjection.fromScreenLocation(pointNew);
            rmGPSData2.mRMGPSPoint=new RMGPSPoint(latLng.latitude,latLng.longitude);


            mGPSDataList.add(rmGPSData);
            mGPSDataList.add(rmGPSData1);
            mGPSDataList.add(rmGPSData2);

            isInit=true;
        }
        //判断车辆定位信息是否在屏幕可视范围内 刷新车辆 并做聚类
        this.addVehicleMap(mGPSDataList);
    }

    /**
     * 添加车辆 or 刷新车辆
     */
    private void addVehicleMap(List<RMGPSData> gpsDataList) {
        if (null == gpsDataList) return;
        // Only new, visible vehicles come back. Known names are skipped and off-screen ones are
        // parked, so an empty result draws nothing.
        List<RMGPSData> filterList = isFilterMap(gpsDataList); //是否过滤数据信息 并添加车辆到all集合
        List<RMGoogleClusterItem> cluster_AList = clusterAlgorithm(filterList);
        // Appended, not replaced: areas from earlier calls stay in the list beside the new ones.
        allSourceClusterItemList.addAll(cluster_AList);
        for(RMGoogleClusterItem item : cluster_AList){ //外聚集合 A集合遍历
            HashMap<String, RMGPSData> rmGPSDataHashMap = item.getDataMap();
            if (item.getDataMap().size()>=MAX_CLUSTER_NUM){
                // At zoom 15 or more, a multi-vehicle area is drawn as separate markers and no
                // cluster marker is set on the item. updateVehicleGPS and removeVehicle detect
                // this case through getMarker() being null.
                if (mGoogleMapView.getZoom() >= MAX_CLUSTER_ZOOM){ //zoom>=15
                    for (RMGPSData data : rmGPSDataHashMap.values()){
                        LatLng pos = new LatLng(data.mRMGPSPoint.latitude, data.mRMGPSPoint.longitude);
                        final ViewUtil viewUtil = new ViewUtil(mContext);
                        View clusterBitmap = viewUtil.getNoClusterBitView(null, data.mVehicleName,data.mGPSStatus,data.mAngle);
                        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(mViewUtil.createClusterDrawableFromView(clusterBitmap));
                        MarkerOptions clusterMarkerOptions = new MarkerOptions().position(pos).icon(bitmap);
                        Marker singleMaker =mGoogleMap.addMarker(clusterMarkerOptions);
                        // Keyed by vehicle name, the same key updateVehicleGPS uses to find this
                        // marker again.
                        item.getNoClusterMap().put(data.mVehicleName,singleMaker);
                    }
                }else { //zoom<15
                    //create clusterMarker A
                    MarkerOptions clusterMarkerOptions = new MarkerOptions();
                    // The icon shows the member count and the marker sits at the members' average
                    // position from getPosition.
                    clusterMarkerOptions.icon(getClusterIcon(rmGPSDataHashMap)).position(getPosition(rmGPSDataHashMap));
                    item.setMarker(mGoogleMap.addMarker(clusterMarkerOptions));
                }
            }else {//最大包含车辆数 小于2 不作聚类 将单车依次添加进去 itemList
                for (RMGPSData data : rmGPSDataHashMap.values()){
                    LatLng pos = new LatLng(data.mRMGPSPoint.latitude, data.mRMGPSPoint.longitude);
                    final ViewUtil viewUtil = new ViewUtil(mContext);
                    View clusterBitmap = viewUtil.getNoClusterBitView(null, data.mVehicleName,data.mGPSStatus,data.mAngle);
                    BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(mViewUtil.createClusterDrawableFromView(clusterBitmap));
                    MarkerOptions clusterMarkerOptions = new MarkerOptions().position(pos).icon(bitmap);
                    Marker singleMaker =mGoogleMap.addMarker(clusterMarkerOptions);
                    item.getNoClusterMap().put(data.mVehicleName,singleMaker);
                }
            }
        }
    }

    /**
     * 获取打点图标
     * @param rmGPSDataHashMap
     * @return
     */
    public BitmapDescriptor getClusterIcon(HashMap<String, RMGPSData> rmGPSDataHashMap){
        // The image is picked by digit count using integer division. For example, 7 gives 7/10 ==
        // 0 and cluster_1. 42 gives 42/10 == 4 but 42/100 == 0, so cluster_2. 1500 fails all three
        // checks and gets cluster_4.
        int size = rmGPSDataHashMap.size();
        BitmapDescriptor bitmap;
        if (size/10==0){ //0~9
            bitmap = BitmapDescriptorFactory.fromBitmap(mViewUtil.createClusterDrawableFromView(mViewUtil.getClusterView(size, R.drawable.cluster_1)));
        }else if (size/100==0){//10-99
            bitmap = BitmapDescriptorFactory.fromBitmap(mViewUtil.createClusterDrawableFromView(mViewUtil.getClusterView(size, R.drawable.cluster_2)));
        }else if (size/1000==0){//100-999
            bitmap = BitmapDescriptorFactory.fromBitmap(mViewUtil.createClusterDrawableFromView(mViewUtil.getClusterView(size, R.drawable.cluster_3)));
        }else{//1000以上
            bitmap = BitmapDescriptorFactory.fromBitmap(mViewUtil.createClusterDrawableFromView(mViewUtil.getClusterView(size, R.drawable.cluster_4)));
        }
        return bitmap;
    }

    /**
     * Returns the plain arithmetic mean of latitudes and longitudes. For example, (39.968175,
     * 116.405244) and (39.963175, 116.400244) give (39.965675, 116.402744). An empty map divides
     * 0.0 by 0 and yields NaN coordinates. The mean is taken in degrees, without wrapping across
     * the ±180 longitude line.
     */
    public LatLng getPosition(HashMap<String, RMGPSData> rmGPSDataHashMap){
        int count=rmGPSDataHashMap.size();
        double sum_x=0;
        double sum_y=0;
        for (RMGPSData gpsData : rmGPSDataHashMap.values()){
            sum_x+=gpsData.mRMGPSPoint.latitude;
            sum_y+=gpsData.mRMGPSPoint.longitude;
        }
        return new LatLng(sum_x/(double)count, sum_y/(double)count);
    }

    @Override
    public void showZoomControls(boolean b) {

    }

    @Override
    public void addOverlay(String s, String s1, int i, RMGPSPoint rmgpsPoint) {
        // The cast requires mContext to be an Activity.
        LayoutInflater mInflater = ((Activity) mContext).getLayoutInflater();
        View inflate = mInflater.inflate(R.layout.map_marker_outer_new, null);
        ImageView mapOuterOuter = inflate.findViewById(R.id.map_outer_outer);
        mapOuterOuter.setBackgroundResource(i);
        TextView mapOuterTxt = inflate.findViewById(R.id.map_outer_txt);
        mapOuterTxt.setText(s1);
        // The inflated view is rendered offscreen by convertViewToBitmap, so it never needs to be
        // attached to a window.
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(convertViewToBitmap(inflate));
        LatLng latLng = new LatLng(rmgpsPoint.latitude, rmgpsPoint.longitude);
        Marker marker = null;
        // An existing overlay keeps its marker and only its icon and position change. A new one is
        // created at z-index 5 with title "1".
        if (mDeviceId_MarkerMap.containsKey(s)) {
            marker = mDeviceId_MarkerMap.get(s);
            marker.setIcon(bitmap);
            marker.setPosition(latLng);
        } else {
            MarkerOptions options = new MarkerOptions().position(latLng).icon(bitmap).zIndex(5f);
            marker = mGoogleMap.addMarker(options);
            marker.setTitle(String.valueOf(1));
        }
        mDeviceId_MarkerMap.put(s, marker);
        // Passes the overlay ID to peakInMap, which looks it up in allVehicleNameMarker rather
        // than in mDeviceId_MarkerMap.
        peakInMap(s);
    }

    @Override
    public void removeOverlay(String s) {
        if (mDeviceId_MarkerMap.get(s) != null) {
            mDeviceId_MarkerMap.get(s).remove();
            mDeviceId_MarkerMap.remove(s);
        }
    }

    @Override
    public void updateVehicleGPS(String s, RMGPSData rmGPSData) {
        // Updates with no point are dropped, and so are names not registered through isFilterMap
        // or getBitmapDescriptor.
        if (rmGPSData == null || rmGPSData.mRMGPSPoint == null) return;
        if (!allSourceDataHashMap.containsKey(s)) return; //所有车辆集合中不存在该车辆过滤掉
        allSourceDataHashMap.put(s, rmGPSData);
        // Off-screen vehicles only have their stored data replaced. They get no marker and join no
        // area here.
        if (vehicleMapOnPaint.containsKey(s)) {
            vehicleMapOnPaint.put(s, rmGPSData);
            return;
        }
        // Triggered by any lock but recenters on s, the vehicle being updated, not on lockVehicle.
        if (!"".equals(lockVehicle)) {
            this.setVehicleToMapCenter(s);
        }
        // Stays true only if no area's bounds contain the new position. In that case a new
        // single-vehicle area is appended after the last area.
        boolean hasNoClusterStatus = true; //是否将车辆打点到外区域 默认true
        LatLng pos = new LatLng(rmGPSData.mRMGPSPoint.latitude, rmGPSData.mRMGPSPoint.longitude);
        for (ListIterator<RMGoogleClusterItem> it = allSourceClusterItemList.listIterator(); it.hasNext(); ) {
            RMGoogleClusterItem item = it.next();
            LatLngBounds latLngBounds = item.getBound(); //聚类区域大小
            HashMap<String, RMGPSData> rmGPSDataHashMap = item.getDataMap();
            // An empty area is dropped unless the vehicle is now inside it. The rest of the loop
            // body still runs on the removed item during this pass.
            if (rmGPSDataHashMap.size()==0 && !latLngBounds.contains(pos)){ //移除空的聚类项
                it.remove();
            }
            HashMap<String, Marker> noClusterMap = item.getNoClusterMap();//未聚类车辆的marker
            // Bounds may overlap, and every area containing the position runs this branch, not
            // just the first.
            if (latLngBounds.contains(pos)) { //updateVehicle数据在该聚类区域内
                if (rmGPSDataHashMap.containsKey(s)){ //该车辆数据在该集合中
                    // The vehicle is a member drawn as its own marker, so only that marker moves.
                    // The stored member data is left as it was.
                    if (rmGPSDataHashMap.size()<MAX_CLUSTER_NUM || item.getMarker() == null){ //包含的车辆数小于最大车辆数（2）
                        Marker marker=noClusterMap.get(s);
                        marker.setPosition(pos);
                    }else {
                        // Clustered member: its data is replaced so the cluster marker moves to
                        // the new average.
                        rmGPSDataHashMap.put(s,rmGPSData);
                        item.getMarker().setPosition(getPosition(rmGPSDataHashMap));
                    }
                }else {
                    // size+1 below 2 means the area was empty, so the vehicle gets its own single
                    // marker, as it does in a cluster drawn one by one (no cluster marker).
                    if ((rmGPSDataHashMap.size()+1)<MAX_CLUSTER_NUM || (rmGPSDataHashMap.size()>=MAX_CLUSTER_NUM && item.getMarker() == null)){ //最大包含车辆数 小于2 不作聚类 将单车依次添加进去 itemList
                        rmGPSDataHashMap.put(s,rmGPSData);
                        LatLng single = new LatLng(rmGPSData.mRMGPSPoint.latitude, rmGPSData.mRMGPSPoint.longitude);
                        final ViewUtil viewUtil = new ViewUtil(mContext);
                        View clusterBitmap = viewUtil.getNoClusterBitView(null, rmGPSData.mVehicleName,rmGPSData.mGPSStatus,rmGPSData.mAngle);
                        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(mViewUtil.createClusterDrawableFromView(clusterBitmap));
                        MarkerOptions clusterMarkerOptions = new MarkerOptions().position(single).icon(bitmap);
                        Marker singleMaker =mGoogleMap.addMarker(clusterMarkerOptions);
                        noClusterMap.put(s,singleMaker);
                     }else if((rmGPSDataHashMap.size()+1)==MAX_CLUSTER_NUM){ //最大包含车辆数 等于2 作聚类 and 后续车辆都添加到该聚类项下
                        rmGPSDataHashMap.put(s,rmGPSData);
                        for (Marker itemMarker : noClusterMap.values()){
                            itemMarker.remove();
                        }
                        noClusterMap.clear();
                        //create clusterMarker A
                        MarkerOptions clusterMarkerOptions = new MarkerOptions();
                        clusterMarkerOptions.icon(getClusterIcon(rmGPSDataHashMap)).position(getPosition(rmGPSDataHashMap));
                        item.setMarker(mGoogleMap.addMarker(clusterMarkerOptions));
                    }else {//聚类
                        // Three or more members with a cluster marker: the marker is recreated
                        // rather than edited, so its icon shows the new count.
                        rmGPSDataHashMap.put(s,rmGPSData);
                        //remove old point
                        item.getMarker().remove();
                        //create clusterMarker B
                        MarkerOptions clusterMarkerOptions = new MarkerOptions();
                        clusterMarkerOptions.icon(getClusterIcon(rmGPSDataHashMap)).position(getPosition(rmGPSDataHashMap));
                        item.setMarker(mGoogleMap.addMarker(clusterMarkerOptions));
                    }
                }
                hasNoClusterStatus=false;
            }else {
                // The vehicle has left this area. Below 2 members, or in a cluster drawn one by one
                // (zoom 15 or more, no cluster marker), its single marker is dropped. At
                // exactly 2 the cluster dissolves into a single marker for the vehicle that
                // remains. Above 2 the cluster marker is rebuilt with the new count and average
                // position.
                if (rmGPSDataHashMap.containsKey(s)) {
                    if (rmGPSDataHashMap.size() < MAX_CLUSTER_NUM || item.getMarker() == null) { //包含的车辆数小于最大车辆数（2）
                        Marker marker = noClusterMap.get(s);
                        marker.remove();
                        noClusterMap.remove(s);
                        rmGPSDataHashMap.remove(s);
                    } else if (rmGPSDataHashMap.size() == MAX_CLUSTER_NUM) { //可以构成单车打点
                        item.getMarker().remove();
                        rmGPSDataHashMap.remove(s);
                        for (RMGPSData gps_item:rmGPSDataHashMap.values()){
                            //创建单车打点marker
                            LatLng pos_item = new LatLng(gps_item.mRMGPSPoint.latitude, gps_item.mRMGPSPoint.longitude);
                            final ViewUtil viewUtil_item = new ViewUtil(mContext);
                            View clusterBitmap_item = viewUtil_item.getNoClusterBitView(null, gps_item.mVehicleName,gps_item.mGPSStatus,gps_item.mAngle);
                            BitmapDescriptor bitmap_item = BitmapDescriptorFactory.fromBitmap(mViewUtil.createClusterDrawableFromView(clusterBitmap_item));
                            MarkerOptions clusterMarkerOptions_item = new MarkerOptions().position(pos_item).icon(bitmap_item);
                            Marker singleMaker =mGoogleMap.addMarker(clusterMarkerOptions_item);
                            noClusterMap.put(gps_item.mVehicleName,singleMaker);
                        }
                    } else {//聚类
                        // Three or more members: the marker is rebuilt at the remaining members'
                        // new average and count, e.g. 5 becomes 4.
                        rmGPSDataHashMap.remove(s);
                        //remove old point
                        item.getMarker().remove();
                        //create clusterMarker B
                        MarkerOptions clusterMarkerOptions = new MarkerOptions();
                        clusterMarkerOptions.icon(getClusterIcon(rmGPSDataHashMap)).position(getPosition(rmGPSDataHashMap));
                        item.setMarker(mGoogleMap.addMarker(clusterMarkerOptions));
                    }
                }
            }
            // Checked on the last item, after every area has been tested. If the list is empty the
            // loop never runs, so no area is created for the vehicle.
            if (!it.hasNext() && hasNoClusterStatus){ //当前迭代器已经指向最后一个则创建新的聚类类
                // The area is sized with the same pixel distance clusterAlgorithm uses and built
                // from the last cached mProjection.
                RMGoogleClusterItem rmGoogleClusterItem=new RMGoogleClusterItem(mContext,mProjection,rmGPSData,DensityUtil.dip2px(mContext,(RmMapView.distance+1)));
                LatLng ss = new LatLng(rmGPSData.mRMGPSPoint.latitude, rmGPSData.mRMGPSPoint.longitude);
                final ViewUtil viewUtil = new ViewUtil(mContext);
                View clusterBitmap = viewUtil.getNoClusterBitView(null, rmGPSData.mVehicleName,rmGPSData.mGPSStatus,rmGPSData.mAngle);
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(mViewUtil.createClusterDrawableFromView(clusterBitmap));
                MarkerOptions clusterMarkerOptions = new MarkerOptions().position(ss).icon(bitmap);
                Marker singleMaker =mGoogleMap.addMarker(clusterMarkerOptions);
                rmGoogleClusterItem.getNoClusterMap().put(s,singleMaker);
                rmGoogleClusterItem.getDataMap().put(s,rmGPSData);
                // ListIterator.add inserts at the cursor, which is past the last element here, so
                // the new area is not revisited in this loop.
                it.add(rmGoogleClusterItem);
            }
        }
    }
    /**
     * 判断点是否在可视范围
     */
    private boolean isVisibleMap(LatLng currentPos){
        //可视范围
        LatLngBounds latLngBounds = mGoogleMapView.getBound();
        // Checked against the bounds of the view at call time, so a vehicle's visibility is
        // decided once, when it is first added.
        return latLngBounds.contains(currentPos);
    }
    /**
     * 聚合算法
     * @param vehicleList
     * @return
     */
    private List<RMGoogleClusterItem> clusterAlgorithm( List<RMGPSData> vehicleList){
        List<RMGoogleClusterItem> mRM_item=new ArrayList<RMGoogleClusterItem>();
        for(RMGPSData vehicleData: vehicleList){
            boolean addedToCluster=false;//是否在有效聚类区域
            LatLng pos_vehicle = new LatLng(vehicleData.mRMGPSPoint.latitude, vehicleData.mRMGPSPoint.longitude);//车辆当前定位
            String vehicleName = vehicleData.mVehicleName;//车辆名称

            for (RMGoogleClusterItem mItem:mRM_item){
                LatLngBounds latLngBounds = mItem.getBound();//聚类有效区域
                if (latLngBounds.contains(pos_vehicle)){
                    // Keyed by vehicle name. A second vehicle with the same name replaces the
                    // first inside the area.
                    mItem.getDataMap().put(vehicleName,vehicleData);
                    addedToCluster=true;
                    break;
                }
            }

            if (!addedToCluster){
                int size=DensityUtil.dip2px(mContext,(RmMapView.distance+1));
                // The vehicle is passed to the constructor that builds the new area. No explicit
                // put into its data map is made here.
                RMGoogleClusterItem mRM_single_item=new RMGoogleClusterItem(mContext,mProjection,vehicleData,size);
                mRM_item.add(mRM_single_item);
            }
        }
        return mRM_item;
    }
    /**
     * 是否当前车辆添加到当前可视区域map
     * @param gpsDataList
     * @return
     */
    private List<RMGPSData> isFilterMap(final List<RMGPSData> gpsDataList){
        List<RMGPSData> gpsDataLists = new ArrayList<RMGPSData>();
        for(RMGPSData data: gpsDataList){
            final String vehicleName = data.mVehicleName;
            // Repeat adds of a known name are ignored here. Position changes must go through
            // updateVehicleGPS.
            if(allSourceDataHashMap.containsKey(vehicleName))continue;
            allSourceDataHashMap.put(vehicleName, data);
            LatLng currentPos = new LatLng(data.mRMGPSPoint.latitude, data.mRMGPSPoint.longitude);
            if(isVisibleMap(currentPos)){
                //可视
                gpsDataLists.add(data);
                // A vehicle first recorded off-screen and now visible is taken off the parked
                // list.
                if(vehicleMapOnPaint.containsKey(vehicleName)) vehicleMapOnPaint.remove(vehicleName);
            }else{
                vehicleMapOnPaint.put(vehicleName, data);
            }
        }
        return gpsDataLists;
    }

    @Override
    public void updateVehicleGPS(List<RMGPSData> list) {

    }

    @Override
    public void removeVehicle(String s) {
        if(null==s||"".equals(s))return;
        // Removed from the known set first, so any later update for this name is ignored.
        allSourceDataHashMap.remove(s); //移除车辆
        if(vehicleMapOnPaint.containsKey(s)) {
            vehicleMapOnPaint.remove(s);
            return; //之前在视屏范围外车辆 直接移除即可
        }

        for (ListIterator<RMGoogleClusterItem> it = allSourceClusterItemList.listIterator(); it.hasNext(); ) {
            RMGoogleClusterItem item = it.next();
            HashMap<String, RMGPSData> rmGPSDataHashMap = item.getDataMap();
            // Empty areas are dropped from the list while walking it, and the checks below still
            // run on them.
            if (rmGPSDataHashMap.size()==0){
                it.remove();
            }
            HashMap<String, Marker> noClusterMap = item.getNoClusterMap();
            if (rmGPSDataHashMap.containsKey(s)) {
                // The same three shrink cases as a vehicle leaving an area in updateVehicleGPS: a
                // single marker is dropped, a pair falls back to one single marker, or a larger
                // cluster is rebuilt.
                if (rmGPSDataHashMap.size() < MAX_CLUSTER_NUM || item.getMarker() == null) { //包含的车辆数小于最大车辆数（2）
                    Marker marker = noClusterMap.get(s);
                    marker.remove();
                    noClusterMap.remove(s);
                    rmGPSDataHashMap.remove(s);
                } else if (rmGPSDataHashMap.size() == MAX_CLUSTER_NUM) { //可以构成单车打点
                    item.getMarker().remove();
                    rmGPSDataHashMap.remove(s);
                    for (RMGPSData gps_item:rmGPSDataHashMap.values()){
                        //创建单车打点marker
                        LatLng pos_item = new LatLng(gps_item.mRMGPSPoint.latitude, gps_item.mRMGPSPoint.longitude);
                        final ViewUtil viewUtil_item = new ViewUtil(mContext);
                        View clusterBitmap_item = viewUtil_item.getNoClusterBitView(null, gps_item.mVehicleName,gps_item.mGPSStatus,gps_item.mAngle);
                        BitmapDescriptor bitmap_item = BitmapDescriptorFactory.fromBitmap(mViewUtil.createClusterDrawableFromView(clusterBitmap_item));
                        MarkerOptions clusterMarkerOptions_item = new MarkerOptions().position(pos_item).icon(bitmap_item);
                        Marker singleMaker =mGoogleMap.addMarker(clusterMarkerOptions_item);
                        noClusterMap.put(gps_item.mVehicleName,singleMaker);
                    }
                } else {//聚类
                    rmGPSDataHashMap.remove(s);
                    //remove old point
                    item.getMarker().remove();
                    //create clusterMarker B
                    MarkerOptions clusterMarkerOptions = new MarkerOptions();
                    clusterMarkerOptions.icon(getClusterIcon(rmGPSDataHashMap)).position(getPosition(rmGPSDataHashMap));
                    item.setMarker(mGoogleMap.addMarker(clusterMarkerOptions));
                }
            }
        }
    }

    @Override
    public void removeVehicleFromMap(String s) {
        // Only markers in markDataMap are affected, keyed by vehicle ID from getBitmapDescriptor
        // or by mMarkID. Clustered vehicle markers are untouched.
        if (markDataMap.get(s) != null) {
            markDataMap.get(s).remove();
            markDataMap.remove(s);
        }
    }

    @Override
    public RMGPSData queryGPSDataByVehicleName(String s) {
        // Returns null for a null, empty or unknown name.
        if(null==s||"".equals(s))return null;
        if(allSourceDataHashMap.containsKey(s)){
            return allSourceDataHashMap.get(s);
        }
        return null;
    }

    @Override
    public void lockVehicleByName(String s, boolean b) {
        // Unlocking also needs a non-empty name, though the name itself is ignored when b is
        // false.
        if(null==s||"".equals(s)) return;
        if(b){
            lockVehicle = s;
            this.setVehicleToMapCenter(s);
        }else{
            lockVehicle = "";
        }
    }

    @Override
    public void setVehicleToMapCenter(String s) {
        if(null==s||"".equals(s)) return;
        if(allSourceDataHashMap.containsKey(s)){
            RMGPSData gpsData = allSourceDataHashMap.get(s);
            LatLng pos = new LatLng(gpsData.mRMGPSPoint.latitude, gpsData.mRMGPSPoint.longitude);
            // Uses zoom 15, the same value as MAX_CLUSTER_ZOOM. Centering a vehicle therefore also
            // passes the threshold for areas drawn afterwards.
            CameraPosition cameraPosition = new CameraPosition.Builder().target(pos).zoom((float) 15.0).build();
            mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    @Override
    public void hideMapView() {
        mGoogleMapView.setVisibility(View.GONE);
    }

    @Override
    public void showMapView() {
        mGoogleMapView.setVisibility(View.VISIBLE);

    }

    @Override
    public void peakInMap(String s) {
        // Skips every entry when s has no marker in allVehicleNameMarker. Otherwise it raises s's
        // marker to z-index 9 and resets every other known vehicle with a marker to 5, the base
        // level getBitmapDescriptor uses.
        for (String vehicleName : allSourceDataHashMap.keySet()) {
            if(null==allVehicleNameMarker.get(s))continue;
            if (null!=allVehicleNameMarker && s.equals(vehicleName)) {
                Marker mark=allVehicleNameMarker.get(s);
                mark.setZIndex(9f);
            } else if (null != allVehicleNameMarker.get(vehicleName))
                allVehicleNameMarker.get(vehicleName).setZIndex(5f);
        }

    }

    @Override
    public void setMapDrawType(int mapType) {
        // Codes 1, 2 and 3 map to normal, satellite and no base tiles. Any other value leaves the
        // map type unchanged.
        switch (mapType){
            case 1:
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case 2:
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case 3:
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                break;
        }
    }

    @Override
    public void addMarkIconToMap(List<RMMarkData> list) {
        if(null == list) return;
        for(RMMarkData data : list){
            // Existing mark IDs are skipped, so calling again with the same list does not
            // duplicate markers.
            if (markDataMap.get(data.mMarkID) != null) continue;
            BitmapDescriptor bitmap =  BitmapDescriptorFactory.fromResource(R.drawable.map_loc);
            Object obj = data.mMarkID;
            LatLng latLng = new LatLng(data.mRMGPSPoint.latitude, data.mRMGPSPoint.longitude);
            MarkerOptions options = new MarkerOptions().position(latLng).icon(bitmap);
            Marker marker =mGoogleMap.addMarker(options);
            markDataMap.put(obj, marker);
            markerDataHashMap.put(obj, data);
        }
    }

    private Disposable addMarkIconToMapDisposable;

    /**
     * Guarded so that passing null or an already disposed handle does nothing.
     */
    private void dispose(Disposable disposable){
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void addMarkIconToMap(View view, RMGPSData data, boolean refresh) {
        // Creates or updates the vehicle's marker and registers the vehicle's data before the mark
        // record below is written.
        getBitmapDescriptor(view, data, refresh);
        RMGPSPoint rmgpsPoint = data.mRMGPSPoint;
        String MarkID = data.mVehicleID;
        mGoogleMapView.invalidate();
        // Marker Data
        RMMarkData markerData = new RMMarkData(MarkID, MarkID, rmgpsPoint, "");
        markerDataHashMap.put(MarkID, markerData);
        // The listener, when set, receives the vehicle ID and its new point after the marker is in
        // place.
        if (onBaseInfoListener != null)
            onBaseInfoListener.onRefreshData(MarkID, data.mRMGPSPoint);
    }

    /**
     * Always returns 0. Its real effect is on the marker maps and on allSourceDataHashMap.
     */
    private Integer getBitmapDescriptor(View view, RMGPSData gpsData, boolean forceUpdate){
        // Marker 图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(convertViewToBitmap(view));
        RMGPSPoint rmgpsPoint = gpsData.mRMGPSPoint;
        String MarkID = gpsData.mVehicleID;
        LatLng Pos = new LatLng(rmgpsPoint.latitude, rmgpsPoint.longitude);
        Marker marker;
        // forceUpdate removes any old marker and creates a new one, so a changed z-index is
        // applied. Without it an existing marker is edited in place.
        if (!markDataMap.containsKey(MarkID) || forceUpdate) {
            int zIndex;
            // Vehicles with an alarm name go on z-index 9 so they draw above normal ones at 5.
            if (TextUtils.isEmpty(gpsData.mAlarmName)) {
                zIndex = 5;
            }else {
                zIndex = 9;
            }
            if (null != markDataMap.get(MarkID)) markDataMap.get(MarkID).remove();
            MarkerOptions options = new MarkerOptions().position(Pos).icon(bitmap).zIndex(zIndex);
            marker =mGoogleMap.addMarker(options);
            marker.setTitle(String.valueOf(1));
            markDataMap.put(MarkID, marker);
        } else {
            // The key exists but maps to null: it returns before recording the data, so nothing is
            // stored.
            if (null == markDataMap.get(MarkID)) return Integer.valueOf(0);
            marker = markDataMap.get(MarkID);
            marker.setIcon(bitmap);
            marker.setPosition(Pos);
            markDataMap.put(MarkID, markDataMap.get(MarkID));
        }
        //记录车辆当前所在位置以及相关信息
        allSourceDataHashMap.put(MarkID, gpsData);
        this.allVehicleNameMarker.put(MarkID, marker);
        return Integer.valueOf(0);
    }

    @Override
    public void removeMarkIconFromMap(List<Integer> list) {
        if (list == null || list.size()==0)	//没有需要从地图上删除的点
            return;

        for (Integer markID: list){
            // IDs with no marker are skipped, so unknown or already removed IDs are harmless.
            if (markDataMap.get(markID) == null) continue;
            markDataMap.get(markID).remove();
            markDataMap.remove(markID);
            markerDataHashMap.remove(markID);
        }
    }

    @Override
    public RMGPSPoint getMapCenter() {
        RMGPSPoint gpsPoint = null;
        // Reads the current target of the camera without moving it.
        LatLng center = mGoogleMap.getCameraPosition().target;
        if (null!=center){
            gpsPoint  = new RMGPSPoint(center.latitude, center.longitude);
        }
        return gpsPoint;
    }

    @Override
    public List<RMGPSPoint> getMapRange() {
        // Always two points: the visible region's southwest corner first, then its northeast
        // corner.
        List<RMGPSPoint> linPoints = new ArrayList<RMGPSPoint>();
        Projection projection = mGoogleMap.getProjection();
        VisibleRegion region = projection.getVisibleRegion();
        LatLngBounds	bounds = region.latLngBounds;
        RMGPSPoint minPoint = new RMGPSPoint(bounds.southwest.latitude, bounds.southwest.longitude);
        RMGPSPoint maxPoint = new RMGPSPoint(bounds.northeast.latitude, bounds.northeast.longitude);
        linPoints.add(minPoint);
        linPoints.add(maxPoint);
        return linPoints;
    }

    @Override
    public float getMapZoomLevel() {
        float zoom = 0.0f;
        zoom = mGoogleMap.getCameraPosition().zoom;
        return zoom;
    }

    @Override
    public void setMyLocationEnabled(boolean b) {
        // Enabling or disabling is skipped when neither fine nor coarse location permission is
        // granted. One of the two is enough.
        if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mGoogleMap.setMyLocationEnabled(b);
    }

    @Override
    public void setAllGesturesEnabled(boolean b) {
        mGoogleMap.getUiSettings().setAllGesturesEnabled(b);
    }

    private View mInfoWindowContainer;
    /**
     * Half the info window's measured width and its full height. They are zero until the first
     * layout pass and are set by InfoWindowLayoutListener.
     */
    private int popupXOffset;
    private int popupYOffset;
    private InfoWindowLayoutListener mInfoWindowLayoutListener;

    @Override
    public void showInfoWindow(View bitmap, RMGPSPoint point) {
        LatLng Pos = new LatLng(point.latitude, point.longitude);
        // Fixed 700 by 400 pixel box. The margins come from the marker's screen point and the
        // offsets measured on the previous layout.
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(700, 400);
        mInfoWindowContainer = bitmap;

        Projection projection=mGoogleMap.getProjection();
        Point pointT=projection.toScreenLocation(Pos);
        layoutParam.leftMargin = pointT.x - popupXOffset;
        // Puts the window above the point by its own height plus 90 more pixels. Example: a point
        // at y 800 and a height of 300 give a top margin of 410.
        layoutParam.topMargin = pointT.y - popupYOffset - 60 - 30;
        mInfoWindowContainer.setLayoutParams(layoutParam);
        if(mInfoWindowContainer != null) {
            mInfoWindowContainer.setVisibility(View.VISIBLE);
        }
        //布局完成后测量InfoWindow尺寸以计算偏移
        mInfoWindowContainer.getViewTreeObserver().addOnGlobalLayoutListener(mInfoWindowLayoutListener);
        // Removed first so that re-adding the same view does not fail for already having a parent,
        // and so it is re-added with the new layout params.
        mGoogleMapView.removeView(mInfoWindowContainer);
        mGoogleMapView.addView(mInfoWindowContainer, layoutParam);
    }

    @Override
    public void hideInfoWindow() {
        if(mInfoWindowContainer != null) {
            mInfoWindowContainer.setVisibility(View.GONE);
        }
    }
    private Bitmap convertViewToBitmap(View view){
        // Measured with UNSPECIFIED specs, so the view takes its own preferred size before being
        // laid out at the origin.
        view.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.buildDrawingCache();
        // Uses the view's drawing cache, so the bitmap reflects the view only as it was at this
        // call.
        Bitmap bitmap = view.getDrawingCache();

        return bitmap;
    }
    @Override
    public Object getBounds() {
        // Returns the LatLngBounds of the visible region, typed as Object to fit the shared
        // interface.
        Projection projection = mGoogleMap.getProjection();
        VisibleRegion region = projection.getVisibleRegion();
        return region.latLngBounds;
    }

    @Override
    public float getMaxZoomLevel() {
        return mGoogleMap.getMaxZoomLevel();
    }

    @Override
    public float getMinZoomLevel() {
        return mGoogleMap.getMinZoomLevel();
    }

    @Override
    public Object getProjection() {
        if(mGoogleMap != null) {
            // Also refreshes the cached projection that new cluster areas are later built with.
            mProjection = mGoogleMap.getProjection();
        }
        return mProjection;
    }
    private class InfoWindowLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            // Unregistered at once so the offsets are captured only from the first layout after
            // each show.
            mInfoWindowContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            // Half the width centers the window horizontally over the point, and the full height
            // lifts it above the point.
            popupXOffset = mInfoWindowContainer.getMeasuredWidth() / 2;
            popupYOffset = mInfoWindowContainer.getMeasuredHeight();
            Log.e(TAG, "onGlobalLayout()" + popupXOffset + "--" + popupYOffset);
        }
    }
}
