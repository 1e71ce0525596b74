/*
 * Pages a fixed list of ImageViews in a ViewPager. The view for a position is added when the page
 * is instantiated and removed when it is destroyed. Each ImageView serves as its own page key,
 * since isViewFromObject compares by identity.
 */
package com.symetia.ceibaii.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.symetia.ceibaii.utils.LogUtils;

import java.util.List;

public class SlipViewPageAdapter extends PagerAdapter {

  private final List<ImageView> mImageViews;

  public SlipViewPageAdapter(List<ImageView> imageViewList) {
    this.mImageViews = imageViewList;
  }

  @Override
  public int getCount() {
    return mImageViews.size();
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  @Override
  public void destroyItem(View container, int position, Object object) {//销毁Item
    ((ViewPager) container).removeView(mImageViews.get(position % mImageViews.size()));
  }

  @Override
  public Object instantiateItem(View container, int position) {//实例化Item
    // Because getCount equals the list size, the modulo leaves positions unchanged. If addView
    // throws, for example because the view still has a parent, the error is only logged.
    try {
      ((ViewPager) container).addView(mImageViews.get(position % mImageViews.size()), 0);
    } catch (Exception e) {
      LogUtils.INSTANCE.e("Exception", "Exception is " + e.getMessage());
    }

    // The same ImageView is returned even when adding it failed.
    return mImageViews.get(position % mImageViews.size());

  }

  @Override
  public void setPrimaryItem(ViewGroup container, int position, Object object) {
    super.setPrimaryItem(container, position, object);
    LogUtils.INSTANCE.d("setPrimaryItem");

  }
}
