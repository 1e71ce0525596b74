/*
 * Shows a full-screen dialog that cannot be cancelled and lists saved servers, where the user can
 * select, add, edit, delete or confirm one. The list is cached in a field and reloaded from
 * SharedPreferencesUtil whenever that field is null, so actions that open the editor or delete an
 * entry null it. Row taps and deletions post a NoticeRefreshEvent of type 0, which this dialog
 * receives on the main thread to rebuild its adapter. LoginEvent posts carry the chosen index and
 * server to other subscribers.
 */
package com.symetia.ceibaii.mdr_526.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.adapter.CommonAdapter;
import com.symetia.ceibaii.adapter.ViewHolder;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.entity.ServerEntity;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 服务器管理对话框
 */
public class AdvanceFragmentDialog extends DialogFragment implements View.OnClickListener, DialogInterface.OnKeyListener, View.OnTouchListener {

    private ListView mDialogListView;// 服务器列表
    /**
     * Index of the tapped row, or -1 when none. Delete requires it to be at least 0, and OK
     * forwards it unchanged.
     */
    private int itemPosition = -1;// 服务器位置
    /**
     * Cache shared by the adapter and the click handlers. Null means the next setServerAdapter
     * call rereads storage.
     */
    private List<ServerEntity> mServerEntitiesList;// 服务器列表
    private Dialog mAdvanceDialog;// Dialog实例
    /**
     * Server from the last row tap, passed to the editor or sent with OK. It is null when nothing
     * is picked.
     */
    private ServerEntity mServerEntity;// 服务器实体类

    /**
     * 刷新服务器列表
     *
     * @param noticeRefreshEvent 刷新事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshServer(MsgEvent.NoticeRefreshEvent noticeRefreshEvent) {
        // Only type 0 rebuilds the list. Because this dialog posts type 0 itself, the rebuild
        // shows the new choice flags or the reloaded list.
        if (noticeRefreshEvent.getType() == 0) {
            setServerAdapter();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unRegisterEvent in onDestroy, so refresh events arrive for the fragment's
        // whole lifetime.
        registerEvent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterEvent();
    }

    @Override
    public void onStart() {
        // The window is resized after super.onStart, when the dialog exists, so it fills the
        // screen in both dimensions.
        super.onStart();
        // 设置Dialog的长宽
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 创建Dialog
        mAdvanceDialog = new Dialog(getContext(), R.style.advance_dialog);
        // 窗体加载布局
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_dialog_manager, null);
        contentView.setOnTouchListener(this);
        // The layout must be set before init, which finds every control through
        // mAdvanceDialog.findViewById.
        mAdvanceDialog.setContentView(contentView);
        // Back and outside touches cannot cancel the dialog. onKey dismisses on Back instead.
        mAdvanceDialog.setCancelable(false);
        mAdvanceDialog.setCanceledOnTouchOutside(false);
        // 初始化控件
        init();
        return mAdvanceDialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Removing this fragment first keeps a repeated show from adding it twice. Any exception
        // is printed, and the dialog then does not appear.
        try {
            // 避免多次弹出同一个
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化视窗
     */
    private void init() {
        // Views are bound first because setServerAdapter attaches listeners and the adapter to
        // mDialogListView.
        initViews();
        setServerAdapter();
    }

    private void initViews() {
        // 标题
        TextView dialogTitleTv = mAdvanceDialog.findViewById(R.id.dialog_title);
        String title = getContext().getResources().getString(R.string.dialog_title);
        dialogTitleTv.setText(title);
        Button addBtn = mAdvanceDialog.findViewById(R.id.btn_add);// 添加按钮
        Button editBtn = mAdvanceDialog.findViewById(R.id.btn_edit);// 编辑按钮
        Button delBtn = mAdvanceDialog.findViewById(R.id.btn_delete);// 删除按钮
        Button okBtn = mAdvanceDialog.findViewById(R.id.btn_ok);// 确认按钮
        ImageView dialogAdvanceReturn = mAdvanceDialog.findViewById(R.id.dialog_advance_return);// 返回按钮
        mDialogListView = mAdvanceDialog.findViewById(R.id.serverListView);// 服务器列表
        addBtn.setOnClickListener(this);
        editBtn.setOnClickListener(this);
        delBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        dialogAdvanceReturn.setOnClickListener(this);
        // 键盘监听
        mAdvanceDialog.setOnKeyListener(this);
    }

    /**
     * 设置服务器适配器
     */
    private void setServerAdapter() {
        // A non-null cache is reused, so choice flags set in memory survive a refresh even though
        // they are not saved.
        if (mServerEntitiesList == null) {
            mServerEntitiesList = SharedPreferencesUtil.getInstance().getLoginList();
        }
        if (mServerEntitiesList != null) {
            // A new adapter is built on every refresh instead of notifying the old one, so all
            // rows are rebound.
            CommonAdapter<ServerEntity> serverEntityCommonAdapter = new CommonAdapter<ServerEntity>(getContext(), mServerEntitiesList, R.layout.comm_item) {
                @Override
                public void convert(ViewHolder holder, ServerEntity entity, int position) {
                    LinearLayout item_layout = holder.getConvertView().findViewById(R.id.item_layout);
                    TextView hostNameTv = holder.getConvertView().findViewById(R.id.item_text_one);
                    TextView serverNameTv = holder.getConvertView().findViewById(R.id.item_text_two);
                    if (position == 0) {
                        item_layout.setEnabled(false);
                    }
                    serverNameTv.setVisibility(View.VISIBLE);
                    hostNameTv.setText(entity.getHostName());
                    serverNameTv.setText(entity.getServerName());
                    // The chosen row is drawn light gray and every other row half-light gray.
                    if (entity.isChoice()) {
                        item_layout.setBackgroundColor(android.graphics.Color.LTGRAY);
                    } else {
                        item_layout.setBackgroundColor(mContext.getResources().getColor(R.color.half_light_gray));
                    }
                }
            };

            // Tapping row 1 of three sets the flags to false, true, false and stores that server
            // and index 1. It then posts type 0, so refreshServer redraws the highlight from the
            // same cached list.
            mDialogListView.setOnItemClickListener((parent, view1, pos, id) -> {
                mServerEntity = mServerEntitiesList.get(pos);
                this.itemPosition = pos;
                for (int i = 0; i < mServerEntitiesList.size(); i++) {
                    mServerEntitiesList.get(i).setChoice(pos == i);
                }
                EventBus.getDefault().post(new MsgEvent.NoticeRefreshEvent(0));
            });
            // A long press opens the editor for that row and clears the selection. Nulling the
            // cache makes the next refresh reread storage, and returning true keeps the normal
            // click from also firing.
            mDialogListView.setOnItemLongClickListener((parent, view1, pos, id) -> {
                mServerEntity = mServerEntitiesList.get(pos);
                mServerEntitiesList = null;
                EditServiceFragmentDialog.getInstance(mServerEntity).show(getFragmentManager(), "EditServiceFragmentDialog");
                mServerEntity = null;
                this.itemPosition = -1;
                return true;
            });
            mDialogListView.setAdapter(serverEntityCommonAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                // The cache is nulled before an empty editor opens, so the next refresh reloads
                // the stored list.
                mServerEntitiesList = null;
                EditServiceFragmentDialog.getInstance(null).show(getFragmentManager(), "EditServiceFragmentDialog");
                break;
            case R.id.btn_edit:
                // 选择判断
                itemPosition = -1;
                // The index was just reset, so Delete needs a new tap after Edit. With no server
                // picked, a LoginEvent with position -1 and code 1 is posted instead of opening
                // the editor.
                if (mServerEntity != null) {
                    mServerEntitiesList = null;
                    EditServiceFragmentDialog.getInstance(mServerEntity).show(getFragmentManager(), "EditServiceFragmentDialog");
                    mServerEntity = null;
                } else {
                    EventBus.getDefault().post(new MsgEvent.LoginEvent(itemPosition, 1, null));
                }
                break;
            case R.id.btn_delete:
                // 选择判断
                if (itemPosition >= 0) {
                    showDeleteDialog();
                } else {
                    // With no selection, the same code-1 LoginEvent that Edit sends is posted,
                    // carrying -1.
                    EventBus.getDefault().post(new MsgEvent.LoginEvent(itemPosition, 1, null));
                    mServerEntity = null;
                }
                break;
            case R.id.btn_ok:
                // Sends whatever selection exists, possibly -1 and null, with code 0 before
                // closing.
                EventBus.getDefault().post(new MsgEvent.LoginEvent(itemPosition, 0, mServerEntity));
                dismiss(mAdvanceDialog);
                break;
            case R.id.dialog_advance_return:
                dismiss(mAdvanceDialog);
                break;
            default:
                break;
        }
    }

    /**
     * 关闭Dialog
     *
     * @param dialog Dialog
     */
    public void dismiss(Dialog dialog) {
        // Null or already hidden dialogs are skipped, so a second call does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 显示删除对话框
     */
    private void showDeleteDialog() {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(getContext());
        String message = getContext().getResources().getString(R.string.delete_dialog);
        normalDialog.setMessage(message);
        String yesStr = getContext().getResources().getString(R.string.logout_dialog_yes);
        normalDialog.setPositiveButton(yesStr,
                (dialog, which) -> {
                    // Removes the entry at the stored index, saves the shortened list, then clears
                    // the selection and cache. The LoginEvent therefore carries -1 and null, and
                    // the refresh rereads the saved list.
                    mServerEntitiesList.remove(itemPosition);
                    SharedPreferencesUtil.getInstance().putLoginList(mServerEntitiesList);
                    itemPosition = -1;
                    mServerEntitiesList = null;
                    mServerEntity = null;
                    EventBus.getDefault().post(new MsgEvent.LoginEvent(itemPosition,0,null));
                    EventBus.getDefault().post(new MsgEvent.NoticeRefreshEvent(0));
                    dialog.dismiss();
                });
        String noStr = getContext().getResources().getString(R.string.logout_dialog_no);
        normalDialog.setNegativeButton(noStr,
                (dialog, which) -> dialog.dismiss());
        normalDialog.create().show();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only Back's key-down dismisses the dialog and is consumed. Back's key-up and all other
        // keys return false for default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mAdvanceDialog != null && mAdvanceDialog.isShowing()) {
                dialog.dismiss();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 注册事件
     */
    public void registerEvent() {
        // EventBus rejects registering the same subscriber twice, so this check turns repeated
        // calls into no-ops.
        if (EventBus.getDefault().isRegistered(this)) {
            return;
        } else {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 反注册事件
     */
    public void unRegisterEvent() {
        if (!EventBus.getDefault().isRegistered(this)) {
            return;
        } else {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The root content view consumes every touch that reaches it.
        return true;
    }
}
