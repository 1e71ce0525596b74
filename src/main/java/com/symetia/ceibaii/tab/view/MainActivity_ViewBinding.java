/*
 * Binds MainActivity's view fields and click handlers to views found under a root view, and undoes
 * that in unbind. The constructor looks up each required view by id and casts it into the
 * activity's field. For the three clickable views it also keeps its own reference, so unbind can
 * detach their listeners later. unbind may be called only once, and afterwards the activity's
 * bound fields are null.
 */
package com.symetia.ceibaii.tab.view;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.symetia.ceibaii.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View view22423476;

  private View view63e19245;

  private View view0396e698;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set when this runs.
   */
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // The description string only appears in the exception Utils raises when the id is missing or
    // the cast fails.
    view = Utils.findRequiredView(source, R.id.carlist_refresh, "field 'mRefreshButton' and method 'refreshCarList'");
    target.mRefreshButton = Utils.castView(view, R.id.carlist_refresh, "field 'mRefreshButton'", Button.class);
    view22423476 = view;
    // DebouncingOnClickListener passes clicks through to doClick, which hands the clicked view to
    // the activity's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refreshCarList(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.carlist_search_et, "field 'mSearchEditText' and method 'searchCarEditText'");
    target.mSearchEditText = Utils.castView(view, R.id.carlist_search_et, "field 'mSearchEditText'", EditText.class);
    view63e19245 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.searchCarEditText(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.carlist_search_imageview, "field 'mSearchIv' and method 'searchCarList'");
    target.mSearchIv = Utils.castView(view, R.id.carlist_search_imageview, "field 'mSearchIv'", ImageView.class);
    view0396e698 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.searchCarList(p0);
      }
    });
    // These views need no click handler, so findRequiredViewAsType finds and casts in one step and
    // no extra view reference is kept.
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mCarListTree = Utils.findRequiredViewAsType(source, R.id.carlist_tree, "field 'mCarListTree'", ListView.class);
    target.mDeviceInfoView = Utils.findRequiredView(source, R.id.pop_window, "field 'mDeviceInfoView'");
  }

  @Override
  public void unbind() {
    // Copies the target into a local before clearing the field, so a second call finds null and
    // throws instead of clearing fields twice.
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshButton = null;
    target.mSearchEditText = null;
    target.mSearchIv = null;
    target.mDrawerLayout = null;
    target.mCarListTree = null;
    target.mDeviceInfoView = null;

    // Listeners are removed through the stored view references, because the activity fields were
    // already set to null above.
    view22423476.setOnClickListener(null);
    view22423476 = null;
    view63e19245.setOnClickListener(null);
    view63e19245 = null;
    view0396e698.setOnClickListener(null);
    view0396e698 = null;
  }
}
