/*
 * Butter Knife binding for EvidenceDetailActivity. The constructor finds the two @BindView views
 * in the given source view, which defaults to the window's decor view, and assigns them to the
 * activity's fields. findRequiredViewAsType throws if a view is missing or has the wrong type.
 * unbind clears both fields and releases the activity.
 */
package com.symetia.ceibaii.evidence.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.symetia.ceibaii.R;

public class EvidenceDetailActivity_ViewBinding implements Unbinder {
  private EvidenceDetailActivity target;

  public EvidenceDetailActivity_ViewBinding(EvidenceDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EvidenceDetailActivity_ViewBinding(EvidenceDetailActivity target, View source) {
    this.target = target;

    target.mEvidenceDetailListView = Utils.findRequiredViewAsType(source, R.id.evidence_detail_listView, "field 'mEvidenceDetailListView'", ListView.class);
    target.mImgScrollLinearLayout = Utils.findRequiredViewAsType(source, R.id.evidence_detail_imgscroll_layout, "field 'mImgScrollLinearLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    EvidenceDetailActivity target = this.target;
    // A second call to unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEvidenceDetailListView = null;
    target.mImgScrollLinearLayout = null;
  }
}
