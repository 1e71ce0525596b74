/*
 * Binds FragmentGroupViewPager's ViewPager field from the inflated view and clears it on unbind.
 * The lookup throws when the view is missing or is not a ViewPager, and a second unbind throws
 * IllegalStateException.
 */
package com.symetia.ceibaii.video.base;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.symetia.ceibaii.R;

public class FragmentGroupViewPager_ViewBinding implements Unbinder {
  private FragmentGroupViewPager target;

  public FragmentGroupViewPager_ViewBinding(FragmentGroupViewPager target, View source) {
    this.target = target;

    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    FragmentGroupViewPager target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPager = null;
  }
}
