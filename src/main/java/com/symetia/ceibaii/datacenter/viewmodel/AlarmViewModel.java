/*
 * Exposes alarm queries and alarm handling to the UI through two LiveData fields. The three search
 * methods hand their arguments to the ServerUtils singleton, which reports each HttpMsg result
 * through a callback that posts it into mSearchAlarmListLiveData, so all searches share one
 * observer stream. dealAlarm instead runs the INetBiz call on an RxJava IO thread and posts its
 * Integer result to mDealAlarmLiveData. Its subscription is held in a CompositeDisposable that
 * onCleared empties.
 */
package com.symetia.ceibaii.datacenter.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.symetia.ceibaii.biz.INetBiz;
import com.symetia.ceibaii.biz.NetBizImpl;
import com.symetia.ceibaii.entity.HttpMsg;
import com.symetia.ceibaii.network.ServerUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class AlarmViewModel extends ViewModel {
    private static final String TAG = AlarmViewModel.class.getSimpleName();
    private final ServerUtils mServerUtils = ServerUtils.getInstance();
    private final INetBiz mNetBiz = NetBizImpl.getInstance();

    /**
     * Shared by every search method, so an observer cannot tell which query produced a given
     * result, and back-to-back posts before the main thread runs deliver only the latest value.
     */
    public final MutableLiveData<HttpMsg> mSearchAlarmListLiveData = new MutableLiveData<>();
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public final MutableLiveData<Integer> mDealAlarmLiveData = new MutableLiveData<>();

    @Override
    protected void onCleared() {
        super.onCleared();
        // Disposes any pending dealAlarm subscription so its result is not posted after the
        // ViewModel is gone.
        mCompositeDisposable.clear();
    }

    public void searchRealTimeAlarmBySeg(String startTime, String endTime, String dealType, List<Integer> alarmTypes, int skip) {
        // The callback may run on any thread ServerUtils chooses, and postValue hands the value to
        // observers on the main thread.
        mServerUtils.searchRealTimeAlarmBySeg(startTime, endTime, dealType, alarmTypes, skip, mSearchAlarmListLiveData::postValue);
    }

    public void searchRealTimeAlarm(String dealType) {
        // Passes a fixed 259200L as the first argument, so callers choose only the deal type.
        mServerUtils.searchRealTimeAlarm(259200L, dealType, mSearchAlarmListLiveData::postValue);
    }

    public void dealAlarm(String dealType, Object[] alarmIds, int[] alarmTypes, Object[] deviceIds) {
        // fromCallable defers the blocking network call until subscription, and subscribeOn moves
        // it to the IO pool so the main thread never waits on it.
        Disposable disposable = Observable.fromCallable(() -> mNetBiz.dealAlarm(dealType, alarmIds, alarmTypes, deviceIds))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mDealAlarmLiveData::postValue);
        mCompositeDisposable.add(disposable);
    }

    /**
     * dealType is an int here, unlike the String in the other searches, yet results land in the
     * same LiveData.
     */
    public void searchAlarmByOffSetDetail(String startTime, String endTime, int dealType, List<Integer> alarmTypes, int skip) {
        mServerUtils.searchAlarmByOffSetDetail(startTime, endTime, dealType, alarmTypes, skip, mSearchAlarmListLiveData::postValue);
    }
}
