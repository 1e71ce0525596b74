/*
 * Attaches and detaches FragmentSingleViewPager's mSingleVideoVp. The constructor requires the
 * pager view to exist with the right type. unbind sets the field to null and throws if the
 * bindings have already been cleared.
 */
package com.symetia.ceibaii.video.base;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.symetia.ceibaii.R;

public class FragmentSingleViewPager_ViewBinding implements Unbinder {
  private FragmentSingleViewPager target;

  public FragmentSingleViewPager_ViewBinding(FragmentSingleViewPager target, View source) {
    this.target = target;

    target.mSingleVideoVp = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mSingleVideoVp'", ViewPager.class);
  }

  @Override
  public void unbind() {
    FragmentSingleViewPager target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSingleVideoVp = null;
  }
}
