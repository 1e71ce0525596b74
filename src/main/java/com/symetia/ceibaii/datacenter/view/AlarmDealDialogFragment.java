/*
 * Shows a dialog for handling one alarm, with the device name, alarm type, description, a remark
 * box, and confirm and cancel buttons. The alarm travels in the fragment arguments from
 * getInstance to onCreate, and the BaseDialogFragment initViews hook fills the views from it. Both
 * buttons report to the listener set through setOnAlarmDealListener; without one, clicks do
 * nothing.
 */
package com.symetia.ceibaii.datacenter.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.base.BaseDialogFragment;
import com.symetia.ceibaii.entity.AlarmEntity;
import com.symetia.ceibaii.utils.AlarmTypeUtils;
import com.symetia.rmmapdemo.utils.StringUtil;

import java.util.Objects;

public class AlarmDealDialogFragment extends BaseDialogFragment {


    //对象
    private AlarmEntity mAlarmEntity;
    private OnAlarmDealListener onAlarmDealListener;

    public static AlarmDealDialogFragment getInstance(AlarmEntity alarmEntity) {
        AlarmDealDialogFragment fragment = new AlarmDealDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("alarmEntity", alarmEntity);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() == null)
            return;
        // The key must match the one getInstance writes. If the arguments are absent, the alarm
        // stays null.
        mAlarmEntity = (AlarmEntity) getArguments().getSerializable("alarmEntity");
    }

    private void initViews(View rootView, AlarmEntity alarmEntity) {
        TextView mPopDeviceName = rootView.findViewById(R.id.pop_mark_device_content);
        TextView mPopType = rootView.findViewById(R.id.pop_mark_type_content);
        TextView mPopTypeDesc = rootView.findViewById(R.id.pop_mark_type_content_desc);
        Button mBtnMapMarkConfirm = rootView.findViewById(R.id.map_mark_confirm);
        Button mBtnMapMarkCancel = rootView.findViewById(R.id.map_mark_cancel);
        EditText mPopRemark = rootView.findViewById(R.id.pop_mark_content);
        //设备
        mPopDeviceName.setText(alarmEntity.getAlarmName());
        //报警类型
        mPopType.setText(AlarmTypeUtils.getAlarmNameByType(getContext(), alarmEntity.getAlarmType()));
        // When StringUtil reports the description empty, an empty string is shown; otherwise the
        // description itself is shown.
        mPopTypeDesc.setText(StringUtil.INSTANCE.isEmpty(alarmEntity.getOSIAlarmInfo().getAlarmDesc()) ? "" : alarmEntity.getOSIAlarmInfo().getAlarmDesc());
        //确定按钮
        mBtnMapMarkConfirm.setOnClickListener(v -> {
            if (onAlarmDealListener == null)
                return;
            // Confirm reports deal=true with the alarm and the trimmed remark, and passes null for
            // the EditText argument.
            onAlarmDealListener.onDealAlarm(true, alarmEntity, mPopRemark.getText().toString().trim(), null);
        });
        // 取消按钮
        mBtnMapMarkCancel.setOnClickListener(v -> {
            if (onAlarmDealListener == null)
                return;
            // Cancel reports deal=false, no alarm and an empty remark, and passes the remark
            // EditText itself so the listener can act on the field.
            onAlarmDealListener.onDealAlarm(false, null, "", mPopRemark);
        });

    }

    public void setOnAlarmDealListener(OnAlarmDealListener listener) {
        this.onAlarmDealListener = listener;
    }

    @FunctionalInterface
    public interface OnAlarmDealListener {
        /*
         *处理是否确认 remark备注信息
         */
        void onDealAlarm(boolean deal, AlarmEntity alarmEntity, String remark, EditText mPopRemark);
    }

    @Override
    public void initViews(View rootView) {
        // Throws NullPointerException if the base class passes a null root.
        initViews(Objects.requireNonNull(rootView), mAlarmEntity);
    }

    @Override
    public int bindLayout() {
        return R.layout.alarm_deal_window;
    }
}
