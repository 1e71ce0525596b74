/*
 * Forces a screen orientation by placing a zero-sized system overlay view whose layout params
 * carry the requested orientation. Each start command reads the orientation extra, adds the view
 * the first time and updates it after that, then stops the service. The view lives in a static
 * field, so it outlasts each service instance and later starts reuse it.
 */
package com.symetia.ceibaii.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class ScreenOrientationService extends Service {
    private final IBinder mBinder = new LocalBinder();
    private static View mOverlayView;

    public class LocalBinder extends Binder {
        LocalBinder() {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // Defaults to 0 when the extra is absent.
        final int orientation = intent.getIntExtra("orientation", 0);
        final CustomLayout customLayout = new CustomLayout(orientation);


        //add the overlay view, or update the existing one, with the requested screen orientation
        if (mOverlayView == null) {
            mOverlayView = new View(getApplicationContext());
            windowManager.addView(mOverlayView, customLayout);
        } else {
            windowManager.updateViewLayout(mOverlayView, customLayout);
        }

        //stop the service once the overlay is in place
        this.stopSelf();
        // stopSelf does not remove the overlay view, so the orientation stays in effect after the
        // service stops.
        return Service.START_NOT_STICKY;
    }

    public class CustomLayout extends WindowManager.LayoutParams {
        CustomLayout(int orientation) {
            // Zero width and height with FLAG_NOT_FOCUSABLE, so the overlay takes no space or key
            // focus and only screenOrientation has an effect.
            super(0, 0, TYPE_SYSTEM_OVERLAY,
                    FLAG_FULLSCREEN | FLAG_NOT_FOCUSABLE, PixelFormat.RGBX_8888);
            gravity = Gravity.TOP;
            screenOrientation = orientation;
        }
    }
}
