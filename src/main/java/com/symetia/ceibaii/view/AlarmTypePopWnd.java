/*
 * Shows a bottom popup with a checklist of alarm types and hands the marked list back to a caller
 * through OnRefreshOnListener. The constructor inflates the layout, sizes the window to the screen
 * minus the navigation bar, and wires the adapter. Tapping a row flips that entry's selected flag
 * in the shared list, and notifyData pushes the list back into the adapter. Entry 0 acts as a
 * select-all row whose state is kept equal to whether every other entry is selected. The static
 * navigation-bar helpers read platform resources and a system property to decide how far the popup
 * is lifted.
 */
package com.symetia.ceibaii.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.symetia.ceibaii.R;
import com.symetia.ceibaii.adapter.CommonAdapter;
import com.symetia.ceibaii.adapter.ViewHolder;
import com.symetia.ceibaii.base.BasePopWindow;
import com.symetia.ceibaii.entity.AlarmEntity;
import com.symetia.ceibaii.utils.ListViewAdapterUtils;

import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

public class AlarmTypePopWnd extends BasePopWindow implements View.OnTouchListener{

    /**
     * Shared by reference with the caller and the adapter, so selection changes made here are
     * visible to both; index 0 is always treated as the select-all entry.
     */
    private LinkedList<AlarmEntity> mAlarmsList;
    private CommonAdapter<AlarmEntity> mAlarmTypeAdapter;

    private View mContentView;
    private final Activity mContext;
    private OnRefreshOnListener onRefreshOnListener;

    public interface OnRefreshOnListener {
        void onRefreshData(List<AlarmEntity> mAlarmsList);
    }

    public AlarmTypePopWnd(Activity context, LinkedList<AlarmEntity> mAlarmsList) {
        super(context, mAlarmsList);
        this.mContext = context;
        this.mAlarmsList = mAlarmsList;
        initPopupWindow();
    }

    /**
     * 构建适配器
     */
    private void setAlarmTypeAdapter(final ListView listView) {
        // The adapter is built only once; later list changes reach it through setDatas in
        // notifyData, not by building a new adapter.
        if(mAlarmTypeAdapter == null){
            mAlarmTypeAdapter = new CommonAdapter<AlarmEntity>(mContext, mAlarmsList,R.layout.alarm_choice_item){
                @Override
                public void convert(ViewHolder helper, AlarmEntity item, int position) {
                    TextView textView = (TextView) helper.getConvertView().findViewById(R.id.item_alarm_name);
                    ImageView imageView = (ImageView) helper.getConvertView().findViewById(R.id.select_icon);
                    textView.setText(item.getAlarmName());
                    // INVISIBLE rather than GONE keeps the row layout the same width whether or
                    // not the tick is shown.
                    imageView.setVisibility(item.isSelected()?View.VISIBLE:View.INVISIBLE);
                }
            };
            listView.setAdapter(mAlarmTypeAdapter);
        }
    }

    /**
     * Only swaps the field; the adapter keeps showing the old list until notifyData is called.
     */
    public void setAlarmsTypeList(LinkedList<AlarmEntity> mAlarmsList) {
        this.mAlarmsList = mAlarmsList;
    }

    private void initPopupWindow() {
        LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContentView = mLayoutInflater.inflate(R.layout.activity_window_alarmtype, null,false);
        ListView mListView = (ListView) mContentView.findViewById(R.id.pop_listview);
        // Returning true consumes every touch on the top view, so those touches go no further.
        mContentView.findViewById(R.id.alarm_top_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ListViewAdapterUtils.setListViewHeigth(mListView);
        this.setContentView(mContentView);

        /**NavigationBar部分*/
        // 获取屏幕的宽高,减去虚拟按键的高度决定 pop的高度
        DisplayMetrics dm = new DisplayMetrics();
        Display display = mContext.getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        this.setWidth(screenWidth);
        // For example, a 1920 px tall screen with a 96 px navigation bar gives a popup 1824 px
        // tall.
        this.setHeight(screenHeight-getNavigationBarHeight(mContext));
        // 允许POP窗口点击外面可以自动关闭
        this.setOutsideTouchable(true);
        //允许在POP上面直接点击关闭POP
        this.setFocusable(true);
        // A non-null background is what lets outside touches dismiss a PopupWindow on older
        // platform versions.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setAnimationStyle(R.style.deviceInfoPopWindow);
        Button btn_pop_ok = (Button) mContentView.findViewById(R.id.btn_pop_ok);
        Button btn_pop_cancle = (Button) mContentView.findViewById(R.id.btn_pop_cancle);
        // The content is hidden for a null or empty list; notifyData makes it visible again once
        // entries exist.
        mContentView.setVisibility((mAlarmsList == null || mAlarmsList.size() == 0) ? View.GONE : View.VISIBLE);
        setAlarmTypeAdapter(mListView);

        // Passes the same list instance whose flags were changed in place; this handler does not
        // dismiss the popup.
        btn_pop_ok.setOnClickListener(v -> onRefreshOnListener.onRefreshData(mAlarmsList));

        btn_pop_cancle.setOnClickListener(v -> dismiss());

        // Rows are matched by alarm name, not by position.
        mListView.setOnItemClickListener((parent, view, position, id) -> getItemMethod(mAlarmsList.get(position).getAlarmName()));
        notifyData();
        //刷新状态
        this.update();
        // pop关闭处理事件
        this.setOnDismissListener(new PopDismissListener());
    }

    /**
     * 处理Item点击事件
     */
    private void getItemMethod(String name){
        // Toggling the select-all row copies its new state to every other entry, so all rows end
        // up selected or all unselected.
        if(mContext.getResources().getString(R.string.alarmtype_all).equals(name)){
            boolean curState = !mAlarmsList.get(0).isSelected();
            mAlarmsList.get(0).setSelected(curState);
            for(int index = 1;index<mAlarmsList.size();index++){
                mAlarmsList.get(index).setSelected(mAlarmsList.get(0).isSelected());
            }
        }else{
            for(int index = 0;index<mAlarmsList.size();index++){
                // Every entry whose name matches is toggled, so duplicate names flip together.
                if(mAlarmsList.get(index).getAlarmName().equals(name)){
                    boolean curState = !mAlarmsList.get(index).isSelected();
                    mAlarmsList.get(index).setSelected(curState);
                }
            }
            // Example with [All, A, B], all unselected: tapping A selects A, but B is still
            // unselected, so All stays off; tapping B then makes All on.
            mAlarmsList.get(0).setSelected(isAllSelected(mAlarmsList));
        }
        notifyData();
    }

    public void notifyData(){
        // Leaves the visibility and the adapter untouched for a null or empty list.
        if(mAlarmsList == null || mAlarmsList.size() == 0){
            return;
        }
        mContentView.setVisibility(View.VISIBLE);
        mAlarmTypeAdapter.setDatas(mAlarmsList);
        mAlarmTypeAdapter.notifyDataSetChanged();
    }

    /**
     * 弹出告警类型选择框
     */
    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            start2HalfTransparent();
            // The y offset equals the navigation bar height, so the popup's bottom edge sits just
            // above the bar.
            this.showAtLocation(parent, Gravity.BOTTOM, 0, getNavigationBarHeight(mContext));
        } else {
            this.dismiss();
        }
    }

    /**
     * 获取虚拟按键的高度
     */
    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        if (hasNavBar(context)) {
            Resources res = context.getResources();
            // The platform dimension is looked up by name; when it is not found the height stays
            // 0.
            int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
            if(resourceId > 0){
                result = res.getDimensionPixelSize(resourceId);
            }
        }
        LogUtils.e("虚拟键盘高度"+result);
        return result;
    }
    /**
     * 检查是否存在虚拟按键栏
     */
    @SuppressLint("PrivateApi")
    public static boolean hasNavBar(Context context) {
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        // Uses the platform's config_showNavigationBar flag when it exists, otherwise falls back
        // to the permanent menu key check.
        if (resourceId != 0) {
            boolean hasNav = res.getBoolean(resourceId);
            // check override flag
            String sNavBarOverride = getNavBarOverride();
            // An override of "1" forces no navigation bar and "0" forces one; any other value,
            // including null, keeps the resource value.
            if ("1".equals(sNavBarOverride)) {
                hasNav = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNav = true;
            }
            return hasNav;
        } else { // fallback
            // Without the resource, a device with no permanent menu key is assumed to have an
            // on-screen bar.
            return !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
    }

    private static String getNavBarOverride() {
        String sNavBarOverride = null;
        // Returns null below KitKat or when the reflective call fails, because the catch swallows
        // every Throwable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class c = Class.forName("android.os.SystemProperties");
                Method m = c.getDeclaredMethod("get", String.class);
                m.setAccessible(true);
                // Reads the qemu.hw.mainkeys property through the hidden
                // SystemProperties.get(String), which is reached by reflection.
                sNavBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {
            }
        }
        return sNavBarOverride;
    }

    private boolean isAllSelected(List<AlarmEntity> mAlarmsList){
        boolean isAlarmSelected = false;
        // Starts at 1 to skip the select-all entry and stops at the first unselected one; a list
        // with one entry or none yields false.
        for(int index = 1;index<mAlarmsList.size();index++){
            if(mAlarmsList.get(index).isSelected()){
                isAlarmSelected = true;
            }else{
                isAlarmSelected = false;
                break;
            }
        }
        return isAlarmSelected;
    }
    public void setOnRefreshOnListener(OnRefreshOnListener onRefreshOnListener) {
        this.onRefreshOnListener = onRefreshOnListener;
    }
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Dismisses the popup if it is showing and returns false, so the touch still goes on to
        // normal dispatch.
        if (this.isShowing()){
            this.dismiss();
        }
        return false;
    }
}
