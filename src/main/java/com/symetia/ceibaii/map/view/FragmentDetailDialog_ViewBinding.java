/*
 * Binds the detail dialog's four toggles and its close label to FragmentDetailDialog using
 * ButterKnife. The constructor looks up each required view, keeps it in a field and attaches a
 * listener that forwards to the target, and unbind reverses this. All four toggles share the one
 * handler onCheckedChangeListener, so the target must tell them apart by the button it receives.
 * unbind may run only once after the constructor, and a second call throws.
 */
package com.symetia.ceibaii.map.view;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.symetia.ceibaii.R;

public final class FragmentDetailDialog_ViewBinding implements Unbinder {
  /**
   * Held only until unbind. The listeners use the constructor parameter, so clearing this field
   * alone would not stop callbacks.
   */
  private FragmentDetailDialog target;

  private View rbDetailLocation;

  private View rbDetailTrip;

  private View rbDetailDay;

  private View rbDetailSensor;

  private View tvDetailClose;

  public FragmentDetailDialog_ViewBinding(final FragmentDetailDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing, and the quoted text names the binding in that
    // error. The cast below assumes the view is a CompoundButton.
    view = Utils.findRequiredView(source, R.id.rb_detail_location, "method 'onCheckedChangeListener'");
    rbDetailLocation = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChangeListener(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_detail_trip, "method 'onCheckedChangeListener'");
    rbDetailTrip = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChangeListener(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_detail_day, "method 'onCheckedChangeListener'");
    rbDetailDay = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChangeListener(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_detail_sensor, "method 'onCheckedChangeListener'");
    rbDetailSensor = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChangeListener(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_detail_close, "method 'close'");
    tvDetailClose = view;
    // DebouncingOnClickListener ignores clicks that come in quick succession, so a rapid double
    // tap on close calls target.close only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Nulling target first marks the binding as cleared, so a repeat call throws here instead of
    // touching views that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    ((CompoundButton) rbDetailLocation).setOnCheckedChangeListener(null);
    rbDetailLocation = null;
    ((CompoundButton) rbDetailTrip).setOnCheckedChangeListener(null);
    rbDetailTrip = null;
    ((CompoundButton) rbDetailDay).setOnCheckedChangeListener(null);
    rbDetailDay = null;
    ((CompoundButton) rbDetailSensor).setOnCheckedChangeListener(null);
    rbDetailSensor = null;
    tvDetailClose.setOnClickListener(null);
    tvDetailClose = null;
  }
}
