/*
 * Runs INetBiz network calls on a new background thread each time, using RxJava. The calls cover
 * one-shot and live GPS subscriptions for vehicle tree nodes, and starting or stopping alarm and
 * online-status pushes. Each operation has its own Disposable field: a new call first disposes the
 * previous run, then adds the new one to a shared CompositeDisposable. onCleared clears that
 * composite, so pending work stops with the ViewModel. The values the calls return are discarded.
 */
package com.symetia.ceibaii.tab.viewmodel;

import androidx.lifecycle.ViewModel;

import com.symetia.ceibaii.biz.INetBiz;
import com.symetia.ceibaii.biz.NetBizImpl;
import com.symetia.treeview.entity.Node;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class TabViewModel extends ViewModel {

    private final static String TAG = TabViewModel.class.getSimpleName();
    /**
     * Shared NetBizImpl singleton; every network call in this class goes through it.
     */
    private final INetBiz mNetBiz = NetBizImpl.getInstance();

    private Disposable subscribeLastGpsDisposable;
    private Disposable dynamicGpsSubDisposable;
    private Disposable stopPushAlarmDisposable;
    private Disposable stopRecvAlarmDisposable;
    private Disposable stopRecvDevOnlineDisposable;
    private Disposable startRecvAlarmDisposable;
    private Disposable startRecvDevOnlineDisposable;
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * Null-safe and repeatable, so it can run before the first subscription while the field is
     * still null.
     */
    private void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * 根据tree订阅一次gps
     */
    public void subscribeLastGps(List<Node> dataList) {
        List<String> idList = new ArrayList<>();
        // Only nodes whose group id is -1 are kept; for nodes with group ids -1, 3, -1, just the
        // first and third ids are requested.
        for (Node node : dataList) {

            if (node.getGroupId() != -1) {
                continue;
            }

            idList.add(node.getId());

        }
        // Cancels an earlier request still waiting in its timer, so rapid repeated calls send only
        // the latest list.
        dispose(subscribeLastGpsDisposable);
        // The 100 ms timer delays the getLastGPS call; idList is captured by the lambda and turned
        // into an array only when the call runs.
        subscribeLastGpsDisposable = Observable.timer(100, TimeUnit.MILLISECONDS)
                .flatMap(cnt -> Observable.fromCallable(() -> mNetBiz.getLastGPS(idList.toArray())))
                .subscribeOn(Schedulers.newThread())
                .subscribe();
        // Earlier Disposables replaced in this field stay in the composite until onCleared clears
        // it.
        mCompositeDisposable.add(subscribeLastGpsDisposable);
    }

    /**
     * 订阅tree中的车辆
     */
    private void dynamicGpsSub(Object[] obj) {
        dispose(dynamicGpsSubDisposable);
        // obj is passed unchanged to dynamicGpsSub; observeOn only moves the completion signal
        // back to the main thread.
        dynamicGpsSubDisposable = Observable.fromCallable(() -> mNetBiz.dynamicGpsSub(obj))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
        mCompositeDisposable.add(dynamicGpsSubDisposable);
    }

    /**
     * 停止当前设备的报警推报
     */
    public void stopPushAlarm(String key) {
        // Any earlier stop request that is still running is disposed before the new one starts.
        dispose(stopPushAlarmDisposable);
        stopPushAlarmDisposable = Observable.fromCallable(() -> mNetBiz.stopPushAlarm(key))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
        mCompositeDisposable.add(stopPushAlarmDisposable);
    }

    /**
     * 停止上下线报警推报
     */
    public void stopRecvDevOnline() {
        dispose(stopRecvDevOnlineDisposable);
        stopRecvDevOnlineDisposable = Observable.fromCallable(mNetBiz::stopRecvDevOnline)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
        mCompositeDisposable.add(stopRecvDevOnlineDisposable);
    }

    /**
     * 开始接收报警
     */
    public void startRecvAlarm() {
        dispose(startRecvAlarmDisposable);
        startRecvAlarmDisposable = Observable.fromCallable(mNetBiz::startRecvAlarm)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
        mCompositeDisposable.add(startRecvAlarmDisposable);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // clear disposes every added Disposable but leaves the composite usable, unlike dispose.
        mCompositeDisposable.clear();
    }

    /**
     * 停止接收报警
     */
    public void stopRecvAlarm() {
        dispose(stopRecvAlarmDisposable);
        stopRecvAlarmDisposable = Observable.fromCallable(mNetBiz::stopRecvAlarm)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
        mCompositeDisposable.add(stopRecvAlarmDisposable);
    }

    /**
     * 开始接收上下线报警
     */
    public void startRecvDevOnline() {
        dispose(startRecvDevOnlineDisposable);
        startRecvDevOnlineDisposable = Observable.fromCallable(mNetBiz::startRecvDevOnline)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
        mCompositeDisposable.add(startRecvDevOnlineDisposable);
    }

    public void subscribeGps(List<Node> dataList, Set<String> carList) {
        // Shares dynamicGpsSubDisposable with dynamicGpsSub, so either method cancels a pending
        // call made by the other.
        dispose(dynamicGpsSubDisposable);
        dynamicGpsSubDisposable = Observable.fromCallable(() -> {
            // The filtering runs inside the callable, on the background thread, not on the
            // caller's thread.
            List<String> infoList = getLastSubscribedGpsData(dataList, carList);
            if (infoList.isEmpty()) {
                // Skips the network call when no selected id is in the tree; a non-null value is
                // returned because fromCallable treats null as an error.
                return 0;
            }
            return mNetBiz.dynamicGpsSub(infoList.toArray());
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
        mCompositeDisposable.add(dynamicGpsSubDisposable);
    }

    /**
     * Keeps each selected id that matches a node id, in the set's iteration order, and adds an id
     * twice if two nodes share it; selector {"a","b"} against tree ids "b","c" gives ["b"].
     */
    private List<String> getLastSubscribedGpsData(List<Node> orgTree, Set<String> carListSelector) {
        List<String> infoList = new ArrayList<>();

        for (String selectItem : carListSelector) {
            for (Node node : orgTree) {
                if (!selectItem.equals(node.getId())) {
                    continue;
                }
                infoList.add(selectItem);
            }
        }
        return infoList;
    }
}
