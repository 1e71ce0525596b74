/*
 * Binds the evidence fragment's list view, search icon, keyword field and unread filter checkbox
 * by id inside the fragment's view tree, and stores them in its public fields. unbind nulls those
 * four fields and drops the fragment reference. Each instance can be unbound only once.
 */
package com.symetia.ceibaii.evidence.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.googlemap.ceibaii.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/*
 * 证据
 * */
public class FragmentEvidence_ViewBinding implements Unbinder {
    private FragmentEvidence target;

    /**
     * Any of the four ids missing from source, or found with a different view type, makes the
     * required lookup fail during binding instead of leaving a null field.
     */
    public FragmentEvidence_ViewBinding(FragmentEvidence target, View source) {
        this.target = target;

        // The list id comes from com.googlemap.ceibaii.R, while the others use
        // com.symetia.ceibaii.R. All four must resolve in the same inflated layout.
        target.mEvidenceListView = Utils.findRequiredViewAsType(source, R.id.evidence_listView, "field 'mEvidenceListView'", PullToRefreshListView.class);
        target.mSearchImageView = Utils.findRequiredViewAsType(source, com.symetia.ceibaii.R.id.evidence_search_imageview, "field 'mSearchImageView'", ImageView.class);
        target.mKeywordET = Utils.findRequiredViewAsType(source, com.symetia.ceibaii.R.id.evidence_search_et, "field 'mKeywordET'", EditText.class);
        target.mFilterOutReadCheckBox = Utils.findRequiredViewAsType(source, com.symetia.ceibaii.R.id.evidence_filterOutRed_checkBox, "field 'mFilterOutReadCheckBox'", CheckBox.class);
    }

    @Override
    public void unbind() {
        FragmentEvidence target = this.target;
        // A second unbind finds the target already cleared and throws instead of silently doing
        // nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mEvidenceListView = null;
        target.mSearchImageView = null;
        target.mKeywordET = null;
        target.mFilterOutReadCheckBox = null;
    }
}
