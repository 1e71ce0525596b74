/*
 * Binds FragmentRealTimeMap's vehicle-state button, map-reset button, map container and vehicle
 * button with ButterKnife. Unlike the dialog binding, it also writes the found views into fields
 * on the target so the fragment can use them directly. Three of the views also get click listeners
 * that forward to target methods. unbind clears both those fields and the listeners, and it may
 * run only once.
 */
package com.symetia.ceibaii.map.view;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.symetia.ceibaii.R;

public class FragmentRealTimeMap_ViewBinding implements Unbinder {
  private FragmentRealTimeMap target;

  private View vehicleStateButtonView;

  private View mapResetView;

  private View vehicleButtonView;

  public FragmentRealTimeMap_ViewBinding(final FragmentRealTimeMap target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_vehicle_state, "field 'mVehicleStateButton' and method 'addVehicleStateFragment'");
    target.mVehicleStateButton = view;
    vehicleStateButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addVehicleStateFragment(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_map_reset, "field 'mMapResetView' and method 'resetMapLevel'");
    target.mMapResetView = view;
    mapResetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resetMapLevel(p0);
      }
    });
    // map_layout gets no click handler. findRequiredViewAsType also fails if the view is not a
    // FrameLayout.
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.map_layout, "field 'frameLayout'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_vehicle, "field 'mVehicleButton' and method 'toggleTreeList'");
    // The same view is kept untyped for the listener and cast to Button for the target field.
    // castView fails if the view is not a Button.
    target.mVehicleButton = Utils.castView(view, R.id.btn_vehicle, "field 'mVehicleButton'", Button.class);
    vehicleButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleTreeList(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // The local copy lets the target's fields be cleared after this.target has been nulled.
    FragmentRealTimeMap target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVehicleStateButton = null;
    target.mMapResetView = null;
    target.frameLayout = null;
    target.mVehicleButton = null;

    vehicleStateButtonView.setOnClickListener(null);
    vehicleStateButtonView = null;
    mapResetView.setOnClickListener(null);
    mapResetView = null;
    vehicleButtonView.setOnClickListener(null);
    vehicleButtonView = null;
  }
}
