/*
 * Contract for a component that is initialised with the running Application instance.
 */
package com.symetia.rmmapdemo.api;

import android.app.Application;

public interface IComponentApplication {
    void init(Application application);
}
