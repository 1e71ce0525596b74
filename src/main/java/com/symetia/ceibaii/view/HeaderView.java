/*
 * Compound title bar that inflates view_header into itself and sets its centred title, left and
 * right icons and background colour from XML attributes. Public setters let callers change these
 * at runtime. Every constructor finishes in initViews.
 */
package com.symetia.ceibaii.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symetia.ceibaii.R;

public class HeaderView extends RelativeLayout {

  public RelativeLayout mHeaderView;
  public ImageView mLeftImageView;
  public TextView mTitleText;
  public ImageView mRightImageView;
  
  public HeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr);
    initViews(attrs);
  }
  
  public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews(attrs);
  }
  
  public HeaderView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(attrs);
  }
  
  public HeaderView(Context context) {
    super(context);
    initViews(null);
  }
  
  /**
   * Inflating with this view as parent attaches the layout's views under this RelativeLayout. With
   * a null AttributeSet, as in the one-argument constructor, every value falls back to its
   * default.
   */
  private void initViews(AttributeSet attrs) {
    TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.HeaderView, 0, 0);
    View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_header, this);
    mHeaderView = (RelativeLayout) rootView.findViewById(R.id.header_view);
    mLeftImageView = (ImageView) rootView.findViewById(R.id.header_left_iv);
    mTitleText = (TextView) rootView.findViewById(R.id.header_center_title);
    mRightImageView = (ImageView) rootView.findViewById(R.id.header_right_iv);
    // Attribute indices within R.styleable.HeaderView
    String centerTitle = array.getString(0);
    // A missing drawable attribute yields null, which leaves that icon without an image.
    Drawable leftImg = array.getDrawable(2);
    Drawable rightImg = array.getDrawable(4);
    // Defaults: black background, white title, and both icons visible.
    int defColor = Color.BLACK;
    int headerColor = array.getColor(1, defColor);
    boolean leftIconVisibility = array.getBoolean(3, true);
    boolean rightIconVisibility = array.getBoolean(5, true);
    int titleColor = array.getColor(6, Color.WHITE);
    mTitleText.setText(centerTitle);
    mTitleText.setTextColor(titleColor);
    mLeftImageView.setImageDrawable(leftImg);
    // A false flag makes the icon INVISIBLE, not GONE, so it still takes up its space and the
    // title position stays the same.
    mLeftImageView.setVisibility(leftIconVisibility ? View.VISIBLE : View.INVISIBLE);
    mRightImageView.setImageDrawable(rightImg);
    mRightImageView.setVisibility(rightIconVisibility ? View.VISIBLE : View.INVISIBLE);
    mHeaderView.setBackgroundColor(headerColor);
    // Recycled only after all reads, since the array must not be used after this call.
    array.recycle();
  }
  
  public void setHeaderColor(int headerColor) {
    mHeaderView.setBackgroundColor(headerColor);
  }
  
  public void setHeaderTitle(String title) {
    mTitleText.setText(title);
  }
  
  /**
   * Expects a View visibility constant such as View.GONE.
   */
  public void setRightImageViewVisibility(int visibility) {
    mRightImageView.setVisibility(visibility);
  }
  
  public void setLeftImageView(int res) {
    mLeftImageView.setImageResource(res);
  }
}
