/*
 * Connects FragmentVehicleState's back, search and sort controls to its handlers through
 * ButterKnife, and writes no fields on the target. Each sort column has three clickable views, a
 * text, an icon and a surrounding view. All three route to the same sortByPlate or sortByTime
 * method, so a tap anywhere on the column header triggers the same sort. The constructor keeps
 * every view so unbind can detach each listener, and unbind throws if it is called twice.
 */
package com.symetia.ceibaii.map.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.symetia.ceibaii.R;

public final class FragmentVehicleState_ViewBinding implements Unbinder {
  private FragmentVehicleState target;

  private View ivVehicleStateBackView;

  private View ivCarstateSearchView;

  private View tvSortPlateView;

  private View ivSortPlateView;

  private View viewSortPlateView;

  private View tvSortTimeView;

  private View ivSortTimeView;

  private View viewSortTimeView;

  public FragmentVehicleState_ViewBinding(final FragmentVehicleState target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_vehicle_state_back, "method 'backPrevious'");
    ivVehicleStateBackView = view;
    // Every handler here goes through DebouncingOnClickListener, so a quick second tap on back or
    // search is dropped rather than run twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backPrevious(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_carstate_search, "method 'searchFromKey'");
    ivCarstateSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.searchFromKey(p0);
      }
    });
    // The first of three views for the plate column. Tapping the text, the icon or the surrounding
    // view all lead to sortByPlate.
    view = Utils.findRequiredView(source, R.id.tv_sort_plate, "method 'sortByPlate'");
    tvSortPlateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sortByPlate(p0);
      }
    });
    // This icon's id comes from a different R class than the other views. It must still resolve to
    // a view inside this layout, or findRequiredView throws.
    view = Utils.findRequiredView(source, com.googlemap.ceibaii.R.id.iv_sort_plate, "method 'sortByPlate'");
    ivSortPlateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sortByPlate(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_sort_plate, "method 'sortByPlate'");
    viewSortPlateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sortByPlate(p0);
      }
    });
    // The time column repeats the plate column's three-view pattern, with every view calling
    // sortByTime.
    view = Utils.findRequiredView(source, R.id.tv_sort_time, "method 'sortByTime'");
    tvSortTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sortByTime(p0);
      }
    });
    view = Utils.findRequiredView(source, com.googlemap.ceibaii.R.id.iv_sort_time, "method 'sortByTime'");
    ivSortTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sortByTime(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_sort_time, "method 'sortByTime'");
    viewSortTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sortByTime(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Clearing target first makes a repeat call fail fast. The eight listeners are then removed in
    // the order they were set.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    ivVehicleStateBackView.setOnClickListener(null);
    ivVehicleStateBackView = null;
    ivCarstateSearchView.setOnClickListener(null);
    ivCarstateSearchView = null;
    tvSortPlateView.setOnClickListener(null);
    tvSortPlateView = null;
    ivSortPlateView.setOnClickListener(null);
    ivSortPlateView = null;
    viewSortPlateView.setOnClickListener(null);
    viewSortPlateView = null;
    tvSortTimeView.setOnClickListener(null);
    tvSortTimeView = null;
    ivSortTimeView.setOnClickListener(null);
    ivSortTimeView = null;
    viewSortTimeView.setOnClickListener(null);
    viewSortTimeView = null;
  }
}
