/*
 * Connects FragmentOptions to its layout. The constructor finds each tab view by id inside source,
 * casts it to the field's type and stores it in the target's public fields. It then wires the four
 * tab containers to the fragment's selected*Tab methods through debouncing click listeners. unbind
 * reverses this, clearing the fields and listeners, and may run only once per binding.
 */
package com.symetia.ceibaii.tab.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.symetia.ceibaii.R;

public class FragmentOptions_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which is also how a repeated unbind is detected.
     */
    private FragmentOptions target;

    /**
     * Kept so unbind can detach the click listener; the other three fields serve the same purpose
     * for their tabs.
     */
    private View viewRealTimeTab;

    private View viewDataCenterTab;

    private View viewPlaybackTab;

    private View viewSettingTab;

    @UiThread
    public FragmentOptions_ViewBinding(final FragmentOptions target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is missing from source, using the description string
        // in its message, so every listed view must exist in the layout.
        view = Utils.findRequiredView(source, R.id.tab_realtime_relativelayout, "field 'mRealTimeRlyt' and method 'selectedRealTimeTab'");
        target.mRealTimeRlyt = Utils.castView(view, R.id.tab_realtime_relativelayout, "field 'mRealTimeRlyt'", RelativeLayout.class);
        viewRealTimeTab = view;
        // DebouncingOnClickListener ignores further clicks until the main thread has processed the
        // current one, so a quick double tap switches tabs only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.selectedRealTimeTab(v);
            }
        });
        // findRequiredViewAsType does the lookup and cast in one step. The containers above use a
        // separate lookup because they also need a listener.
        target.mRealTimeIv = Utils.findRequiredViewAsType(source, R.id.tab_realtime, "field 'mRealTimeIv'", ImageView.class);
        target.mRealTimeTv = Utils.findRequiredViewAsType(source, R.id.tab_realtime_tv, "field 'mRealTimeTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tab_datacenter_relativelayout, "field 'mDataCenterRlyt' and method 'selectedDataCenterTab'");
        target.mDataCenterRlyt = Utils.castView(view, R.id.tab_datacenter_relativelayout, "field 'mDataCenterRlyt'", RelativeLayout.class);
        viewDataCenterTab = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.selectedDataCenterTab(v);
            }
        });
        target.mDatacenterIv = Utils.findRequiredViewAsType(source, R.id.tab_datacenter, "field 'mDatacenterIv'", ImageView.class);
        target.mDatacenterTv = Utils.findRequiredViewAsType(source, R.id.tab_datacenter_tv, "field 'mDatacenterTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tab_realbacktime_relativelayout, "field 'mPlaybackRlyt' and method 'selectedRealbackTab'");
        target.mPlaybackRlyt = Utils.castView(view, R.id.tab_realbacktime_relativelayout, "field 'mPlaybackRlyt'", RelativeLayout.class);
        viewPlaybackTab = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.selectedRealbackTab(v);
            }
        });
        target.mRealBackIv = Utils.findRequiredViewAsType(source, R.id.tab_realbacktime, "field 'mRealBackIv'", ImageView.class);
        target.mRealBackTv = Utils.findRequiredViewAsType(source, R.id.tab_realbacktime_tv, "field 'mRealBackTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tab_setting_relativelayout, "field 'mSettingRlyt' and method 'selectedSettingTab'");
        target.mSettingRlyt = Utils.castView(view, R.id.tab_setting_relativelayout, "field 'mSettingRlyt'", RelativeLayout.class);
        viewSettingTab = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.selectedSettingTab(v);
            }
        });
        target.mSettingIv = Utils.findRequiredViewAsType(source, R.id.tab_setting, "field 'mSettingIv'", ImageView.class);
        target.mSettingTv = Utils.findRequiredViewAsType(source, R.id.tab_setting_tv, "field 'mSettingTv'", TextView.class);
        target.mAllTabLlyt = Utils.findRequiredViewAsType(source, R.id.tab_ll, "field 'mAllTabLlyt'", LinearLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        FragmentOptions target = this.target;
        // A second unbind fails at once instead of nulling fields through an already cleared
        // target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is detached first, so the check above catches any later call.
        this.target = null;

        target.mRealTimeRlyt = null;
        target.mRealTimeIv = null;
        target.mRealTimeTv = null;
        target.mDataCenterRlyt = null;
        target.mDatacenterIv = null;
        target.mDatacenterTv = null;
        target.mPlaybackRlyt = null;
        target.mRealBackIv = null;
        target.mRealBackTv = null;
        target.mSettingRlyt = null;
        target.mSettingIv = null;
        target.mSettingTv = null;
        target.mAllTabLlyt = null;

        // Removing the listeners drops their captured reference to the fragment, so the views no
        // longer hold it.
        viewRealTimeTab.setOnClickListener(null);
        viewRealTimeTab = null;
        viewDataCenterTab.setOnClickListener(null);
        viewDataCenterTab = null;
        viewPlaybackTab.setOnClickListener(null);
        viewPlaybackTab = null;
        viewSettingTab.setOnClickListener(null);
        viewSettingTab = null;
    }
}
