/*
 * Shows two dialogs: a preview of a captured image with save and cancel buttons, and a voice
 * intercom window. The intercom flow runs on RxJava. popTalkWindow shows a progress dialog, then
 * logs in and opens talk on an IO thread. On the main thread, afterOpenTalk hides the progress
 * dialog and shows either the intercom dialog or a failure toast. Stopping goes through
 * closeTalkTask, which closes talk and then logs out. The single instance keeps one
 * progress-dialog field and one Disposable, so each new chain first disposes the previous one.
 */
package com.symetia.ceibaii.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.symetia.ceibaii.R;
import com.symetia.ceibaii.biz.IBaseBiz;
import com.symetia.ceibaii.biz.LoginBizImpl;
import com.symetia.ceibaii.dialog.FragmentProgressBarDialog;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.netdevice.devtype.STTalkVoiceSource;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MarkerUtils {

    /**
     * Eagerly created shared instance, so mPrepareDialog, mDisposable and the talk flag are shared
     * by every caller.
     */
    private static MarkerUtils instance = new MarkerUtils();
    private FragmentProgressBarDialog mPrepareDialog;
    /**
     * Holds the current login-and-talk or close-and-logout chain, so dispose can cancel it before
     * another starts.
     */
    private Disposable mDisposable;
    //是否开启语音对讲
    private boolean isOpenTalkSuccess = false;

    public static MarkerUtils getInstance() {
        return instance;
    }

    private final Gson gson = new Gson();

    //弹出抓拍图片弹窗
    public void popCaptureSaveWindow(final Context context, final String imgPath, final String hash_login_addr) {
        // The context must be an Activity because it is cast here for the inflater; any other
        // context throws ClassCastException.
        LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
        RelativeLayout rl = (RelativeLayout) layoutInflater.inflate(R.layout.map_capture_save_window, null);
        TextView capture_name = rl.findViewById(R.id.pop_save_capture_title);
        capture_name.setText(hash_login_addr);
        TextView capture_save = rl.findViewById(R.id.map_capture_save);
        TextView capture_save_cancle = rl.findViewById(R.id.map_save_capture_cancle);
        ImageView capture_image = rl.findViewById(R.id.pop_capture_image);

        // If the file is missing or cannot be decoded, bitmap is null and the image view keeps
        // what the layout defines.
        Bitmap bitmap = getLocalBitmap(imgPath);
        if (bitmap != null) {
            capture_image.setImageBitmap(bitmap);
        }


        final Dialog dialog = new Dialog(context, R.style.DialogStyle);
        dialog.setContentView(rl);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        DisplayMetrics d = new DisplayMetrics();
        Display display = dialogWindow.getWindowManager().getDefaultDisplay();
        display.getMetrics(d);
        int width = d.widthPixels;
        int height = d.heightPixels;
        // Target width is 90% of the display width, e.g. 1080 px gives (int)972.0 = 972.
        params.width = (int) (width * 0.9);
        // Both buttons close the dialog first and then pass the same path to
        // TextUtils.saveCaptureImage; only the flag differs, true for save and false for cancel.
        capture_save.setOnClickListener(v -> {
            dialog.cancel();
            TextUtils.saveCaptureImage(context, imgPath, true);
        });
        capture_save_cancle.setOnClickListener(v -> {
            dialog.cancel();
            TextUtils.saveCaptureImage(context, imgPath, false);
        });

        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    //弹出对讲弹窗
    public void popTalkWindow(Context context, ConnectedCarInfoEntity carInfoEntity, View v) {
        // The context must be an AppCompatActivity, both for this cast and for the support
        // FragmentManager the progress dialog is shown with.
        final AppCompatActivity activity = (AppCompatActivity) context;
        //准备弹窗
        mPrepareDialog = FragmentProgressBarDialog.getInstance();
        mPrepareDialog.show(activity.getSupportFragmentManager(), "");

        if (v != null) {
            // The passed view is re-enabled after 1000 ms through a Handler on the calling
            // thread's looper; this method does not disable it.
            new Handler().postDelayed(() -> v.setEnabled(true), 1000);
        }

        // Cancels any earlier talk or close chain so only one result reaches the shared dialog and
        // flag.
        dispose();
        mDisposable = Observable.fromCallable(() -> {
                    //登录设备
                    int errorCode = -1;
                    // CB3 servers log in through the server; otherwise the device is logged into
                    // directly, and the code stays -1 only if neither call returns.
                    if (ServerUtils.getInstance().isCb3Server()) {
                        errorCode = LoginBizImpl.getInstance().loginServerToCb3(carInfoEntity.getId(), carInfoEntity, null);
                    } else {
                        errorCode = LoginBizImpl.getInstance().loginDevice(carInfoEntity.getId(), carInfoEntity, null);
                    }
                    return errorCode;
                })
                //开启对讲
                .flatMap(
                        (Function<Integer, ObservableSource<Integer>>) errorCode -> Observable.fromCallable(() -> {
                            int _errorCode = -1;
                            if (ServerUtils.getInstance().isCb3Server()) {
                                // On CB3 servers talk opens with a channel-like 1L and the
                                // microphone as voice source; otherwise the one-argument form is
                                // used.
                                _errorCode = IBaseBiz.mNetDevice.openTalk(false, 1L, STTalkVoiceSource.VOICE_SOURCE_MIC);
                            } else {
                                _errorCode = IBaseBiz.mNetDevice.openTalk(false);
                            }
                            return _errorCode;
                        }))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(openTalkErrCode -> {
                    // Success and error both end here on the main thread; any exception in login
                    // or open talk becomes -1, which takes the failure branch.
                    afterOpenTalk(openTalkErrCode, activity);
                }, throwable -> afterOpenTalk(-1, activity));
    }

    /**
     * Only code 0 counts as success: it sets isOpenTalkSuccess and shows the intercom dialog, and
     * any other code shows the connect-failure toast.
     */
    private void afterOpenTalk(int openTalkErrCode, AppCompatActivity activity) {
        // Dismissed in both branches, so popTalkWindow must have shown it first.
        mPrepareDialog.dismiss();
        if (openTalkErrCode == 0) {
            isOpenTalkSuccess = true;
            View popWindow;
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            popWindow = layoutInflater.inflate(R.layout.pop_window_intercom, null);
            AlertDialog dialog;
            dialog = new AlertDialog.Builder(activity).setView(popWindow).create();
            // Back is consumed: with talk open it runs closeTalkTask, which dismisses this dialog
            // only after close and logout finish; otherwise the dialog just closes.
            dialog.setOnKeyListener((dialog1, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (!isOpenTalkSuccess) {
                        dialog.dismiss();
                    } else {
                        closeTalkTask(activity, dialog);
                    }
                    return true;
                }
                return false;
            });
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            Display d = activity.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
            // Dialog height is half the display height, e.g. 1920 px gives 960, applied with
            // setAttributes after show.
            p.height = (int) (d.getHeight() * 0.5);
            dialog.getWindow().setAttributes(p);
            Button bottomButton = popWindow.findViewById(R.id.btn_stop);
            bottomButton.setBottom(40);
            GifImageView iv = popWindow.findViewById(R.id.sound_imageview_gif);

            // If the recording GIF cannot be loaded, the error is logged and reported and the
            // dialog still shows, only without the animation.
            try {
                GifDrawable gifDrawable = new GifDrawable(activity.getResources(), com.symetia.ceibaii.R.drawable.sound_recording);
                iv.setImageDrawable(gifDrawable);
            } catch (IOException e) {
                LogUtils.INSTANCE.e("", e.getMessage());
                CrashReport.postCatchedException(e);
            }


            // The stop button behaves the same as Back.
            popWindow.findViewById(R.id.btn_stop).setOnClickListener(v1 -> {
                if (!isOpenTalkSuccess) {
                    dialog.dismiss();
                } else {
                    closeTalkTask(activity, dialog);
                }
            });

        } else {
            ToastUtils.getInstance().showToast(activity, activity.getResources().getString(R.string.talk_tip_connect_fail));
        }
    }

    //关闭对讲
    private void closeTalkTask(AppCompatActivity activity, AlertDialog dialog) {
        // Dismissing and then showing again puts the progress dialog up during close and logout;
        // both completion paths dismiss it along with the intercom dialog.
        mPrepareDialog.dismiss();
        mPrepareDialog.show(activity.getSupportFragmentManager(), "");
        dispose();
        // The closeTalk result is not inspected, so logout always follows on the IO thread.
        mDisposable = Observable.fromCallable(IBaseBiz.mNetDevice::closeTalk)
                .flatMap((Function<Integer, ObservableSource<Integer>>) closeTalkErrCode -> {
                    //取消登录
                    return Observable.fromCallable(() -> LoginBizImpl.getInstance().logout(null));
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(logoutErrCode -> {
                    dialog.dismiss();
                    mPrepareDialog.dismiss();
                }, throwable -> {
                    dialog.dismiss();
                    mPrepareDialog.dismiss();
                });

    }

    /**
     * Does nothing when no chain exists or the last one is already disposed.
     */
    private void dispose() {
        if (null != mDisposable && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    /**
     * Returns null when the path does not exist; decodeStream may also return null for data it
     * cannot decode.
     */
    private Bitmap getLocalBitmap(String path) {
        try {
            FileInputStream fis = new FileInputStream(path);
            return BitmapFactory.decodeStream(fis);  //把流转化为Bitmap图片
        } catch (FileNotFoundException e) {
            return null;
        }
    }

}
