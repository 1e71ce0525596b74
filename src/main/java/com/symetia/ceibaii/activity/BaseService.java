/*
 * Ties a service's EventBus subscription to its lifetime. Subclasses only declare @Subscribe
 * methods and inherit registration and unregistration, so events reach them only while the service
 * exists.
 */
package com.symetia.ceibaii.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.symetia.ceibaii.eventbus.EventBusUtils;

/**
 * A service that receives EventBus events (its @Subscribe methods) from onCreate to onDestroy.
 * It offers no binder.
 */
public abstract class BaseService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered after super.onCreate, so the service is fully created before any event can
        // arrive.
        EventBusUtils.INSTANCE.registerEventBus(this);
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy; subclasses that override onDestroy must call super
        // or stay registered.
        EventBusUtils.INSTANCE.unRegisterEventBus(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
