/*
 * Connects the header's left image click to UserAgreementDetail.closeUserAgreement and removes
 * that listener in unbind, which may run only once. Unless another root is given, views are
 * searched from the window's decor view.
 */
package com.symetia.ceibaii.user_argreement;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.symetia.ceibaii.R;

public final class UserAgreementDetail_ViewBinding implements Unbinder {
  private UserAgreementDetail target;

  private View view34b4634e;

  public UserAgreementDetail_ViewBinding(UserAgreementDetail target) {
    this(target, target.getWindow().getDecorView());
  }

  public UserAgreementDetail_ViewBinding(final UserAgreementDetail target, View source) {
    this.target = target;

    View view;
    // Utils throws if header_left_iv is missing, naming the bound method in the message.
    view = Utils.findRequiredView(source, R.id.header_left_iv, "method 'closeUserAgreement'");
    view34b4634e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeUserAgreement(p0);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // The stored view reference lets unbind detach the listener; target is already null here, so a
    // second unbind throws.
    view34b4634e.setOnClickListener(null);
    view34b4634e = null;
  }
}
