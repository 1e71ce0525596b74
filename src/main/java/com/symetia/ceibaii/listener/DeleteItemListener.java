/*
 * Callback reporting which list position the user asked to delete.
 */
package com.symetia.ceibaii.listener;

@FunctionalInterface
public interface DeleteItemListener {
    /**
     * 删除
     * @param position
     */
    void onDeleteItem(int position);
}
