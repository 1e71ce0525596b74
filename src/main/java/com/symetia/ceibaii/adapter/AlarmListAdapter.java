/*
 * Supplies rows for an alarm list and picks one of two layouts per alarm: a plain row, or a
 * swipeable DragView row shown only for an unhandled alarm when the user has the power to handle
 * alarms. Each swipeable row's DragView is kept in mDragViewsList and reports drag and click
 * events back here. Those callbacks close the other open rows and pass the row's position to the
 * OnAlarmHandleListener. Every getView call refills the row's name, type, time, description,
 * buttons and status icon from the AlarmEntity and its OSIAlarmInfo.
 */
package com.symetia.ceibaii.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.common.UserPower;
import com.symetia.ceibaii.entity.AlarmEntity;
import com.symetia.ceibaii.listener.OnAlarmHandleListener;
import com.symetia.ceibaii.tab.utils.ServerVersionUtil;
import com.symetia.ceibaii.utils.AlarmTypeUtils;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.version.VersionManager;
import com.symetia.ceibaii.view.DragView;
import com.symetia.rmmapdemo.entity.OSIAlarmInfo;
import com.symetia.rmmapdemo.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AlarmListAdapter extends BaseAdapter implements DragView.DragStateListener {

    private static final String TAG = "AlarmListAdapter";

    /**
     * Holds each DragView inflated by getView; entries are only added, never removed, so its
     * indexes are not adapter positions and its size follows the number of swipeable rows
     * inflated, not the number of alarms.
     */
    private final List<DragView> mDragViewsList = new CopyOnWriteArrayList<>();
    /**
     * Held weakly; getView uses weakReference.get() both for inflating rows and for resolving
     * alarm-type names.
     */
    private final WeakReference<Context> weakReference;
    private final UserPower mUserPower;
    private List<AlarmEntity> mAlarmList;
    private OnAlarmHandleListener onAlarmHandleListener;

    public AlarmListAdapter(Context context, List<AlarmEntity> alarmList) {
        // The application context is stored, not the caller's context, so the adapter does not
        // keep an Activity reachable.
        this.weakReference = new WeakReference<>(context.getApplicationContext());
        this.mAlarmList = alarmList;
        mUserPower = UserPower.getInstance();
    }

    /**
     * Only swaps the list; no notifyDataSetChanged call is made here, so a redraw is left to the
     * caller.
     */
    public void setAdapterList(List<AlarmEntity> alarmList) {
        this.mAlarmList = alarmList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mAlarmList == null ? 0 : mAlarmList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every index; row data is read from mAlarmList by position instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public void onOpened(DragView dragView) {
        // closeDrag compares list indexes, so look up this DragView's index in mDragViewsList.
        int key = mDragViewsList.indexOf(dragView);
        // Passing the opened view's own index keeps it open while every other open DragView
        // animates closed; if the view is not in the list, indexOf gives -1 and all open views in
        // the list close.
        closeDrag(key);
        LogUtils.INSTANCE.d(TAG, "onOpened " + dragView.isOpen());
    }

    @Override
    public void onClosed(DragView dragView) {
        LogUtils.INSTANCE.d(TAG, "onClosed " + dragView.isOpen());
    }

    @Override
    public void onForegroundViewClick(DragView dragView, View view) {
        // The tag is the adapter position set in getView. Passing -1, which matches no index,
        // closes every open row before the click is reported.
        int position = ((int) dragView.getTag());
        closeDrag(-1);
        if (this.onAlarmHandleListener == null) {
            return;
        }
        onAlarmHandleListener.onItemClick(position);
    }

    @Override
    public void onBackgroundViewClick(DragView dragView, View view) {
        // Unlike the foreground click, no rows are closed here; the tagged position is reported as
        // an ignore action.
        int position = ((int) dragView.getTag());
        if (this.onAlarmHandleListener == null) {
            return;
        }
        onAlarmHandleListener.onIgnore(position);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogUtils.INSTANCE.v(TAG, String.valueOf(mAlarmList.size()));
        LogUtils.INSTANCE.v(TAG, "[getView]position =" + position);
        // isHandle and isHandleAlarm together choose the layout: a handled alarm, or a user
        // without handle power, gets sub_alarm_list_item; otherwise the swipeable alarm_list_item
        // is used.
        final AlarmEntity alarmEntity = mAlarmList.get(position);
        boolean isHandle = alarmEntity.isHandle();
        boolean isHandleAlarm = mUserPower.isHandleAlarm();
        ViewHolder viewHolder;
        // A recycled convertView whose layout does not match this alarm is dropped and a new row
        // is inflated.
        if (convertView != null && (((ViewHolder) convertView.getTag()).dragView == null) != (isHandle || !isHandleAlarm)) {
            // Example: a recycled plain row (dragView null, so true) offered for an unhandled
            // alarm where the user has handle power (false) mismatches, so it is discarded.
            convertView = null;
        }
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if (isHandle || !isHandleAlarm) {
                convertView = LayoutInflater.from(weakReference.get()).inflate(R.layout.sub_alarm_list_item, parent, false);
            } else {
                convertView = LayoutInflater.from(weakReference.get()).inflate(R.layout.alarm_list_item, parent, false);
                viewHolder.dragView = convertView.findViewById(R.id.drag_view);
                // Registering the new DragView lets closeDrag reach it, and the listener routes
                // its open, close and click events to this adapter.
                mDragViewsList.add(viewHolder.dragView);
                viewHolder.dragView.setOnDragStateListener(this);

            }
            // Both layouts are searched for these ids; a layout lacking one leaves a null field
            // that the binding code below dereferences.
            viewHolder.deviceIdTv = convertView.findViewById(R.id.alm_list_deviceid_item_tv);
            viewHolder.alarmTypeTv = convertView.findViewById(R.id.alm_list_alarmtype_item_tv);
            viewHolder.almTimeTv = convertView.findViewById(R.id.alm_list_alt_time_item_tv);
            viewHolder.goPlaybackBtn = convertView.findViewById(R.id.btn_alarm_video);
            viewHolder.goMapBtn = convertView.findViewById(R.id.btn_alarm_map);
            viewHolder.alarmDescTv = convertView.findViewById(R.id.alm_list_alarmtype_item_detail);
            viewHolder.alarmStatusIv = convertView.findViewById(R.id.tv_alarm_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (viewHolder.dragView != null) {
            // A reused DragView gets the current position as its tag, so click callbacks report
            // the right row. It is also snapped closed, so a recycled row does not keep an earlier
            // open state.
            viewHolder.dragView.setTag(position);
            viewHolder.dragView.close();
        }

        OSIAlarmInfo osiAlarmInfo = alarmEntity.getOSIAlarmInfo();
        // When the alarm has no name, the device id from osiAlarmInfo is shown instead.
        String alarmName = getItemName(alarmEntity, osiAlarmInfo);
        viewHolder.deviceIdTv.setText(alarmName);
        String alarmType = AlarmTypeUtils.getAlarmNameByType(weakReference.get(), alarmEntity.getAlarmType());
        viewHolder.alarmTypeTv.setText(alarmType);
        viewHolder.goPlaybackBtn.setVisibility(isShowPlayBackBtn() ? View.VISIBLE : View.GONE);
        // The map button uses INVISIBLE and keeps its space, while the playback button uses GONE
        // and frees it.
        viewHolder.goMapBtn.setVisibility(isShowGoMapBtn(osiAlarmInfo) ? View.VISIBLE : View.INVISIBLE);

        // Listeners are replaced on every bind. This lambda captures the bound alarmEntity, while
        // the playback lambda captures the position.
        viewHolder.goMapBtn.setOnClickListener(v -> {
            if (this.onAlarmHandleListener == null) {
                return;
            }
            onAlarmHandleListener.onMapClick(alarmEntity);
        });
        String s = getLastAlarmDesc(osiAlarmInfo);
        viewHolder.alarmDescTv.setText(s);
        viewHolder.almTimeTv.setText(osiAlarmInfo == null ? "" : osiAlarmInfo.getAlarmTimeStr());
        viewHolder.goPlaybackBtn.setOnClickListener(v -> {
                    if (this.onAlarmHandleListener == null) {
                        return;
                    }
                    onAlarmHandleListener.onBackVideoClick(position);
                }
        );

        // The status icon only reflects isHandle, independent of the user's handle power.
        viewHolder.alarmStatusIv.setImageResource(isHandle ? R.drawable.deal_status_processed : R.drawable.deal_status_unprocessed);
        return convertView;
    }

    private String getItemName(AlarmEntity alarmEntity, OSIAlarmInfo osiAlarmInfo) {
        return StringUtil.INSTANCE.isEmpty(alarmEntity.getAlarmName()) ? osiAlarmInfo.deviceId : alarmEntity.getAlarmName();
    }

    private String getLastAlarmDesc(OSIAlarmInfo osiAlarmInfo) {
        // Returns an empty string when there is no alarm info or no description.
        if (osiAlarmInfo == null)
            return "";
        if (osiAlarmInfo.getAlarmDesc() != null) {
            return osiAlarmInfo.getAlarmDesc();
        }
        return "";
    }

    private boolean isShowPlayBackBtn() {
        // The playback button needs all three checks: the server-version check, device-play power,
        // and a tab version that is not old.
        return ServerVersionUtil.INSTANCE.isLater241()
                && mUserPower.isDevicePlay()
                && !VersionManager.INSTANCE.getTab().isOldVersion();
    }

    private boolean isShowGoMapBtn(OSIAlarmInfo osiAlarmInfo) {
        // The map button needs GPS present on the alarm info and a tab version that is not old.
        boolean existGps = osiAlarmInfo != null && osiAlarmInfo.getGpsEntity() != null && osiAlarmInfo.getGpsEntity().isExistGps();
        return !VersionManager.INSTANCE.getTab().isOldVersion()
                && existGps;
    }


    public void setOnAlarmHandleListener(OnAlarmHandleListener onAlarmHandleListener) {
        this.onAlarmHandleListener = onAlarmHandleListener;
    }

    /**
     * Animates closed every open DragView whose list index differs from curOpen; -1 closes them
     * all.
     */
    public void closeDrag(int curOpen) {
        for (int i = 0; i < mDragViewsList.size(); i++) {
            if (mDragViewsList.get(i).isOpen() && i != curOpen) {
                mDragViewsList.get(i).closeAnim();
            }
        }
    }

    /**
     * dragView stays null for plain rows, which is how getView tells the two layouts apart when
     * recycling.
     */
    private static class ViewHolder {
        private TextView deviceIdTv;
        private TextView alarmTypeTv;
        private DragView dragView;
        private TextView almTimeTv;
        private Button goPlaybackBtn;
        private Button goMapBtn;
        private TextView alarmDescTv;
        private ImageView alarmStatusIv;
    }
}
