// Stand-in for the maker's device/media SDK (no video decoding).
// The "native point" is a handle that is non-zero while the view's surface exists.
package com.symetia.decode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.atomic.AtomicLong;

public class NativeSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private static final AtomicLong NEXT = new AtomicLong(1);
    private volatile long nativePoint;

    public NativeSurfaceView(Context context) {
        this(context, null);
    }

    public NativeSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NativeSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getHolder().addCallback(this);
    }

    /** 0 until the surface is created, and again after it is destroyed. */
    public long getNativePoint() {
        return nativePoint;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        nativePoint = NEXT.getAndIncrement();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        nativePoint = 0;
    }
}
