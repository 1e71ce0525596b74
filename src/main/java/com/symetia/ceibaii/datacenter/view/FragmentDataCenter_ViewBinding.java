/*
 * Binds FragmentDataCenter's WebView, header alarm icon and loading overlay into its public
 * fields, and sends icon clicks to alarmList. unbind nulls those fields and removes the click
 * listener, which is why the fragment's progress callback checks mDialogLay for null.
 */
package com.symetia.ceibaii.datacenter.view;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.symetia.ceibaii.R;

public class FragmentDataCenter_ViewBinding implements Unbinder {
    private FragmentDataCenter target;

    private View view2131231028;

    public FragmentDataCenter_ViewBinding(final FragmentDataCenter target, View source) {
        this.target = target;

        View view;
        target.mDataCenterWebView = Utils.findRequiredViewAsType(source, R.id.webview_datacenter, "field 'mDataCenterWebView'", WebView.class);
        // One view serves both as the mRightIv field and as the click source. It is kept in
        // view2131231028 so that unbind can remove the listener.
        view = Utils.findRequiredView(source, R.id.header_right_iv, "field 'mRightIv' and method 'alarmList'");
        target.mRightIv = Utils.castView(view, R.id.header_right_iv, "field 'mRightIv'", ImageView.class);
        view2131231028 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.alarmList(p0);
            }
        });
        // Like the other lookups, this fails if the id is missing from the layout.
        target.mDialogLay = Utils.findRequiredViewAsType(source, R.id.dialog_linearlayout, "field 'mDialogLay'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        FragmentDataCenter target = this.target;
        // Throws on a second call; the local copy lets the fields be cleared after the binding
        // drops its own reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDataCenterWebView = null;
        target.mRightIv = null;
        target.mDialogLay = null;

        // Removing the listener stops the view from keeping the fragment reachable through the
        // click callback.
        view2131231028.setOnClickListener(null);
        view2131231028 = null;
    }
}
