/*
 * Lets the user pick, add, edit or delete saved server entries that are kept in SharedPreferences.
 * The list is cached in mServerEntitiesList, and setServerAdapter reloads it from storage only
 * when that cache is null. Any path that changes stored data therefore nulls the cache first, then
 * relies on a NoticeRefreshEvent of type 0, handled by refreshServer, to rebuild the adapter. The
 * selection lives in mServerEntity and itemPosition, which the OK button sends out in a LoginEvent
 * before closing. Problems such as having nothing selected are not shown here; they are posted as
 * LoginEvents carrying an AppConfig status.
 */
package com.symetia.ceibaii.mdr_526.view;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.adapter.CommonAdapter;
import com.symetia.ceibaii.adapter.ViewHolder;
import com.symetia.ceibaii.base.BaseActivity;
import com.symetia.ceibaii.dialog.FragmentCommonDialog;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.entity.ServerEntity;
import com.symetia.ceibaii.mdr_526.utils.AppConfig;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdvanceSettingActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnKeyListener, View.OnTouchListener {
    //server列表
    private ListView mDialogListView;
    /**
     * Cached copy of the stored server list. Null means the next setServerAdapter call reloads it
     * from SharedPreferencesUtil.
     */
    private List<ServerEntity> mServerEntitiesList;
    /**
     * The currently selected entry, or null when nothing is selected.
     */
    private ServerEntity mServerEntity;
    /**
     * Index of the selected row. -1 means no selection, and the delete button checks for it.
     */
    private int itemPosition = -1;

    /**
     * Runs on the main thread because it rebuilds the ListView adapter. Event types other than 0
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshServer(MsgEvent.NoticeRefreshEvent event) {
        switch (event.getType()) {
            case 0:
                setServerAdapter();
                break;
            default:
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.layout_dialog_manager;
    }

    @Override
    public void initViews() {
        TextView mTitle = findViewById(R.id.dialog_title);
        mTitle.setText(getString(R.string.dialog_title));
        Button mAdd = findViewById(R.id.btn_add);
        Button mModify = findViewById(R.id.btn_edit);
        Button mDelete = findViewById(R.id.btn_delete);
        Button mConfirm = findViewById(R.id.btn_ok);
        ImageView mReturn = findViewById(R.id.dialog_advance_return);
        mDialogListView = findViewById(R.id.serverListView);
        mAdd.setOnClickListener(this);
        mModify.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
        mReturn.setOnClickListener(this);
    }

    @Override
    public void doBusiness() {
        setServerAdapter();
    }

    /**
     * Builds a new adapter on each call rather than notifying an existing one, and installs both
     * item listeners again. If storage returns null, the list view is left as it was.
     */
    private void setServerAdapter() {
        if (mServerEntitiesList == null) {
            mServerEntitiesList = SharedPreferencesUtil.getInstance().getLoginList();
        }
        if (mServerEntitiesList != null) {
            CommonAdapter mAdapter = new CommonAdapter<ServerEntity>(AdvanceSettingActivity.this, mServerEntitiesList, R.layout.comm_item) {
                @Override
                public void convert(ViewHolder holder, final ServerEntity serverEntity, int position) {
                    LinearLayout itemOne = holder.getConvertView().findViewById(R.id.item_layout);
                    TextView mHostName = holder.getConvertView().findViewById(R.id.item_text_one);
                    TextView mServerName = holder.getConvertView().findViewById(R.id.item_text_two);
                    // The first row's layout is disabled.
                    if (position == 0) {
                        itemOne.setEnabled(false);
                    }
                    mServerName.setVisibility(View.VISIBLE);
                    mHostName.setText(serverEntity.getHostName());
                    mServerName.setText(serverEntity.getServerName());
                    // The selected entry gets a solid grey background, and every other entry uses
                    // half_light_gray from resources.
                    if (serverEntity.isChoice()) {
                        itemOne.setBackgroundColor(0xffcccccc);
                    } else {
                        itemOne.setBackgroundColor(weakReference.get().getResources().getColor(R.color.half_light_gray));
                    }
                }
            };
            // A tap selects exactly one entry. Each entry's choice flag is set to whether its
            // index equals the tapped position, so tapping row 2 of 4 gives false, false, true,
            // false. The refresh posted afterwards redraws the highlights.
            mDialogListView.setOnItemClickListener((parent, view, position, id) -> {
                mServerEntity = mServerEntitiesList.get(position);
                itemPosition = position;
                for (int i = 0; i < mServerEntitiesList.size(); i++) {
                    mServerEntitiesList.get(i).setChoice(position == i);
                }
                eventBusPost(new MsgEvent.NoticeRefreshEvent(0));
            });

            // A long press edits the pressed row and clears the selection. Nulling the list makes
            // the later refresh read the edited data from storage.
            mDialogListView.setOnItemLongClickListener((parent, view, position, id) -> {
                ServerEntity serverEntity = mServerEntitiesList.get(position);
                mServerEntity = serverEntity;
                mServerEntitiesList = null;
                EditServiceFragmentDialog.getInstance(serverEntity).show(getSupportFragmentManager(), "EditServiceFragmentDialog");
                mServerEntity = null;
                itemPosition = -1;
                return true;
            });
            mDialogListView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                // Nulling the cache makes the refresh posted by the edit dialog reload the list,
                // including the new entry.
                mServerEntitiesList = null;
                EditServiceFragmentDialog.getInstance(null).show(getSupportFragmentManager(), "EditServiceFragmentDialog");
                break;
            case R.id.btn_delete:
                // With no selection, this posts a LoginEvent carrying NOT_CHOICE_ANY instead of
                // asking for confirmation.
                if (itemPosition >= 0) {
                    showDeleteDialog();
                } else {
                    eventBusPost(new MsgEvent.LoginEvent(itemPosition, AppConfig.NOT_CHOICE_ANY, null));
                    mServerEntity = null;
                }
                break;
            case R.id.btn_edit:
                // Opening the editor always clears the row index, so a later delete needs a new
                // tap, even if the edit is cancelled.
                itemPosition = -1;
                if (mServerEntity != null) {
                    mServerEntitiesList = null;
                    EditServiceFragmentDialog.getInstance(mServerEntity).show(getSupportFragmentManager(), "EditServiceFragmentDialog");
                    mServerEntity = null;
                } else {
                    eventBusPost(new MsgEvent.LoginEvent(-1, AppConfig.NOT_CHOICE_ANY, null));
                }
                break;
            case R.id.btn_ok:
                // Sends the chosen index and entry, or -1 and null if no row was tapped, before
                // closing.
                eventBusPost(new MsgEvent.LoginEvent(itemPosition, AppConfig.CHOICE_A_ITEM, mServerEntity));
                this.finish();
                break;
            case R.id.dialog_advance_return:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Deletes only after the user confirms. The entry at itemPosition is removed from the cached
     * list and the list is written back to storage. Then the selection and the cache are reset so
     * the refresh reloads from storage.
     */
    private void showDeleteDialog() {
        FragmentCommonDialog dialogFragment = FragmentCommonDialog.getInstance(getResources().getString(R.string.delete_dialog));
        dialogFragment.setOnClickListener(confirm -> {
            dialogFragment.dismiss();
            if (confirm) {
                mServerEntitiesList.remove(itemPosition);
                SharedPreferencesUtil.getInstance().putLoginList(mServerEntitiesList);
                itemPosition = -1;
                mServerEntitiesList = null;
                mServerEntity = null;
                eventBusPost(new MsgEvent.LoginEvent(-1, AppConfig.CHOICE_A_ITEM, null));
                eventBusPost(new MsgEvent.NoticeRefreshEvent(0));
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "showDeleteDialog");
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the key-down of back is handled. Every other key event, including back's key-up,
        // returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes every touch passed to this listener.
        return true;
    }
}
