/*
 * Binds SplashActivity's splash image and root layout from the source view, failing if either id
 * is missing or has the wrong type. unbind clears both fields and throws if called a second time.
 */
package com.symetia.ceibaii.login.view;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.symetia.ceibaii.R;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  public SplashActivity_ViewBinding(SplashActivity target) {
    // Uses the decor view, so the lookup covers the whole window.
    this(target, target.getWindow().getDecorView());
  }

  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    target.mSplashLayout = Utils.findRequiredViewAsType(source, R.id.rl_splash_welvorix, "field 'mSplashLayout'", ConstraintLayout.class);
    target.mSplashImageView = Utils.findRequiredViewAsType(source, R.id.splash_image, "field 'mSplashImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSplashLayout = null;
    target.mSplashImageView = null;
  }
}
