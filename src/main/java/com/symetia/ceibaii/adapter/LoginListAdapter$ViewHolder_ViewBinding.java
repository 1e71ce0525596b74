/*
 * Binds the two views of LoginListAdapter.ViewHolder by id: the constructor finds each required
 * view in source, checks its type and stores it on the target, and unbind nulls both fields again.
 */
package com.symetia.ceibaii.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.symetia.ceibaii.R;

public class LoginListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LoginListAdapter.ViewHolder target;

  public LoginListAdapter$ViewHolder_ViewBinding(LoginListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.recordName = Utils.findRequiredViewAsType(source, R.id.login_record_name, "field 'recordName'", TextView.class);
    target.delRecord = Utils.findRequiredViewAsType(source, R.id.login_delete_record, "field 'delRecord'", ImageView.class);
  }

  @Override
  public void unbind() {
    LoginListAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recordName = null;
    target.delRecord = null;
  }
}
