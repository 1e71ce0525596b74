/*
 * Concrete map views extend this abstract FrameLayout and supply the map itself, while this base
 * keeps the callback listeners and a shared pixel distance. Each constructor converts the static
 * distance from dp to pixels the first time any instance is built, then hands off to the subclass
 * through initView. Listeners are only stored by the setters and stay null until set, so
 * subclasses must null-check them before firing. The hosting screen has to forward its onCreate,
 * onResume, onPause and onDestroy calls, and callers reach map operations through the two helper
 * objects returned by getBaseInfoMapUtil and getTrackInfoMapUtil.
 */
package com.symetia.rmmapdemo.api;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.symetia.rmmapdemo.utils.DensityUtil;

/**
 * 地圖抽象類 地圖應該繼承該方法 並實現該方法 自定義自己的地圖使用表准
 */
public abstract class RmMapView extends FrameLayout {
    //显示普通地图
    public static final int MAP_TYPE_NORMAL = 1;
    // 显示卫星地图
    public static final int MAP_TYPE_SATELLITE = 2;
    //无地图
    public static final int MAP_TYPE_NONE = 3;
    //点位 车辆
    public static final int MARKER_VEHICLE = 1;
    //点位 聚合群组
    public static final int MARKER_CLUSTER = 2;
    //车站
    public static final int MARKER_STATION = 3;
    //其他
    public static final int MARKER_OTHER = 0;
    /**
     * Process-wide flag that makes the dp-to-pixel conversion of distance happen once; without it
     * each new view would pass the already-converted value through dip2px again and keep scaling
     * it.
     */
    private static boolean isCalc;

    /**
     * Static and shared by every instance: it holds 37 in dp until the first view is constructed,
     * and the pixel value after that, so code that reads it before any view exists gets the dp
     * number.
     */
    public static int distance = 37;

    public RmMapView(Context context) {
        super(context);
        // Check-then-set on the static flag, repeated in each constructor; the density of
        // whichever context builds the first view decides the pixel value for all later views.
        if (!isCalc) {
            distance = DensityUtil.dip2px(context, distance);
            isCalc = true;
        }
        // initView runs inside this constructor, before the subclass's own field initializers and
        // constructor body, so a subclass's initView must not rely on its own fields being set
        // yet.
        initView(context);
    }

    public RmMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isCalc) {
            distance = DensityUtil.dip2px(context, distance);
            isCalc = true;
        }
        initView(context);
    }

    public RmMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isCalc) {
            distance = DensityUtil.dip2px(context, distance);
            isCalc = true;
        }
        initView(context);
    }


    /**
     * 详情view
     */
    private View infoWindowView;

    /**
     * 设置实时监控的详情view
     *
     * @param infoWindow infoWindow
     */
    public void setInfoWindow(View infoWindow) {
        // Only stores the view; nothing here attaches it to the layout, and getInfoWindowView
        // returns null until this is called.
        this.infoWindowView = infoWindow;
    }

    /**
     * 获取详情view
     *
     * @return 详情view
     */
    public View getInfoWindowView() {
        return infoWindowView;
    }

    /**
     * 點擊監聽
     */
    public OnMyMarkerClickListener mOnMyMarkerClickListener;

    /**
     * 车辆点位点击监听
     *
     * @param mOnMyMarkerClickListener 回调
     */
    public void setOnMyMarkerClickListener(OnMyMarkerClickListener mOnMyMarkerClickListener) {
        // Public field as well as a setter, so it can also be replaced directly; null means no
        // click handling.
        this.mOnMyMarkerClickListener = mOnMyMarkerClickListener;
    }

    /**
     * 地图双击事件
     */
    protected OnMyMapDoubleClickListener mOnMyMapDoubleClickListener;

    /**
     * 设置地图双击事件
     *
     * @param mOnMyMapDoubleClickListener 回调
     */
    public void setOnDoubleListener(OnMyMapDoubleClickListener mOnMyMapDoubleClickListener) {
        this.mOnMyMapDoubleClickListener = mOnMyMapDoubleClickListener;
    }

    /**
     * 地图触摸事件
     */
    public OnMyMapTouchListener mOnMyMapTouchListener;

    /**
     * 设置监听事件
     *
     * @param mOnMyMapTouchListener 回调
     */
    public void setOnMyMapTouchListener(OnMyMapTouchListener mOnMyMapTouchListener) {
        this.mOnMyMapTouchListener = mOnMyMapTouchListener;
    }

    /**
     * 地图准备好时
     */
    protected OnMyMapReadyListener mOnMyMapReadyListener;

    /**
     * 地图准备好时事件
     *
     * @param mOnMyMapReadyListener 回调
     */
    public void setOnMapReadyListener(OnMyMapReadyListener mOnMyMapReadyListener) {
        this.mOnMyMapReadyListener = mOnMyMapReadyListener;
    }


    /**
     * Stored for subclasses to call when the map's state changes; it is null until the setter
     * runs.
     */
    protected OnMapStatusChangeListener onMapStatusChangeListener;

    /**
     * 地图状态变化监听
     *
     * @param onMapStatusChangeListener 接口回调
     */
    public void setOnMapStatusChangeListener(OnMapStatusChangeListener onMapStatusChangeListener) {
        this.onMapStatusChangeListener = onMapStatusChangeListener;
    }

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public abstract void initView(Context context);

    /**
     * 在Activity的生命周期onCreate里执行
     *
     * @param savedInstanceState 数据
     */
    public abstract void onCreate(Bundle savedInstanceState);

    /**
     * 在Activity的生命周期onResume里执行
     */
    public abstract void onResume();

    /**
     * 在Activity的生命周期onPause里执行
     */
    public abstract void onPause();

    /**
     * 在Activity的生命周期onDestroy里执行
     */
    public abstract void onDestroy();

    /**
     * 获取地图基本信息
     *
     * @return AbstractBaseInfoMap 实现
     */
    public abstract AbstractBaseInfoMap getBaseInfoMapUtil();

    /**
     * 轨迹地图信息
     *
     * @return TrackInfoMap 实现
     */
    public abstract TrackInfoMap getTrackInfoMapUtil();

    /**
     * Each listener interface below is a no-argument callback, so it carries no event data and can
     * be given as a lambda.
     */
    @FunctionalInterface
    public interface OnMyMapTouchListener {
        /**
         * 地图触摸事件回调
         */
        void onMyMapTouch();
    }

    @FunctionalInterface
    public interface OnMyMapDoubleClickListener {
        /**
         * 双击地图事件
         */
        void onMyMapDoubleClick();
    }


    @FunctionalInterface
    public interface OnMyMapReadyListener {
        /**
         * 地图初始化完成时
         */
        void onMyMapReady();
    }

    @FunctionalInterface
    public interface OnMapStatusChangeListener {
        /**
         * 地图状态发生变化时回调
         */
        void onMapStatusChange();
    }

}
