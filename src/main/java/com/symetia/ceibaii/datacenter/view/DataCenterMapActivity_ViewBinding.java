/*
 * Wires DataCenterMapActivity's header back icon to its dataCenter method through a ButterKnife
 * Unbinder. unbind clears the reference to the activity and removes the listener.
 */
package com.symetia.ceibaii.datacenter.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.symetia.ceibaii.R;

public class DataCenterMapActivity_ViewBinding implements Unbinder {
    private DataCenterMapActivity target;

    private View view2131231026;

    public DataCenterMapActivity_ViewBinding(DataCenterMapActivity target) {
        // With only the activity given, the whole window's decor view is searched for the bound
        // view.
        this(target, target.getWindow().getDecorView());
    }

    public DataCenterMapActivity_ViewBinding(final DataCenterMapActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails if header_left_iv is missing from the layout, rather than
        // skipping the binding.
        view = Utils.findRequiredView(source, R.id.header_left_iv, "method 'dataCenter'");
        view2131231026 = view;
        // Clicks go through ButterKnife's debouncing listener before dataCenter is called.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.dataCenter(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws, so the binding can only be released once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        view2131231026.setOnClickListener(null);
        view2131231026 = null;
    }
}
