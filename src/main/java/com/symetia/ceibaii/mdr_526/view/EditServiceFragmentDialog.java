/*
 * A modal dialog for entering a server's display name and address, either adding a new entry when
 * given null or editing an existing one. The entry passed to getInstance travels through the
 * fragment arguments as a Serializable and is read back in onCreate. onCreateDialog then builds
 * the dialog and fills the two fields. On OK, the stored list is re-read, checked for empty fields
 * and duplicate names, updated and written back. The outcome is announced through LoginEvent and
 * NoticeRefreshEvent posts, and the latter is what AdvanceSettingActivity.refreshServer handles.
 * Cancel and back post the same refresh pair without saving.
 */
package com.symetia.ceibaii.mdr_526.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.entity.ServerEntity;
import com.symetia.ceibaii.eventbus.EventBusUtils;
import com.symetia.ceibaii.mdr_526.utils.AppConfig;
import com.symetia.ceibaii.utils.InputMethodManagerUtils;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.rmmapdemo.utils.DensityUtil;

import java.util.List;

public class EditServiceFragmentDialog extends DialogFragment implements View.OnClickListener, DialogInterface.OnKeyListener, View.OnTouchListener {
    private Dialog mEditDialog;
    private EditText mAnotherText;
    private EditText mAddressText;
    /**
     * The entry being edited. Null means the dialog adds a new entry.
     */
    private ServerEntity mServerEntity;
    /**
     * The name shown when the dialog opened. resetList uses it to find the stored row after the
     * user has changed the name field.
     */
    private String origAlias = "";
    private static final String SERVER_TAG = "SERVER_TAG";

    /**
     * Passing null stores a null argument, which onCreate reads back as null and treats as add
     * mode.
     */
    public static EditServiceFragmentDialog getInstance(ServerEntity serverEntity) {
        EditServiceFragmentDialog fragment = new EditServiceFragmentDialog();
        Bundle args = new Bundle();
        args.putSerializable(SERVER_TAG, serverEntity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mServerEntity = (ServerEntity) getArguments().getSerializable(SERVER_TAG);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The width is four fifths of the screen width, so a 1080 px screen gives 864, and the
        // height follows the content. The cast assumes the dialog is hosted by an Activity.
        int width = (int) (DensityUtil.getScreenWidth((Activity) getContext()) * 4.0f / 5.0f);
        int height = getContext().getResources().getDimensionPixelOffset(R.dimen.login_advance_edit_heigth);
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);//设置dialog大小
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        mEditDialog = new Dialog(getContext(), R.style.advance_dialog);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_advance, null);
        view.setOnTouchListener(this);
        mEditDialog.setContentView(view);
        // The dialog stays open until a button or the back-key handler closes it; outside touches
        // and cancel do nothing.
        mEditDialog.setCancelable(false);
        mEditDialog.setCanceledOnTouchOutside(false);
        initViews();
        return mEditDialog;
    }

    private void initViews() {
        TextView mTitle = mEditDialog.findViewById(R.id.dialog_title);
        mTitle.setText(getString(R.string.dialog_title));

        mAnotherText = mEditDialog.findViewById(R.id.edit_another);
        mAddressText = mEditDialog.findViewById(R.id.edit_address);
        if (mServerEntity == null) {
            mAnotherText.setText("");
            mAddressText.setText("");
        } else {
            mAnotherText.setText(mServerEntity.getHostName());
            mAddressText.setText(mServerEntity.getServerName());
        }
        // Recorded after the fields are filled, so in add mode it is the empty string.
        origAlias = mAnotherText.getText().toString();

        Button mCancel = mEditDialog.findViewById(R.id.btn_cancel);
        Button mConfirm = mEditDialog.findViewById(R.id.btn_ok);

        mCancel.setOnClickListener(this);
        mConfirm.setOnClickListener(this);

        mEditDialog.setOnKeyListener(this);
    }

    private void eventBusPost(Object object) {
        EventBusUtils.INSTANCE.eventBusPost(object);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // Cancel saves nothing and only asks the list screen to refresh.
                eventBusPost(new MsgEvent.LoginEvent(AppConfig.CHOICE_A_ITEM, AppConfig.CHOICE_A_ITEM, null));
                eventBusPost(new MsgEvent.NoticeRefreshEvent(0));
                dismiss(mEditDialog);
                break;
            case R.id.btn_ok:
                // Reads a fresh list from storage rather than the activity's cache, so the change
                // is applied to what is stored.
                List<ServerEntity> loginList = SharedPreferencesUtil.getInstance().getLoginList();
                String hostNameString = mAnotherText.getText().toString();
                String serverNameString = mAddressText.getText().toString();
                // An empty name or address stops here with VALUE_IS_EMPTY. The dialog stays open,
                // and the refresh posts and the keyboard close below are skipped.
                if (TextUtils.isEmpty(hostNameString) || TextUtils.isEmpty(serverNameString)) {
                    eventBusPost(new MsgEvent.LoginEvent(AppConfig.CHOICE_A_ITEM, AppConfig.VALUE_IS_EMPTY, null));
                    return;
                }
                // Edit mode rewrites the matching row in place, and add mode appends a new entry.
                // In both modes, a name already used by another entry posts EXIST_IN_LIST and
                // keeps the dialog open.
                if (mServerEntity != null) {
                    if (notExistInList(hostNameString, loginList)) {
                        SharedPreferencesUtil.getInstance().putLoginList(resetList(loginList, hostNameString, serverNameString));
                        dismiss(mEditDialog);
                    } else {
                        eventBusPost(new MsgEvent.LoginEvent(AppConfig.CHOICE_A_ITEM, AppConfig.EXIST_IN_LIST, null));
                    }
                } else {
                    if (notExistInList(hostNameString, loginList)) {
                        ServerEntity serverEntity = new ServerEntity();
                        serverEntity.setServerName(serverNameString);
                        serverEntity.setHostName(hostNameString);
                        loginList.add(serverEntity);
                        SharedPreferencesUtil.getInstance().putLoginList(loginList);
                        dismiss(mEditDialog);
                    } else {
                        eventBusPost(new MsgEvent.LoginEvent(AppConfig.CHOICE_A_ITEM, AppConfig.EXIST_IN_LIST, null));
                    }
                }
                // Reached after a save and after a duplicate-name rejection alike, so the list
                // screen refreshes in both cases.
                eventBusPost(new MsgEvent.LoginEvent(AppConfig.CHOICE_A_ITEM, AppConfig.CHOICE_A_ITEM, null));
                eventBusPost(new MsgEvent.NoticeRefreshEvent(0));
                break;
            default:
                break;
        }
        // Runs for cancel and for OK, unless the empty-field check returned early.
        InputMethodManagerUtils.closeInputMethod(getContext(), mAddressText);
    }

    /**
     * Dismisses only the given Dialog, not the fragment. A null or hidden dialog is ignored.
     */
    public void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    private List<ServerEntity> resetList(List<ServerEntity> orig, String hostNameStringStr, String brokerIpPortString) {

        for (ServerEntity connectionEntity : orig) {
            if (origAlias.equals(connectionEntity.getHostName()) && connectionEntity.getServerName().equals(mServerEntity.getServerName())) {
                connectionEntity.setHostName(hostNameStringStr);
                connectionEntity.setServerName(brokerIpPortString);
            }
        }
        return orig;
    }

    /**
     * A name counts as taken if any entry has it. With stored names A and B, adding A or B returns
     * false. When editing A, alias A returns true and alias B returns false.
     */
    private boolean notExistInList(String alias, List<ServerEntity> list) {

        for (int i = 0; i < list.size(); i++) {
            if (mServerEntity != null) {
                //如果修改的返回true ，其他名字的返回false
                if (list.get(i).getHostName().equals(alias) && !list.get(i).getHostName().equals(mServerEntity.getHostName())) {
                    return false;
                }
            } else {
                if (list.get(i).getHostName().equals(alias)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // On back key-down this closes the dialog and posts the same events as cancel. It returns
        // true for back even when the dialog is not showing, so nothing else handles that key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mEditDialog != null && mEditDialog.isShowing()) {
                eventBusPost(new MsgEvent.LoginEvent(AppConfig.CHOICE_A_ITEM, AppConfig.CHOICE_A_ITEM, null));
                eventBusPost(new MsgEvent.NoticeRefreshEvent(0));
                dialog.dismiss();
            }
            return true;
        }
        return false;
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // The committed removal lets the same instance be shown again starting from a removed
        // state. An exception from either step is logged and swallowed, so the dialog may simply
        // not appear.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            LogUtils.INSTANCE.e("show", "Exception err = " + e);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes every touch on the dialog's root view.
        return true;
    }
}
