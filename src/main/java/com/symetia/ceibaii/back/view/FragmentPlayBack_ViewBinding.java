/*
 * Binds FragmentPlayBack's radio group and its three tab buttons by id with ButterKnife, and
 * routes vehicle-button clicks to vehicleOnclick through a debouncing listener. unbind nulls those
 * fields, removes the listener and may run only once.
 */
package com.symetia.ceibaii.back.view;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.symetia.ceibaii.R;

public class FragmentPlayBack_ViewBinding implements Unbinder {
  private FragmentPlayBack target;

  /**
   * The vehicle button has no field in the fragment, so this reference is the only way unbind can
   * reach it to detach the listener.
   */
  private View vehicleView;

  public FragmentPlayBack_ViewBinding(FragmentPlayBack target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or has another view type, which ties the fragment to
    // the layout it binds.
    target.mPlayBackTabRg = Utils.findRequiredViewAsType(source, R.id.rg_playback_tab, "field 'mPlayBackTabRg'", RadioGroup.class);
    target.mDevicePlaybackRb = Utils.findRequiredViewAsType(source, R.id.rb_playback_device, "field 'mDevicePlaybackRb'", RadioButton.class);
    target.mServerPlaybackRb = Utils.findRequiredViewAsType(source, R.id.rb_playback_server, "field 'mServerPlaybackRb'", RadioButton.class);
    target.mEvidencePlaybackRb = Utils.findRequiredViewAsType(source, R.id.rb_playback_evidence, "field 'mEvidencePlaybackRb'", RadioButton.class);
    View view;
    // The vehicle button is fetched only to attach the click handler; the quoted text names the
    // method in any lookup error.
    view = Utils.findRequiredView(source, R.id.btn_vehicle, "method 'vehicleOnclick'");
    vehicleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.vehicleOnclick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    FragmentPlayBack target = this.target;
    // A second call throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlayBackTabRg = null;
    target.mDevicePlaybackRb = null;
    target.mServerPlaybackRb = null;
    target.mEvidencePlaybackRb = null;

    // Removing the listener drops the handler's hold on the fragment once the binding is cleared.
    vehicleView.setOnClickListener(null);
    vehicleView = null;
  }
}
