/*
 * Connects the settings screen to stored preferences and to a network call that starts alarm push.
 * The three setters write straight through to the SharedPreferencesUtil singleton on the caller's
 * thread. startAlarmPush runs off the main thread, and its subscription is held until the
 * ViewModel is cleared.
 */
package com.symetia.ceibaii.setting.viewmodel;

import androidx.lifecycle.ViewModel;

import com.symetia.ceibaii.biz.INetBiz;
import com.symetia.ceibaii.biz.NetBizImpl;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Describe :设置ViewModel
 */
public class SettingViewModel extends ViewModel {
    private static final String TAG = SettingViewModel.class.getSimpleName();
    private final INetBiz mNetBiz = NetBizImpl.getInstance();
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Runs startPushAlarm on a fresh thread and logs the returned integer on the main thread; the
     * subscription is kept so onCleared can dispose it while still pending.
     */
    public void startAlarmPush(String str) {
        Disposable disposable = Observable.fromCallable(() -> mNetBiz.startPushAlarm(str))
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> LogUtils.INSTANCE.d(TAG, "result is " + integer));
        compositeDisposable.add(disposable);
    }

    public void setSpeedUnit(String result) {
        SharedPreferencesUtil.getInstance().setSpeedUnit(result);
    }

    public void setBackAutoPlayTime(int time) {
        SharedPreferencesUtil.getInstance().setBackAutoPlayTime(time);
    }

    public void setPreviewCloseVideoTime(int time) {
        SharedPreferencesUtil.getInstance().setPreviewCloseVideoTime(time);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // clear disposes every pending push request, so no result callback runs after the
        // ViewModel is gone.
        compositeDisposable.clear();
    }
}
