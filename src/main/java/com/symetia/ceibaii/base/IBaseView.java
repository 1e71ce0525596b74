/*
 * Contract and shared helpers for the base activity and fragment: implementers supply the layout,
 * view setup, business start and two message-server callbacks, and inherit defaults for toasts,
 * event-bus registration and posting, dialog events and per-screen RxJava subscription tracking
 * keyed by the screen instance.
 */
package com.symetia.ceibaii.base;

import android.content.Context;

import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.eventbus.EventBusUtils;
import com.symetia.ceibaii.utils.ToastUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Map;
import java.util.WeakHashMap;

public interface IBaseView {

    /**
     * One container per activity or fragment (interface fields are static), so that disposeAll
     * clears only the subscriptions its own screen added.
     */
    Map<IBaseView, CompositeDisposable> compositeDisposables = new WeakHashMap<>();

    /**
     * Null is ignored; the screen's container is created on its first add, under the lock, because
     * subscriptions may be added from any thread.
     */
    default void addSubscription(Disposable disposable) {
        if (disposable == null) return;
        synchronized (compositeDisposables) {
            CompositeDisposable own = compositeDisposables.get(this);
            if (own == null) compositeDisposables.put(this, own = new CompositeDisposable());
            own.add(disposable);
        }
    }

    /**
     * Only the lookup is locked; clear, unlike dispose, leaves the container usable, so later
     * addSubscription calls still work.
     */
    default void disposeAll() {
        CompositeDisposable own;
        synchronized (compositeDisposables) {
            own = compositeDisposables.get(this);
        }
        if (own != null) own.clear();
    }

    /**
     * Null or already disposed values are ignored, so a field that was never assigned can be
     * passed.
     */
    default void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
    }


    default void showToast(Context context, String msg) {
        ToastUtils.getInstance().showToast(context, msg);
    }

    int bindLayout();

    void initViews();

    void doBusiness();

    default void registerEventBus() {
        EventBusUtils.INSTANCE.registerEventBus(this);
    }

    default void unRegisterEventBus() {
        EventBusUtils.INSTANCE.unRegisterEventBus(this);
    }

    default void eventBusPost(Object msg) {
        EventBusUtils.INSTANCE.eventBusPost(msg);
    }

    default void eventBusPostSticky(Object msg) {
        EventBusUtils.INSTANCE.eventBusPostSticky(msg);
    }

    /**
     * The dialog helpers only post events; the screen subscribed to them shows or hides the
     * dialog.
     */
    default void showMainDialog() {
        eventBusPost(new MsgEvent.ShowMainDialog());
    }

    default void hideMainDialog() {
        eventBusPost(new MsgEvent.HideMainDialog());
    }

    default void showVideoDialog() {
        eventBusPost(new MsgEvent.ShowVideoDialog());
    }

    default void hideVideoDialog() {
        eventBusPost(new MsgEvent.HideVideoDialog());
    }

    void dealConnectMsgServerSuccess();

    void dealConnectMsgServerTimeOut();

}
