/*
 * Routes clicks on the agree and disagree buttons to UserAgreementDialog.agreedAgreement and
 * disagreedUsedAgreement. Only a constructor with an explicit root view exists, so the caller
 * passes the view that holds both buttons. unbind detaches both listeners and may run once.
 */
package com.symetia.ceibaii.user_argreement;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.symetia.ceibaii.R;

public final class UserAgreementDialog_ViewBinding implements Unbinder {
  private UserAgreementDialog target;

  private View view8be9f428;

  private View viewe6e6d8c0;

  public UserAgreementDialog_ViewBinding(UserAgreementDialog target, View source) {
    this.target = target;

    View view;
    // Each button must exist under source; a missing id makes Utils throw with the method name in
    // its message.
    view = Utils.findRequiredView(source, R.id.btn_agreement_agree, "method 'agreedAgreement'");
    view8be9f428 = view;
    // The debouncing listener calls doClick with the clicked button, which is forwarded to the
    // dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.agreedAgreement(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_agreement_disagree, "method 'disagreedUsedAgreement'");
    viewe6e6d8c0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.disagreedUsedAgreement(p0);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind throw before it reaches the already-nulled
    // view fields.
    target = null;

    view8be9f428.setOnClickListener(null);
    view8be9f428 = null;
    viewe6e6d8c0.setOnClickListener(null);
    viewe6e6d8c0 = null;
  }
}
