/*
 * Adapts a list of items for a list widget whose rows all share one layout. getView asks
 * ViewHolder.get for a row, passing the recycled view and position, then lets the subclass fill it
 * for that item. The list is held by reference, not copied, so setDatas swaps it wholesale.
 */
package com.symetia.ceibaii.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * A list adapter over one item layout: rows come from ViewHolder.get and are filled by convert.
 * Subclasses reach the context through mContext or weakReference.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected final Context mContext;

    protected final WeakReference<Context> weakReference;

    private List<T> mDatas;

    private final int mItemLayoutId;

    public CommonAdapter(Context context, List<T> datas, int itemLayoutId) {
        this.mContext = context;
        this.weakReference = new WeakReference<>(context);
        this.mDatas = datas;
        this.mItemLayoutId = itemLayoutId;
    }

    /**
     * Replaces the rows; the caller calls notifyDataSetChanged.
     */
    public void setDatas(List<T> datas) {
        this.mDatas = datas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the widget never asks getItem for a row of it.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order and change when rows are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is the recycled row or null; the holder returned decides which view is
        // reused.
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder holder, T item, int position);
}
