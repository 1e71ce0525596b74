/*
 * Wraps a Google Maps MapView inside the RmMapView base and routes map events to the base's
 * listener fields. initView creates the MapView and a double-tap detector, onCreate forwards state
 * and requests the map asynchronously, and onMapReady stores the GoogleMap and its UiSettings
 * before setGoogleMapListener attaches camera, marker and click handlers; so initView must run
 * before onCreate, and setGoogleMapListener relies on onMapReady. Lifecycle calls are forwarded to
 * the MapView, and the base and track helpers are built lazily on first request. An inner runnable
 * can keep a floating info view pinned above a map position.
 */
package com.symetia.googlemapsdk;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.symetia.rmmapdemo.api.AbstractBaseInfoMap;
import com.symetia.rmmapdemo.api.RmMapView;
import com.symetia.rmmapdemo.api.TrackInfoMap;

/**
 * GoogleMapView based on RmMapView
 */
public class GoogleMapView extends RmMapView implements OnMapReadyCallback {
    private static final String TAG = GoogleMapView.class.getSimpleName();
    /**
     * Static, so MapsInitializer runs only once per process, however many instances call initView.
     */
    private static boolean isInit = false;
    private GestureDetector gestureDetector;
    public  Context         mContext;
    private MapView         mMapView;
    private GoogleMap       mGoogleMap;
    public  float           mZoom;
    private BaseMapGoogleUtil  mBaseMapGoogleUtil;
    private TrackMapGoogleUtil mTrackMapGoogleUtil;
    private LatLngBounds bound;

    /**
     * Two map clicks closer than this many milliseconds count as a double click in the map-click
     * handler.
     */
    private static final long DOUBLE_CLICK_TIME = 750;
    private              long lastTouchTime;
    private UiSettings mUiSettings;

    //info view
    private final FrameLayout.LayoutParams mOverlayLayoutParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    private       LatLng                   sourcePosition;
    private       View                     mInfoWindowContainer;

    private Handler mMapHandler;
    private Runnable positionUpdaterRunnable;
    /**
     * Half the info view's measured width and its full height, filled in by
     * InfoWindowLayoutListener so the view centers horizontally above the point.
     */
    private int popupYOffset, popupXOffset;
    
    /**
     * Delay between repeats of the position updater in milliseconds, about one frame at 60 fps.
     */
    private static final int POPUP_POSITION_REFRESH_INTERVAL = 16;

    private class PositionUpdaterRunnable implements Runnable {
		/**
		 * Start values no on-screen point will have, so the first run applies a position.
		 */
		private int lastXPosition = Integer.MIN_VALUE;
		private int lastYPosition = Integer.MIN_VALUE;

        @Override
		public void run() {
    		// Add this code to make sure that the next repeat will happen!
            mMapHandler.postDelayed(this, POPUP_POSITION_REFRESH_INTERVAL);

            // Rescheduling happens before this check, so the loop keeps running while hidden or
            // without a target and resumes tracking once one is set.
            if (sourcePosition != null && mInfoWindowContainer.getVisibility() == VISIBLE) {
    	        Projection projection   = mGoogleMap.getProjection();
    	        Point      mapPosition  = projection.toScreenLocation(sourcePosition);

    	        // Layout params are reassigned only when the projected point moved, avoiding a
    	        // relayout on every tick while the camera is still.
    	        if( lastXPosition != mapPosition.x || lastYPosition != mapPosition.y ) {
					// Now the position of marker within the Google Map View has changed meaning we need to update the popup position
					mOverlayLayoutParams.leftMargin = mapPosition.x - popupXOffset;
					// Example: point y 500 and popup height 200 give a top margin of 500 − 200 −
					// 90 = 210, putting the popup's bottom 90 px above the point.
					mOverlayLayoutParams.topMargin = mapPosition.y - popupYOffset - 60 -30;
					mInfoWindowContainer.setLayoutParams(mOverlayLayoutParams);
					lastXPosition = mapPosition.x;
					lastYPosition = mapPosition.y;
    	        }
            }
		}
    }

    private class InfoWindowLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            // Get rid of the listener so that it is not called more than once when the layout completes.
            mInfoWindowContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            /**
             * After knowing the size of the infowindow now it's
             * time to calculate the centering offset for it.
             */
            popupXOffset = mInfoWindowContainer.getMeasuredWidth() / 2;
            popupYOffset = mInfoWindowContainer.getMeasuredHeight();

            Log.e(TAG, "onGlobalLayout()" + popupXOffset + "--" + popupYOffset);
        }
    }

    public GoogleMapView(Context context) {
        super(context);
        mContext = context;
    }

    public GoogleMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public GoogleMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The detector's result decides interception; its callbacks return the default false, so
        // touches stay with the MapView and a double tap only fires the listener.
        return gestureDetector.onTouchEvent(ev);
    }

    @Override
    public void initView(Context context) {
        if (!isInit) {
            MapsInitializer.initialize(context.getApplicationContext());
            isInit = true;
        }
        gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (null != mOnMyMapDoubleClickListener) {
					mOnMyMapDoubleClickListener.onMyMapDoubleClick();
				}
                return super.onDoubleTap(e);
            }

        });
        mMapView = new MapView(context);
        addView(mMapView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mMapView.onCreate(savedInstanceState);
        setUpMapIfNeeded();
    }

    public void setUpMapIfNeeded() {
        // Skips the async request once the map is stored, so repeated calls do not register this
        // callback again.
        if (mGoogleMap == null) {
            mMapView.getMapAsync(this);
        }
    }


    public void setGoogleMapListener() {
        mUiSettings.setZoomControlsEnabled(false);
        mGoogleMap.setOnCameraIdleListener(() -> {

        });
        mGoogleMap.setOnCameraChangeListener(cameraPosition -> {
        });
        mGoogleMap.setOnCameraMoveListener(() -> {
            if (this.onMapStatusChangeListener == null) {
                return;
            } else {
				onMapStatusChangeListener.onMapStatusChange();
            }
        });

        mGoogleMap.setOnMarkerClickListener(marker -> {
			// Markers without a title count as type 1; a title that is not an integer makes
			// parseInt throw NumberFormatException.
			String markerTitle = marker.getTitle() == null? "1" :marker.getTitle();
			int markerType = Integer.parseInt(markerTitle);
			if (marker != null && markerType == 1 && null != mOnMyMarkerClickListener) {
                if (mBaseMapGoogleUtil == null || mBaseMapGoogleUtil.allVehicleNameMarker.isEmpty()) {
                    return true;
                }
                String objNameStr = "";
                // Finds the vehicle name whose stored marker has the same toString as the clicked
                // one; with several matches, the last in iteration order wins.
                for (String key : mBaseMapGoogleUtil.allVehicleNameMarker.keySet()) {
                    if (mBaseMapGoogleUtil.allVehicleNameMarker.get(key).toString().equalsIgnoreCase(marker.toString())) {
                        objNameStr = key;
                    }
                }
                // A type-1 marker not found in the map is removed and the view redrawn, and no
                // listener is called.
                if (TextUtils.isEmpty(objNameStr)) {
                    marker.remove();
                    postInvalidate();
                }
                if (!"".equals(objNameStr)) {
                    mOnMyMarkerClickListener.onMyMarkerClick(mBaseMapGoogleUtil.allSourceDataHashMap.get(objNameStr));
                }
            }
            // Returning true consumes every marker click, so the map's default info window and
            // camera move do not happen.
            return true;
        });
        mGoogleMap.setOnMapClickListener(point -> {
            // Any map click hides the info window first. Example: clicks at 1000 ms and 1500 ms
            // differ by 500 < 750, a double click; lastTouchTime becomes −1 so a third click
            // starts a new pair.
            mBaseMapGoogleUtil.hideInfoWindow();
            long time = System.currentTimeMillis();
            if (time - lastTouchTime < DOUBLE_CLICK_TIME) {
                Log.d(TAG, "double");
                lastTouchTime = -1;
                if (null != mOnMyMapDoubleClickListener) {
					mOnMyMapDoubleClickListener.onMyMapDoubleClick();
				}
            } else {
                Log.d(TAG, "single");
                lastTouchTime = time;
                if( null != mOnMyMapTouchListener )
                {
                    mOnMyMapTouchListener.onMyMapTouch();
                }
            }

        });

        // info window
        InfoWindowLayoutListener infoWindowLayoutListener = new InfoWindowLayoutListener();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.e(TAG, "" + System.currentTimeMillis());
        // Map, settings and listeners are set up before the ready listener runs, so its callback
        // can use getGoogleMap.
        mGoogleMap = googleMap;
        mUiSettings = mGoogleMap.getUiSettings();
        setGoogleMapListener();
        if (null != mOnMyMapReadyListener) {
			mOnMyMapReadyListener.onMyMapReady();
		}
    }

    @Override
    public void onPause() {
        if (mMapView == null) {
            return;
        }
        mMapView.onPause();

    }

    @Override
    public void onResume() {
        if (mMapView == null) {
            return;
        }
        mMapView.onResume();
    }

    @Override
    public void onDestroy() {
        if (mMapView == null) {
            return;
        }
        mMapView.onDestroy();
        // Nulling the view makes later pause, resume or destroy calls return early.
        mMapView = null;
    }

    @Override
    public AbstractBaseInfoMap getBaseInfoMapUtil() {
        if( mBaseMapGoogleUtil == null ) {
            mBaseMapGoogleUtil = new BaseMapGoogleUtil(mContext, this);
        }
        return mBaseMapGoogleUtil;
    }

    @Override
    public TrackInfoMap getTrackInfoMapUtil() {
        if( mTrackMapGoogleUtil == null ) {
            mTrackMapGoogleUtil = new TrackMapGoogleUtil(mContext, this);
        }
        return mTrackMapGoogleUtil;
    }

    public MapView getGoogleMapView() {
        return mMapView;
    }

    public GoogleMap getGoogleMap() {
        return mGoogleMap;
    }

    public float getZoom() {
        return mZoom;
    }

    public LatLngBounds getBound() {
        return bound;
    }
}
