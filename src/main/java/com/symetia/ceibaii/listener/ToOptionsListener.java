/*
 * Callback that receives an item number when options are requested.
 */
package com.symetia.ceibaii.listener;

/**
 * 跳转菜单界面
 */
public interface ToOptionsListener {
    void toOptions(final int item);
}
