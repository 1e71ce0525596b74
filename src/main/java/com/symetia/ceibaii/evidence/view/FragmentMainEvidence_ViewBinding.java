/*
 * Wires four views of the evidence search fragment to its click handlers and later detaches them.
 * The constructor looks up each view in the given source by id, keeps it in a field, and installs
 * a debouncing listener that passes the clicked view to the matching method of the target. unbind
 * clears the target first, then removes every listener and drops the view references, so it can
 * run only once after construction.
 */
package com.symetia.ceibaii.evidence.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.symetia.ceibaii.R;

public final class FragmentMainEvidence_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null marks bindings that are already cleared.
   */
  private FragmentMainEvidence target;

  private View rbSearchAdvancedView;

  private View rbSearchGeneralView;

  private View tvPopAdvancedHideView;

  private View tvPopGeneralHideView;

  public FragmentMainEvidence_ViewBinding(final FragmentMainEvidence target, View source) {
    this.target = target;

    View view;
    // Butter Knife's findRequiredView throws when the layout lacks this id; the quoted text names
    // the handler in that error message.
    view = Utils.findRequiredView(source, R.id.rb_search_advanced, "method 'advancedSearch'");
    rbSearchAdvancedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.advancedSearch(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_search_general, "method 'generalSearch'");
    rbSearchGeneralView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.generalSearch(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_pop_advanced_hide, "method 'advancedHideView'");
    tvPopAdvancedHideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.advancedHideView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_pop_general_hide, "method 'generalHideView'");
    tvPopGeneralHideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.generalHideView(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // A second call throws here before touching the view fields, which are already null by then.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    rbSearchAdvancedView.setOnClickListener(null);
    rbSearchAdvancedView = null;
    rbSearchGeneralView.setOnClickListener(null);
    rbSearchGeneralView = null;
    tvPopAdvancedHideView.setOnClickListener(null);
    tvPopAdvancedHideView = null;
    tvPopGeneralHideView.setOnClickListener(null);
    tvPopGeneralHideView = null;
  }
}
