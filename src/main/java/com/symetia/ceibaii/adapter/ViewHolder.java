/*
 * A generic row holder that inflates a layout once and stores itself as that view's tag. Child
 * views are cached by id in a SparseArray, so each findViewById happens only on the first lookup.
 * The setters return this so calls can be chained.
 */
package com.symetia.ceibaii.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {

  private final SparseArray<View> mViews; // 存放控件的 SparseArray
  private final int mPosition; // 记录当前Item的Index

  private final View mConvertView;

  private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {

    // The position is recorded only when the holder is created.
    this.mPosition = position;
    this.mViews = new SparseArray<>();

    mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);

    mConvertView.setTag(this);
  }

  public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {

    if (convertView == null) {
      return new ViewHolder(context, parent, layoutId, position);
    }
    // A reused holder is returned as is, so getPosition keeps its creation position; convertView
    // must carry a ViewHolder tag set by this class.
    return (ViewHolder) convertView.getTag();
  }

  public View getConvertView() {

    return mConvertView;
  }

  private <T extends View> T getView(int viewId) {

    View view = this.mViews.get(viewId);
    if (view == null) {
      view = this.mConvertView.findViewById(viewId);
      this.mViews.put(viewId, view);
    }

    // The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
    // where the result is assigned.
    return (T) view;
  }

  public ViewHolder setText(int viewId, String text) {

    TextView tv = getView(viewId);
    tv.setText(text);
    return this;
  }

  public ViewHolder setImageResource(int viewId, int resId) {

    ImageView view = getView(viewId);
    view.setImageResource(resId);
    return this;
  }

  public ViewHolder setImageBitmap(int viewId, Bitmap bitmap) {

    ImageView view = getView(viewId);
    view.setImageBitmap(bitmap);
    return this;
  }

  /**
   * @return Position
   */
  public int getPosition() {
    return mPosition;
  }

}
