/*
 * Binds BasePlaybackFragment's views with ButterKnife. The constructor looks up each required view
 * in the source view by id, casts it, and stores it in the fragment's field. It also routes
 * date-button clicks to selectDateClick. unbind reverses this: it nulls every field and detaches
 * the click listener. unbind may run only once per binding.
 */
package com.symetia.ceibaii.back.view;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.symetia.calendar.view.CalendarView;
import com.symetia.ceibaii.R;
import com.symetia.ceibaii.view.ChannelGridView;

public class BasePlaybackFragment_ViewBinding implements Unbinder {
  private BasePlaybackFragment target;

  /**
   * Held here so unbind can still reach the date button and remove its listener after
   * target.mDateButton has been nulled.
   */
  private View dateButtonView;

  public BasePlaybackFragment_ViewBinding(BasePlaybackFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type; the quoted text names the field in that error.
    target.mCalendarGridView = Utils.findRequiredViewAsType(source, R.id.calendar_view, "field 'mCalendarGridView'", CalendarView.class);
    View view;
    // The date button is fetched once as a plain View so the same instance can serve both the
    // field and the click handler; castView then checks its type.
    view = Utils.findRequiredView(source, R.id.btn_playback_current_date, "field 'mDateButton' and method 'selectDateClick'");
    target.mDateButton = Utils.castView(view, R.id.btn_playback_current_date, "field 'mDateButton'", Button.class);
    dateButtonView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so one tap runs
    // selectDateClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.selectDateClick(clickedView);
      }
    });
    target.mPlayButton = Utils.findRequiredViewAsType(source, R.id.btn_palyback_video, "field 'mPlayButton'", Button.class);
    target.mDeviceNameText = Utils.findRequiredViewAsType(source, R.id.tv_playback_device_name, "field 'mDeviceNameText'", TextView.class);
    target.mChannelGridView = Utils.findRequiredViewAsType(source, R.id.gridview_playback_channel, "field 'mChannelGridView'", ChannelGridView.class);
    target.mChannelGroup = Utils.findRequiredViewAsType(source, R.id.rg_channel, "field 'mChannelGroup'", RadioGroup.class);
    target.mAllCheckBox = Utils.findRequiredViewAsType(source, R.id.cb_all_channel, "field 'mAllCheckBox'", CheckBox.class);
    target.mGpsCheckBox = Utils.findRequiredViewAsType(source, R.id.cb_gps, "field 'mGpsCheckBox'", CheckBox.class);
  }

  @Override
  public void unbind() {
    BasePlaybackFragment target = this.target;
    // A second unbind throws here because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a repeat call fails at the check above instead of
    // running twice.
    this.target = null;

    target.mCalendarGridView = null;
    target.mDateButton = null;
    target.mPlayButton = null;
    target.mDeviceNameText = null;
    target.mChannelGridView = null;
    target.mChannelGroup = null;
    target.mAllCheckBox = null;
    target.mGpsCheckBox = null;

    // The listener is removed through the stored view, since the fragment's own field is already
    // null at this point.
    dateButtonView.setOnClickListener(null);
    dateButtonView = null;
  }
}
