/*
 * Shows a MapView with one marker and a custom info view, which is overlaid as a child of the
 * MapView instead of using the map's built-in info window. onCreate inflates the view and measures
 * it once, which gives its placement offsets. onMapReady wires the map listeners, adds the marker
 * and starts a main-looper runnable. A marker click records the tracked position, places the view
 * above it and shows it; a map click hides it. The runnable re-places the view whenever the
 * marker's screen point moves, so it follows pans and zooms. The lifecycle methods forward to the
 * MapView and stop or restart that runnable.
 */
package com.symetia.googlemapsdk;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.symetia.rmmapdemo.R;

/**
 * 自定义信息窗口的测试界面
 */
public class TestCustomInfowindowActivity extends AppCompatActivity implements View.OnClickListener,
		OnMapReadyCallback, GoogleMap.InfoWindowAdapter, GoogleMap.OnMarkerClickListener,
		GoogleMap.OnMapClickListener, GoogleMap.OnInfoWindowClickListener {

	/**
	 * One shared params object that both onMarkerClick and the updater change in place; its
	 * margins set the overlay's top-left corner inside the MapView.
	 */
	private FrameLayout.LayoutParams mOverlayLayoutParams = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	/**
	 * Set only by InfoWindowLayoutListener after the first layout; until then both are 0, so a
	 * click at that point puts the view's top-left corner at the computed spot without centring
	 * it.
	 */
	private int popupXOffset;
	private int popupYOffset;
	/**
	 * The icon height in pixels used to lift the view above the marker; the placement code
	 * subtracts a further 30 px gap.
	 */
	private int markerHeight = 60;
	private static final LatLng SYDNEY = new LatLng(-33.87365, 151.20689);
	private com.google.android.gms.maps.MapView mMapView;
	private com.google.android.gms.maps.GoogleMap mGoogleMap = null;
	
	private View mInfoWindowContainer;
	private ViewTreeObserver.OnGlobalLayoutListener mInfoWindowLayoutListener;
	private Runnable positionUpdaterRunnable;
	private Handler mMapHandler;
	/**
	 * Stays null until the first marker click, and the updater does nothing while it is null.
	 */
	private LatLng trackedPosition;
	
	/**
	 * 16 ms gives roughly 60 position checks per second.
	 */
	private static final int POPUP_POSITION_REFRESH_INTERVAL = 16; // 弹窗位置刷新间隔（毫秒）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_demo);
		mMapView = (MapView) findViewById(R.id.googlemap);
		
		// MapView requires each activity lifecycle call to be forwarded to it, and onCreate must
		// come before getMapAsync.
		mMapView.onCreate(savedInstanceState);
		
		mMapView.getMapAsync(this);
		mInfoWindowContainer = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.vehicle_infowindow_marker, null);
		Button button = (Button) mInfoWindowContainer.findViewById(R.id.parse_positon_btn);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(TestCustomInfowindowActivity.this, "xxxx", Toast.LENGTH_SHORT).show();
			}
		});
		
		mInfoWindowLayoutListener = new InfoWindowLayoutListener();
		// The listener is registered before addView, so it fires on the view's first layout pass
		// inside the map.
		mInfoWindowContainer.getViewTreeObserver().addOnGlobalLayoutListener(mInfoWindowLayoutListener);
		mMapView.addView(mInfoWindowContainer, mOverlayLayoutParams);
		Log.e("qinjie", "onCreate()");
		
	}

	

	@Override
	public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
		if (marker != null) {
			LatLng latLng = marker.getPosition();
			trackedPosition = marker.getPosition();
			if (trackedPosition != null) {
				// Example: a marker at screen (400, 800) and a 200x100 view give offsets 100 and
				// 100, so leftMargin = 300 and topMargin = 800 - 100 - 60 - 30 = 610. The view is
				// centred over the marker, and its bottom edge sits 90 px above the marker point.
				Point markerScreenPoint = mGoogleMap.getProjection().toScreenLocation(latLng);
				mOverlayLayoutParams.leftMargin = markerScreenPoint.x - popupXOffset;
				mOverlayLayoutParams.topMargin = markerScreenPoint.y - popupYOffset - markerHeight- 30;
				mInfoWindowContainer.setLayoutParams(mOverlayLayoutParams);
				if (mInfoWindowContainer != null) {
					mInfoWindowContainer.setVisibility(View.VISIBLE);
				}
			}
		}
		// Returning true consumes the click, so the map skips its default behaviour of moving the
		// camera and opening the built-in window.
		return true;
	}
	@Override
	public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {
		Toast.makeText(this, "Info window", Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onMapClick(LatLng point) {
		
		// INVISIBLE keeps the view in the layout. The updater checks visibility and stops moving
		// the view while it is hidden.
		if (mInfoWindowContainer != null && mInfoWindowContainer.getVisibility() == View.VISIBLE) {
			mInfoWindowContainer.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		Log.e("qinjie", "onResume()");
		mMapView.onResume();
		// On the first resume the handler is still null, and onMapReady starts the loop. Later
		// resumes remove the runnable before posting it, so only one loop ever runs.
		if (mMapHandler != null && positionUpdaterRunnable != null) {
			mMapHandler.removeCallbacks(positionUpdaterRunnable);
			mMapHandler.post(positionUpdaterRunnable);
		}
	}
	
	@Override
	public void onPause() {
		// Stops the 16 ms loop while the activity is in the background.
		if (mMapHandler != null) {
			mMapHandler.removeCallbacks(positionUpdaterRunnable);
		}
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mMapView.onStart();
	}

	@Override
	protected void onStop() {
		mMapView.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (mMapHandler != null) {
			mMapHandler.removeCallbacks(positionUpdaterRunnable);
		}
		mMapView.onDestroy();
		super.onDestroy();
	}
	
	/**
	 * 监听信息窗口的适配器
	 */
	@Override
	public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
		// Returning null from both adapter methods makes the map fall back to its default window.
		return null;
	}
	/**
	 * 监听信息窗口的适配器
	 */
	@Override
	public View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
		return null;
	}

	
	/**
	 * 位置随着地图的刷新而刷新
	 */
	private class PositionUpdaterRunnable implements Runnable {
		/**
		 * MIN_VALUE sentinels make sure the first visible pass always applies a position.
		 */
		private int lastXPosition = Integer.MIN_VALUE;
		private int lastYPosition = Integer.MIN_VALUE;

		@Override
		public void run() {
			// The runnable posts its next run first, so the loop keeps going even when this pass
			// does nothing. It runs on the main looper, so it may touch views.
			mMapHandler.postDelayed(this, POPUP_POSITION_REFRESH_INTERVAL);
			// Update popup if it is visible
			if (trackedPosition != null && mInfoWindowContainer.getVisibility() == View.VISIBLE) {
				Point constLatLng = mGoogleMap.getProjection().toScreenLocation(trackedPosition);
				// The view is re-laid out only when the screen point has changed, so a still map
				// does not trigger a layout every 16 ms.
				if (lastXPosition != constLatLng.x || lastYPosition != constLatLng.y) {
					mOverlayLayoutParams.leftMargin = constLatLng.x - popupXOffset;
					mOverlayLayoutParams.topMargin = constLatLng.y - popupYOffset - markerHeight- 30;
					mInfoWindowContainer.setLayoutParams(mOverlayLayoutParams);
					lastXPosition = constLatLng.x;
					lastYPosition = constLatLng.y;
				}
			}
		}

	}

	private class InfoWindowLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		@Override
		public void onGlobalLayout() {
			// The listener removes itself, so the offsets are measured only once; later changes to
			// the view's size are not picked up.
			mInfoWindowContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			// Half the width centres the view horizontally over the marker, and the full height
			// lifts its bottom edge up to the marker point.
			popupXOffset = mInfoWindowContainer.getMeasuredWidth()/2;
			popupYOffset = mInfoWindowContainer.getMeasuredHeight();
			Log.e("qinjie", "onGlobalLayout()" + popupXOffset + "--" + popupYOffset);
		}
	}



	@Override
	public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
		mGoogleMap = googleMap;
		mGoogleMap.setInfoWindowAdapter(TestCustomInfowindowActivity.this);
		mGoogleMap.setOnInfoWindowClickListener(TestCustomInfowindowActivity.this);
		mGoogleMap.setOnMapClickListener(TestCustomInfowindowActivity.this);
		mGoogleMap.setOnMarkerClickListener(TestCustomInfowindowActivity.this);
		mMapHandler = new Handler(Looper.getMainLooper());
		positionUpdaterRunnable = new PositionUpdaterRunnable();
		mMapHandler.post(positionUpdaterRunnable);
		MarkerOptions markerOptions = new MarkerOptions()
		.position(SYDNEY)
		.title("Brisbane")
		.snippet("Population: 2,074,200")
        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher));
		mGoogleMap.addMarker(markerOptions);
	}
	
	@Override
	public void onClick(View v) {
	}
}
