/*
 * Binds the list, alarm-type button, status radio group and back icon into FragmentOptionAlarm's
 * fields, and sends back icon clicks to its dataCenter method. Each lookup is required, so a
 * layout missing any of these ids fails during binding. unbind reverses all of it: it clears the
 * target, nulls every bound field and detaches the click listener, and it throws if called twice.
 */
package com.symetia.ceibaii.datacenter.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.symetia.ceibaii.R;

public class FragmentOptionAlarm_ViewBinding implements Unbinder {
    private FragmentOptionAlarm target;

    private View view2131231026;

    public FragmentOptionAlarm_ViewBinding(final FragmentOptionAlarm target, View source) {
        this.target = target;

        View view;
        target.mPullToRefreshLv = Utils.findRequiredViewAsType(source, R.id.all_alarm_listview, "field 'mPullToRefreshLv'", PullToRefreshListView.class);
        target.mAlarmTypeBtn = Utils.findRequiredViewAsType(source, R.id.btn_select_alarm, "field 'mAlarmTypeBtn'", Button.class);
        target.mAlarmStatusRg = Utils.findRequiredViewAsType(source, R.id.rg_alarm_status, "field 'mAlarmStatusRg'", RadioGroup.class);
        // header_left_iv is both stored as mBackIv and used as the click source. It is kept in
        // view2131231026 so that unbind can remove the listener.
        view = Utils.findRequiredView(source, R.id.header_left_iv, "field 'mBackIv' and method 'dataCenter'");
        target.mBackIv = Utils.castView(view, R.id.header_left_iv, "field 'mBackIv'", ImageView.class);
        view2131231026 = view;
        // Clicks pass through ButterKnife's debouncing listener, so a rapid repeat does not call
        // dataCenter twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.dataCenter(p0);
            }
        });
    }

    @Override
    public void unbind() {
        FragmentOptionAlarm target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPullToRefreshLv = null;
        target.mAlarmTypeBtn = null;
        target.mAlarmStatusRg = null;
        target.mBackIv = null;

        // The listener is removed after the fields are cleared, so the view no longer points back
        // at the fragment.
        view2131231026.setOnClickListener(null);
        view2131231026 = null;
    }
}
