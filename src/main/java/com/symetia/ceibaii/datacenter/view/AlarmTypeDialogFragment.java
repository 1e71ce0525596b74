/*
 * A bottom dialog that lets the user toggle alarm types in a list and hand the selection back.
 * initViews reads the list from the fragment arguments, builds the adapter once and wires the
 * buttons. Each row click runs getItemMethod, which flips selection flags on the list in place and
 * refreshes through notifyData. The first entry acts as an "all" switch kept in step with the
 * rest. Confirm passes the changed list to the OnRefreshOnListener, while cancel only dismisses.
 */
package com.symetia.ceibaii.datacenter.view;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.adapter.CommonAdapter;
import com.symetia.ceibaii.adapter.ViewHolder;
import com.symetia.ceibaii.base.BaseDialogFragment;
import com.symetia.ceibaii.entity.AlarmEntity;

import java.util.LinkedList;
import java.util.List;

public class AlarmTypeDialogFragment extends BaseDialogFragment {


    private static final String ALARM_TYPE_LIST = "alarmTypeList";

    private CommonAdapter<AlarmEntity> mAlarmTypeAdapter;
    //列表数据
    private LinkedList<AlarmEntity> mAlarmsList;

    private OnRefreshOnListener onRefreshOnListener;

    public static AlarmTypeDialogFragment getInstance(LinkedList<AlarmEntity> alarmEntityLinkedList) {
        AlarmTypeDialogFragment fragment = new AlarmTypeDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ALARM_TYPE_LIST, alarmEntityLinkedList);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onStart() {
        super.onStart();
        Window dialogWindow = getDialog().getWindow();
        if (dialogWindow == null) return;
        DisplayMetrics dm = new DisplayMetrics();
        dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // Uses the full display width and half its height, anchored at the bottom with a 0.5 dim;
        // for example, a 1080×1920 screen gives a 1080×960 dialog.
        float height = dm.heightPixels * 1.0f / 2;
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.dimAmount = 0.5f;
        lp.width = width;
        lp.height = (int) height;
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private void setAlarmTypeAdapter(ListView mListView) {
        // The adapter is built only once per fragment instance; later refreshes go through
        // notifyData instead of a new adapter.
        if (mAlarmTypeAdapter == null) {
            mAlarmTypeAdapter = new CommonAdapter<AlarmEntity>(getContext(), mAlarmsList, R.layout.alarm_choice_item) {
                @Override
                public void convert(ViewHolder holder, AlarmEntity item, int position) {
                    TextView mItemAlarmName = holder.getConvertView().findViewById(R.id.item_alarm_name);
                    ImageView mSelectIcon = holder.getConvertView().findViewById(R.id.select_icon);
                    mItemAlarmName.setText(item.getAlarmName());
                    // INVISIBLE rather than GONE keeps the icon's space, so rows stay aligned
                    // whether selected or not.
                    mSelectIcon.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
                }
            };
            mListView.setAdapter(mAlarmTypeAdapter);
        }
    }

    /**
     * Matches by name, so it relies on the first entry's name equalling the alarmtype_all string
     * and on other entries being identified by their names.
     */
    private void getItemMethod(String path) {
        if (getString(R.string.alarmtype_all).equals(path)) {
            // Every entry takes the opposite of the "all" entry's current state; for example, if
            // "all" is unselected, every entry becomes selected.
            boolean selected = !mAlarmsList.get(0).isSelected();
            for (int i = 0; i < mAlarmsList.size(); i++) {
                mAlarmsList.get(i).setSelected(selected);
            }
        } else {
            boolean isAllSelected = true;
            // Starts at 1 to skip the "all" entry. Every entry with a matching name is toggled,
            // and each entry is checked after its toggle.
            for (int i = 1; i < mAlarmsList.size(); i++) {
                if (mAlarmsList.get(i).getAlarmName().equals(path)) {
                    mAlarmsList.get(i).setSelected(!mAlarmsList.get(i).isSelected());
                }
                if (isAllSelected && !mAlarmsList.get(i).isSelected()) {
                    isAllSelected = false;
                }

            }
            // "All" ends selected only if every other entry is. For example, with [All, A, B] and
            // A and B selected, clicking B leaves both B and All unselected.
            mAlarmsList.get(0).setSelected(isAllSelected);
        }
        notifyData();
    }

    public void notifyData() {
        // Does nothing on a null or empty list; otherwise it needs the adapter created in
        // initViews.
        if (mAlarmsList == null || mAlarmsList.isEmpty())
            return;

        mContextView.setVisibility(View.VISIBLE);
        mAlarmTypeAdapter.setDatas(mAlarmsList);
        mAlarmTypeAdapter.notifyDataSetChanged();
    }

    public void setOnRefreshOnListener(OnRefreshOnListener onRefreshOnListener) {
        this.onRefreshOnListener = onRefreshOnListener;
    }

    @FunctionalInterface
    public interface OnRefreshOnListener {
        /*
         *刷新数据
         */
        void onRefreshData(List<AlarmEntity> alarmEntityList);
    }

    @Override
    public void initViews(View rootView) {
        mAlarmsList = (LinkedList<AlarmEntity>) getArguments().getSerializable(ALARM_TYPE_LIST);
        ListView mListView = mContextView.findViewById(R.id.pop_listview);
        Button mBtnMapMarkConfirm = mContextView.findViewById(R.id.btn_pop_ok);
        Button mBtnMapMarkCancel = mContextView.findViewById(R.id.btn_pop_cancle);
        // Hides the whole content when the list is null or empty.
        mContextView.setVisibility(mAlarmsList != null && !mAlarmsList.isEmpty() ? View.VISIBLE : View.GONE);

        setAlarmTypeAdapter(mListView);
        //确定
        mBtnMapMarkConfirm.setOnClickListener(v -> {
            // Confirm does not dismiss the dialog; it only passes the list with its current
            // selection flags.
            if (onRefreshOnListener == null)
                return;
            onRefreshOnListener.onRefreshData(mAlarmsList);
        });
        //取消
        mBtnMapMarkCancel.setOnClickListener(v -> dismiss());
        //点击切换报警类型的选中状态
        mListView.setOnItemClickListener((arg0, arg1, arg2, arg3) -> getItemMethod(mAlarmsList.get(arg2).getAlarmName()));
        //刷新
        notifyData();
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_dialog_alarmtype;
    }
}
