/*
 * Shows a bottom popup where the user types a text message for one connected vehicle and sends it,
 * next to a list of saved message templates kept in SharedPreferencesUtil. The constructor stores
 * the context and vehicle, registers a soft-keyboard listener, inflates the views and binds the
 * template adapter, in that order. The isKeyBoard flag links the two modes: in typing mode the
 * send button sends the typed text, and in list mode it opens TextEditWindow to add a template.
 * The keyboard-hide callback reads the same flag to decide between dismissing the popup and
 * revealing the list. Sending checks the text and the vehicle's online state, shows a progress
 * dialog, then either calls the server's sendText API or logs into the device and sends an SMS
 * through the device SDK, toasting the result.
 */
package com.symetia.ceibaii.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.symetia.ceibaii.R;
import com.symetia.ceibaii.adapter.CommonAdapter;
import com.symetia.ceibaii.adapter.ViewHolder;
import com.symetia.ceibaii.biz.IBaseBiz;
import com.symetia.ceibaii.biz.LoginBizImpl;
import com.symetia.ceibaii.biz.SdkMsgUtils;
import com.symetia.ceibaii.dialog.FragmentProgressBarDialog;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.entity.HttpMsg;
import com.symetia.ceibaii.entity.LoadBalance;
import com.symetia.ceibaii.network.BalanceServer;
import com.symetia.ceibaii.network.ServerUtils;
import com.symetia.ceibaii.tab.utils.ServerVersionUtil;
import com.symetia.ceibaii.utils.InputMethodManagerUtils;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.utils.ToastUtils;
import com.symetia.netdevice.STNetDeviceCallback;
import com.symetia.netdevice.devtype.STNetDevMsgType;
import com.symetia.netdevice.devtype.STNetDevSMSType;
import com.symetia.rmmapdemo.utils.StringUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements STNetDeviceCallback so that loadBalanceToLogin can register it and wait for the
 * device's online registration message.
 */
public class SendTextWindow extends PopupWindow implements STNetDeviceCallback {
    private static final String TAG = SendTextWindow.class.getSimpleName();

    /**
     * Root of the inflated layout; it is both the popup's content and the anchor passed to
     * showAtLocation.
     */
    private View mIssuedDealView;

    private ImageView mSelectImageView;
    private ImageView mSendTextImageView;
    private EditText mMessageEditText;
    private ListView mMessageListView;
    /**
     * The adapter is built on this same list object, so removing or adding entries and then
     * calling notifyDataSetChanged is enough to refresh the rows.
     */
    private List<String> mMessageList;
    private CommonAdapter<String> mMessageAdapter;
    /**
     * The one swipe row currently open, tracked so that opening or binding another row closes it
     * first.
     */
    private DragView mDragViewOpened;

    /**
     * Every use calls get() and several casts it to Activity or AppCompatActivity, so the caller
     * must pass an AppCompatActivity that outlives the window.
     */
    private final WeakReference<Context> contextWeakReference;

    /**
     * True in typing mode and false in template-list mode; the keyboard-hide callback and the send
     * button both branch on it.
     */
    private boolean isKeyBoard = true;
    /**
     * Keyboard height in pixels from the last show event; the template list is given this height
     * so it fills the space the keyboard used.
     */
    private int sKeyBoardHeight;

    private final ConnectedCarInfoEntity mCarInfoEntity;

    private Disposable mDisposable;
    private final FragmentProgressBarDialog sendProgressBarDialog = FragmentProgressBarDialog.getInstance();
    private final BalanceServer balanceServer = SharedPreferencesUtil.getInstance().getBalanceServer();

    /**
     * Timer that fails the send if the device never reports NMSG_REG_ONLINE within 60 seconds.
     */
    private Disposable mConnectMsgServerTimeoutDisposable;

    private final Gson gson = new Gson();

    /**
     * Last trimmed text, kept in a field because sendSMSToDevice reads it after the asynchronous
     * login has finished.
     */
    private String msg;

    public SendTextWindow(Context context, ConnectedCarInfoEntity carInfoEntity) {
        this.contextWeakReference = new WeakReference<>(context);

        mCarInfoEntity = carInfoEntity;

        // init reads the stored templates before initViews and setMessageAdapter, because the
        // adapter is built on mMessageList.
        init();
    }

    private void initViews(){

        LayoutInflater inflater = (LayoutInflater) this.contextWeakReference.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mIssuedDealView = inflater.inflate(R.layout.activity_issoued_message, null);
        RelativeLayout layout = mIssuedDealView.findViewById(R.id.issoued_bkg);
        // The popup is already showing when this background is tapped, so showPopupWindow takes
        // its else branch and closes the keyboard and the popup.
        layout.setOnClickListener(view -> showPopupWindow());

        mMessageEditText = mIssuedDealView.findViewById(R.id.et_issoued_message);
        mMessageListView = mIssuedDealView.findViewById(R.id.listview_message);

        mSendTextImageView = mIssuedDealView.findViewById(R.id.issoued_send_text);
        mSendTextImageView.setOnClickListener(view -> {
            // Typing mode sends the text; list mode closes the keyboard and opens TextEditWindow
            // sized by the last known keyboard height.
            if (Boolean.TRUE.equals(isKeyBoard)){
                sendMsg();
            }else {
                InputMethodManagerUtils.closeInputMethod(contextWeakReference.get(), mMessageEditText);
                TextEditWindow textEditWindow = new TextEditWindow(contextWeakReference.get(), sKeyBoardHeight);
                textEditWindow.showWindow();
                // TextEditWindow appends at most one entry to the stored list, so when the stored
                // list is longer only its last element is copied in; for example 3 entries in
                // memory and 4 stored adds stored item 3.
                textEditWindow.setOnDismissListener(() -> {
                    List<String> list = SharedPreferencesUtil.getInstance().getMessageList();
                    if (list.size() > mMessageList.size()){
                        String msg = list.get(list.size() - 1);
                        mMessageList.add(msg);
                        mMessageAdapter.notifyDataSetChanged();
                    }
                });
            }
        });

        mSelectImageView = mIssuedDealView.findViewById(R.id.iv_selectmessage);
        mSelectImageView.setOnClickListener(view -> {
            // The list is visible only in list mode, so this button toggles back to typing, or
            // away from it.
            if (mMessageListView.getVisibility() == View.VISIBLE){
                showKeyBoard();
            }else {
                hideKeyBoard();
            }
        });

        // Opens the keyboard at once so the popup starts in typing mode.
        InputMethodManagerUtils.openInputMethod(contextWeakReference.get(), mMessageEditText);

        WindowManager manager = ((Activity) this.contextWeakReference.get()).getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;

        setContentView(mIssuedDealView);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        setOutsideTouchable(true);
        // A non-null background drawable is what lets PopupWindow react to outside touches and
        // dismiss.
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.deviceInfoPopWindow);
        setFocusable(true);
        // Resizes the popup to sit above the keyboard instead of being covered by it.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void init(){
        mMessageList = SharedPreferencesUtil.getInstance().getMessageList();
        // Falls back to an empty list so the adapter and the size comparison in the dismiss
        // listener always have a list.
        if (mMessageList == null){
            mMessageList = new ArrayList<>();
        }

        SoftKeyBoardListener.setListener((AppCompatActivity) contextWeakReference.get(), new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                // Saves only positive heights, persisting them so a later window can size the list
                // before any keyboard event has been seen.
                if (height > 0){
                    sKeyBoardHeight = height;
                    SharedPreferencesUtil.getInstance().setKeyBoardHeight(sKeyBoardHeight);
                }
                // Showing the keyboard always hides the template list, so the two never share the
                // space.
                mMessageListView.setVisibility(View.GONE);
            }

            @Override
            public void keyBoardHide(int height){
                // In typing mode a hide means the user closed the keyboard, so the popup goes; in
                // list mode the hide came from hideKeyBoard and the list takes the keyboard's
                // place.
                if (Boolean.TRUE.equals(isKeyBoard)){
                    dismiss();
                }else {
                    mMessageListView.setVisibility(View.VISIBLE);
                }
            }
        });

        initViews();
        setMessageAdapter();
    }

    /**
     * Switches to typing mode; the list is hidden by keyBoardShow once the keyboard actually
     * appears.
     */
    private void showKeyBoard(){
        isKeyBoard = true;
        InputMethodManagerUtils.openInputMethod(contextWeakReference.get(), mMessageEditText);
        mSendTextImageView.setImageResource(R.drawable.message_send);
        mSelectImageView.setImageResource(R.drawable.message_template);
        mMessageEditText.setVisibility(View.VISIBLE);
    }

    private void hideKeyBoard(){
        // The flag must be false before the input method closes, otherwise keyBoardHide would
        // dismiss the popup instead of showing the list.
        isKeyBoard = false;
        setListViewHeight();
        InputMethodManagerUtils.closeInputMethod(contextWeakReference.get(), mMessageEditText);
        mSendTextImageView.setImageResource(R.drawable.message_add);
        mSelectImageView.setImageResource(R.drawable.message_back);
        mMessageEditText.setVisibility(View.INVISIBLE);
    }

    private void setListViewHeight(){
        ViewGroup.LayoutParams layoutParams = mMessageListView.getLayoutParams();
        WindowManager manager = ((AppCompatActivity) contextWeakReference.get()).getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        layoutParams.width = outMetrics.widthPixels;
        // If no show event was seen in this window, the persisted height from an earlier session
        // is used.
        if (sKeyBoardHeight == 0){
            sKeyBoardHeight = SharedPreferencesUtil.getInstance().getKeyBoardHeight();
        }
        layoutParams.height = sKeyBoardHeight;
        mMessageListView.setLayoutParams(layoutParams);
    }

    private void setMessageAdapter(){
        mMessageAdapter = new CommonAdapter<String>(contextWeakReference.get(), mMessageList, R.layout.text_list_item) {
            @Override
            public void convert(ViewHolder holder, String s, int position) {
                View view = holder.getConvertView();
                TextView message = view.findViewById(R.id.text_item_tv);
                message.setText(s);
                Button delete = view.findViewById(R.id.text_btn_delete);
                // Posted so the text's height is read after layout, letting the delete button
                // match the row's measured height.
                message.post(() -> {
                    int messageHeight = message.getMeasuredHeight();
                    delete.setHeight(messageHeight);
                });
                DragView dragView = view.findViewById(R.id.text_drag_view);

                // Rows are recycled, so binding a different drag view closes any row left open.
                if (Objects.nonNull(mDragViewOpened) && mDragViewOpened != dragView){
                    mDragViewOpened.closeAnim();
                }

                dragView.setOnDragStateListener(new DragView.DragStateListener() {
                    @Override
                    public void onOpened(DragView dragView) {
                        if (Objects.nonNull(mDragViewOpened) && mDragViewOpened != dragView){
                            mDragViewOpened.closeAnim();
                        }
                        mDragViewOpened = dragView;
                    }

                    @Override
                    public void onClosed(DragView dragView) {
                        //Do nothing
                    }

                    @Override
                    public void onForegroundViewClick(DragView dragView, View view) {
                        showKeyBoard();
                        // Uses the position captured when the row was bound to copy that template
                        // into the editor.
                        mMessageEditText.setText(mMessageList.get(position));
                    }

                    @Override
                    public void onBackgroundViewClick(DragView dragView, View view) {
                        // Removes the template, persists the shortened list, then refreshes the
                        // rows.
                        mMessageList.remove(position);
                        SharedPreferencesUtil.getInstance().putMessageList(mMessageList);
                        mMessageAdapter.notifyDataSetChanged();
                    }
                });
            }
        };

        mMessageListView.setAdapter(mMessageAdapter);
    }

    /**
     * Toggles: shows at the bottom when hidden, otherwise closes the keyboard and dismisses.
     */
    public void showPopupWindow(){
        if (!this.isShowing()) {
            this.showAtLocation(this.mIssuedDealView, Gravity.BOTTOM, 0, 0);
        } else {
            InputMethodManagerUtils.closeInputMethod(contextWeakReference.get(), mMessageEditText);
            this.dismiss();
        }
    }

    private void sendMsg(){
        msg = mMessageEditText.getText().toString().trim();
        // Empty or whitespace-only text is rejected with a toast before any network work.
        if (StringUtil.INSTANCE.isEmpty(msg)) {
            ToastUtils.getInstance().showToast(contextWeakReference.get(), contextWeakReference.get().getString(R.string.message_add_input_content));
            return;
        }
        // An olState of 0 blocks sending and names the vehicle in the toast.
        if (mCarInfoEntity.getOlState() == 0) {
            ToastUtils.getInstance().showToast(contextWeakReference.get(), mCarInfoEntity.getName() + " " +
                    contextWeakReference.get().getResources().getString(R.string.playback_tip_offline));
            return;
        }

        sendProgressBarDialog.show(((AppCompatActivity) contextWeakReference.get()).getSupportFragmentManager(), TAG);
        // The progress dialog is already shown here, so both branches own dismissing it.
        if (ServerVersionUtil.INSTANCE.isCb3Server()) {
            sendTextOfCb3(msg, sendProgressBarDialog);
        } else {
            loginAndSendTextOfCb2();
        }
    }


    private void sendTextOfCb3(String text, FragmentProgressBarDialog progressBarDialog) {
        // The callback dismisses the dialog and then schedules the toast with
        // subscribeOn(mainThread), so the toast runs on the main thread whatever thread delivered
        // the response.
        ServerUtils.getInstance().sendText(mCarInfoEntity.getVehicleId(), text, httpMsg -> {
            progressBarDialog.dismiss();
            boolean isSuccess = isSendSuccess(httpMsg);

            LogUtils.INSTANCE.d(TAG, "thread name: " + Thread.currentThread().getName());
            Observable.fromCallable(() -> {
                ToastUtils.getInstance().showToast(contextWeakReference.get(),
                        contextWeakReference.get().getResources().getString(isSuccess ? R.string.map_send_success : R.string.map_send_fail));
                return 0;
            }).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
        });
    }

    /**
     * A what of 1 is failure; otherwise the body must be JSON with code 200, so {"code":200} is
     * true while {"code":500}, a missing code or unparsable text is false.
     */
    private boolean isSendSuccess(HttpMsg msg) {
        if (msg.getWhat() == 1) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(msg.getMsg());
            if (!jsonObject.has("code")) {
                return false;
            }
            return 200 == jsonObject.getInt("code");
        } catch (JSONException e) {
            LogUtils.INSTANCE.e(TAG, "isSuccess = " + Objects.requireNonNull(e.getLocalizedMessage()));
        }
        return false;
    }

    /**
     * Cancels any pending login, runs loginDevice on the io scheduler and handles the result on
     * the main thread; only result 0 goes on to sendSMSToDevice, and a thrown error is only
     * logged.
     */
    private void loginAndSendTextOfCb2() {
        disposeDisposable(mDisposable);
        mDisposable = Observable.fromCallable(() -> LoginBizImpl.getInstance().loginDevice(mCarInfoEntity.getId(), mCarInfoEntity, null))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultCode -> {
                    if (0 != resultCode) {
                        sendProgressBarDialog.dismiss();
                        ToastUtils.getInstance().showToast(contextWeakReference.get(), contextWeakReference.get().getString(R.string.preview_connect_device_fail));
                        return;
                    }

                    sendSMSToDevice();
                }, throwable -> LogUtils.INSTANCE.e("sendMsg", "sendMsg = " + throwable.getLocalizedMessage()));
    }

    /**
     * Registers for device messages before the request so an online message arriving early is not
     * missed, then asks the balance server for the device's addresses under the "DEVICE_VOD" type.
     */
    private void loadBalanceToLogin() {
        SdkMsgUtils.INSTANCE.registerDevMsgCallback(this);

        ServerUtils.getInstance().loadBalance(balanceServer.gtBalance.baseUrl(), mCarInfoEntity.getId(), "DEVICE_VOD", httpMsg -> {
            if (1 == httpMsg.getWhat()) {
                sendProgressBarDialog.dismiss();
                return;
            }

            String json = httpMsg.getMsg();
            LoadBalance loadBalance = LoadBalance.parse(gson, json);
            if (loadBalance == null) {
                sendProgressBarDialog.dismiss();
                return;
            }

            // An empty gtip keeps the vehicle's existing transmit IP; the port and message server
            // fields are always replaced before logging in again.
            String transmitIp = StringUtil.INSTANCE.isEmpty(loadBalance.getData().getGtip()) ? mCarInfoEntity.getTransmitIp() : loadBalance.getData().getGtip();
            mCarInfoEntity.setTransmitIp(transmitIp);
            mCarInfoEntity.setTransmitPort(loadBalance.getData().getGtport());
            mCarInfoEntity.setMsgIp(loadBalance.getData().getMsgip());
            mCarInfoEntity.setMsgPort(loadBalance.getData().getMsgport());

            loginAndSendTextOfCb2();
        });
    }

    /**
     * Sends msg through the shared device SDK on the io scheduler and shows the outcome on the
     * main thread.
     */
    private void sendSMSToDevice(){
        Observable.fromCallable(() -> IBaseBiz.mNetDevice.sendSMSToDevice(1, STNetDevSMSType.STNetSMSType.SMS_NOTICE, STNetDevSMSType.STNetSMSFlagType.SMS_FLAG_TTS, msg, 60))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    int resultCode = result.getError();
                    sendProgressBarDialog.dismiss();
                    // Error codes 0 and 5 are both reported as success; any other code shows the
                    // failure toast.
                    boolean isSuccess = 0 == resultCode || 5 == resultCode;
                    ToastUtils.getInstance().showToast(contextWeakReference.get(), contextWeakReference.get().getResources().getString(isSuccess ? R.string.map_send_success : R.string.map_send_fail));
                }, throwable -> LogUtils.INSTANCE.e("sendMsg", "sendMsg = " + throwable.getLocalizedMessage()));
    }

    @Override
    public void deviceMsgCallback(STNetDevMsgType stNetDevMsgType, byte[] msg, int what, int remoteSessionId) {
        LogUtils.INSTANCE.d(TAG, "deviceMsgCallback stNetDevMsgType == " + stNetDevMsgType);
        if (!balanceServer.gtBalance.isNewBalance()) {
            return;
        }

        if (stNetDevMsgType == STNetDevMsgType.NMSG_REG_ONLINE) {
            SdkMsgUtils.INSTANCE.unregisterDevMsgCallback(this);
            disposeDisposable(mConnectMsgServerTimeoutDisposable);

            sendSMSToDevice();
        }
    }

    /**
     * Restarts a 60,000 ms timer on the main thread; when it fires it dismisses the dialog, shows
     * a failure toast and unregisters the device callback.
     */
    private void dealConnectMsgServerTimeout() {
        disposeDisposable(mConnectMsgServerTimeoutDisposable);
        mConnectMsgServerTimeoutDisposable = Observable.timer(1000 * 60, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    sendProgressBarDialog.dismiss();
                    ToastUtils.getInstance().showToast(contextWeakReference.get(), contextWeakReference.get().getString(R.string.map_send_fail));
                    SdkMsgUtils.INSTANCE.unregisterDevMsgCallback(this);

                    disposeDisposable(mConnectMsgServerTimeoutDisposable);
                });
    }

    /**
     * Null-safe and idempotent, so it can be called on a disposable that was never created or has
     * already finished.
     */
    private void disposeDisposable(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
