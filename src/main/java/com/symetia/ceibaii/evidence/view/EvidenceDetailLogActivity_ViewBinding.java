/*
 * Binds the log activity's list view and header title by id inside a view tree and stores them in
 * the activity's public fields. unbind nulls those fields and drops the activity reference. Each
 * instance can be unbound only once.
 */
package com.symetia.ceibaii.evidence.view;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.symetia.ceibaii.R;

public class EvidenceDetailLogActivity_ViewBinding implements Unbinder {
    private EvidenceDetailLogActivity target;

    public EvidenceDetailLogActivity_ViewBinding(EvidenceDetailLogActivity target) {
        // Uses the window's decor view as the search root, so the activity's content layout must
        // already be set before this runs.
        this(target, target.getWindow().getDecorView());
    }

    public EvidenceDetailLogActivity_ViewBinding(EvidenceDetailLogActivity target, View source) {
        this.target = target;

        target.mLogListView = Utils.findRequiredViewAsType(source, R.id.evidence_detail_listView, "field 'mLogListView'", ListView.class);
        target.mTitleText = Utils.findRequiredViewAsType(source, R.id.header_center_title, "field 'mTitleText'", TextView.class);
    }

    @Override
    public void unbind() {
        EvidenceDetailLogActivity target = this.target;
        // A second unbind finds the target already cleared and throws instead of silently doing
        // nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mLogListView = null;
        target.mTitleText = null;
    }
}
