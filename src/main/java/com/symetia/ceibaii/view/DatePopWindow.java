/*
 * Offers a full-screen bottom popup for choosing a year and month, reported through
 * OnDateRefreshListener. init sizes and configures the window, and initViews sets up the picker
 * with its day column hidden, starting at the given month. The picker counts months from 0 while
 * the constructor and the callback use 1 to 12. So initViews subtracts one going in and the OK
 * handler adds one going out.
 */
package com.symetia.ceibaii.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.utils.WelvorixUtils;
import com.symetia.ceibaii.utils.LogUtils;

public class DatePopWindow extends PopupWindow {

    private static final String TAG = DatePopWindow.class.getSimpleName();

    private View view;
    private final Activity mContext;
    private CustomDatePicker mDatePicker;
    private OnDateRefreshListener onDateRefresh;
    private final int mYear,mMonth;

    public interface OnDateRefreshListener {
        void onFreshDate(int year, int month);
    }

    public DatePopWindow(Context context,int year,int month) {
        this.mContext = (Activity) context;
        this.mYear = year;
        this.mMonth = month;
        init();
    }

    private void init() {
        // 获取选择日期控件所在viewgroup的布局
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.pop_window_date_select, null);

        // 获取屏幕的宽高
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // 设置view
        this.setContentView(view);

        // 设置弹出窗口的宽高
        this.setWidth(screenWidth);
        // The popup takes the full screen height, and showPopupWindow anchors it at the bottom
        // with no offset.
        this.setHeight(screenHeight);
        // 允许POP窗口点击外面可以自动关闭
        this.setTouchable(true);
        this.setOutsideTouchable(true);

        // 取消默认设置的白色，如果设置的图片比默认的大，就会有一圈默认的白色显示出来
        this.setBackgroundDrawable(new BitmapDrawable());

        // 设置关闭时动画
        this.setAnimationStyle(R.style.deviceInfoPopWindow);

        //刷新状态
        this.update();

        // 注册监听事件
        initViews();
    }

    private void initViews() {
        mDatePicker = view.findViewById(R.id.datepicker);

        // The day column is found through the platform's "day" id; when that id or view is absent
        // the column stays visible.
        int daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android");
        if (daySpinnerId != 0) {
            View daySpinner = mDatePicker.findViewById(daySpinnerId);
            if (daySpinner != null) {
                daySpinner.setVisibility(View.GONE);
            }
        }
        // The day is fixed at 1, which is valid in every month; for example, month 3 is passed as
        // 2.
        mDatePicker.init(mYear, mMonth - 1, 1, null);
        mDatePicker.setPickerMargin(180);

        Button btn_date_cancle = (Button) view.findViewById(R.id.btn_date_cancle);
        Button btn_date_ok = (Button) view.findViewById(R.id.btn_date_ok);

        btn_date_cancle.setOnClickListener(v -> dismiss());

        btn_date_ok.setOnClickListener(v -> {
            // Dismisses first and then reports the date; with no listener set, OK only closes the
            // popup.
            dismiss();
            if(onDateRefresh != null) {
                onDateRefresh.onFreshDate(mDatePicker.getYear(), mDatePicker.getMonth()+1);
            }
        });
    }

    /**
     * 弹出
     */
    public void showPopupWindow(View parent) {
        // Calling this while the popup is showing closes it instead, so the method works as a
        // toggle.
        if (!this.isShowing()) {
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        } else {
            this.dismiss();
        }
    }

    protected void setDatePickerSize(View view){
        int widthPixels = WelvorixUtils.getScreenWidth(mContext);
        double per = 0.4;
        // Example: on a 2000 px tall screen bottomDistance is 800.
        int bottomDistance = (int) (WelvorixUtils.getScreenHeight(mContext) * per);
        float margin = mContext.getResources().getDimension(R.dimen.map_mark_button_layout_marginbottom),
                ignoreHeigth = mContext.getResources().getDimension(R.dimen.alm_bn_ignore_height);
        // Continuing the example with a margin of 40 and an ignore height of 100: (int)(800 - 40)
        // = 760, then 760 - 100 gives 660 px.
        int des = (int) ((int) (bottomDistance - margin) - ignoreHeigth);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Changes the passed view's existing layout params in place and re-applies them so the new
        // size takes effect.
        layoutParams.width = widthPixels;
        layoutParams.height = des;
        LogUtils.INSTANCE.d(TAG,"layoutParams width is "
                + layoutParams.width);
        view.setLayoutParams(layoutParams);
    }

    public void setOnDateRefresh(OnDateRefreshListener onDateRefresh){
        this.onDateRefresh=onDateRefresh;
    }
}
