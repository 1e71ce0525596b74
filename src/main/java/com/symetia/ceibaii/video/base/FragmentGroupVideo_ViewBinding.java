/*
 * Binds FragmentGroupVideo's notice TextView from the inflated view and clears it again on unbind.
 * The lookup throws if the view is missing or has another type, and a second unbind throws
 * IllegalStateException.
 */
package com.symetia.ceibaii.video.base;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.symetia.ceibaii.R;

public class FragmentGroupVideo_ViewBinding implements Unbinder {
  private FragmentGroupVideo target;

  public FragmentGroupVideo_ViewBinding(FragmentGroupVideo target, View source) {
    this.target = target;

    target.mNotAnyThingTv = Utils.findRequiredViewAsType(source, R.id.tv_channel_not_anything, "field 'mNotAnyThingTv'", TextView.class);
  }

  @Override
  public void unbind() {
    FragmentGroupVideo target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNotAnyThingTv = null;
  }
}
