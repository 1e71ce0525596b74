/*
 * Builds a dialog of five NumberPicker columns over three Calendars: mStart and mEnd bound the
 * range, and mSelected holds the current choice. Every wheel change runs readPickers, which
 * rebuilds mSelected from all five columns. clampAndShow then pulls it into range and writes it
 * back to the wheels, so the wheels only ever show a valid, in-range minute. setHandler must be
 * called before OK for the choice to be delivered, and show may be called again to reopen with a
 * new time.
 */
package com.symetia.ceibaii.evidence.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.symetia.ceibaii.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date-time picker dialog ("yyyy-MM-dd HH:mm") for the evidence search. The choice is kept between
 * startDate and the later of endDate and the end of today; OK hands it to the handler.
 */
public class SearchDatePicker {

    public interface ResultHandler {
        void handle(String time);
    }

    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    /**
     * One pattern both parses the bounds and formats the result, so the handler gets text in the
     * same form as the inputs.
     */
    private final SimpleDateFormat mFormat = new SimpleDateFormat(FORMAT, Locale.getDefault());
    private final Dialog mDialog;
    private final NumberPicker mYear, mMonth, mDay, mHour, mMinute;
    private final Calendar mStart = Calendar.getInstance();
    /**
     * Starts as now; the constructor moves it to 23:59 today, or to a later endDate.
     */
    private final Calendar mEnd = Calendar.getInstance();
    private final Calendar mSelected = Calendar.getInstance();
    private ResultHandler mHandler;

    /**
     * An unreadable or null startDate leaves mStart at the moment of construction, so no earlier
     * time can be picked.
     */
    public SearchDatePicker(Context context, String startDate, String endDate) {
        parseInto(mStart, startDate);
        mEnd.set(Calendar.HOUR_OF_DAY, 23);
        mEnd.set(Calendar.MINUTE, 59);
        Calendar end = Calendar.getInstance();
        // endDate can only widen the range. An endDate next year raises the end to it, while one
        // from yesterday leaves the end at 23:59 today.
        if (parseInto(end, endDate) && end.after(mEnd)) {
            mEnd.setTimeInMillis(end.getTimeInMillis());
        }

        mDialog = new Dialog(context, R.style.DialogStyle);
        mDialog.setContentView(R.layout.search_date_picker);
        mYear = mDialog.findViewById(R.id.sdp_year);
        mMonth = mDialog.findViewById(R.id.sdp_month);
        mDay = mDialog.findViewById(R.id.sdp_day);
        mHour = mDialog.findViewById(R.id.sdp_hour);
        mMinute = mDialog.findViewById(R.id.sdp_minute);
        // Only the year wheel is bounded by the range; the other wheels show their full span, and
        // clampAndShow pulls out-of-range picks back.
        mYear.setMinValue(mStart.get(Calendar.YEAR));
        mYear.setMaxValue(mEnd.get(Calendar.YEAR));
        mMonth.setMinValue(1);
        mMonth.setMaxValue(12);
        // 31 is only the starting cap; clampAndShow narrows it to the shown month.
        mDay.setMaxValue(31);
        mDay.setMinValue(1);
        mHour.setMinValue(0);
        mHour.setMaxValue(23);
        mMinute.setMinValue(0);
        mMinute.setMaxValue(59);
        // One listener for every column, so any single change re-reads all five.
        NumberPicker.OnValueChangeListener onChange = (picker, oldVal, newVal) -> readPickers();
        for (NumberPicker p : new NumberPicker[]{mYear, mMonth, mDay, mHour, mMinute}) {
            p.setOnValueChangedListener(onChange);
        }
        mDialog.findViewById(R.id.sdp_cancel).setOnClickListener(v -> dismiss());
        mDialog.findViewById(R.id.sdp_ok).setOnClickListener(v -> {
            if (mHandler != null) {
                // OK only hands the text over; the dialog stays open until the handler or the
                // cancel button dismisses it.
                mHandler.handle(mFormat.format(mSelected.getTime()));
            }
        });
    }

    /**
     * Returns false and leaves calendar untouched when time is null (parse throws
     * NullPointerException) or does not fit FORMAT. The format is lenient by default, so a month
     * of 13 rolls into the next year instead of failing.
     */
    private boolean parseInto(Calendar calendar, String time) {
        try {
            calendar.setTime(mFormat.parse(time));
            return true;
        } catch (ParseException | NullPointerException e) {
            return false;
        }
    }

    public void setHandler(ResultHandler handler) {
        mHandler = handler;
    }

    /**
     * Shows or hides the hour and minute columns.
     */
    public void showSpecificTime(boolean show) {
        mHour.setVisibility(show ? View.VISIBLE : View.GONE);
        mMinute.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Lets every column wrap around from its last value to its first.
     */
    public void setIsLoop(boolean loop) {
        for (NumberPicker p : new NumberPicker[]{mYear, mMonth, mDay, mHour, mMinute}) {
            p.setWrapSelectorWheel(loop);
        }
    }

    /**
     * Shows the dialog with time selected (clamped to the range).
     *
     * @param cancelOnTouchOutside whether a touch outside the dialog closes it
     */
    public void show(String time, boolean cancelOnTouchOutside) {
        // A missing or unreadable time opens at now, which clampAndShow then pulls into range.
        if (!parseInto(mSelected, time)) {
            mSelected.setTimeInMillis(System.currentTimeMillis());
        }
        clampAndShow();
        mDialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    private void readPickers() {
        // Setting day 1 first stops the year or month change from rolling over. For example, with
        // the day wheel on 31 and the month moved to February, the result is February 28 (29 in a
        // leap year), not a day in March.
        mSelected.set(Calendar.DAY_OF_MONTH, 1);
        mSelected.set(Calendar.YEAR, mYear.getValue());
        mSelected.set(Calendar.MONTH, mMonth.getValue() - 1);
        // getActualMaximum needs YEAR and MONTH set first, which is why this line comes after
        // them.
        mSelected.set(Calendar.DAY_OF_MONTH, Math.min(mDay.getValue(), mSelected.getActualMaximum(Calendar.DAY_OF_MONTH)));
        mSelected.set(Calendar.HOUR_OF_DAY, mHour.getValue());
        mSelected.set(Calendar.MINUTE, mMinute.getValue());
        clampAndShow();
    }

    private void clampAndShow() {
        // The wheels have no seconds, so these are zeroed and comparisons work on whole minutes.
        mSelected.set(Calendar.SECOND, 0);
        mSelected.set(Calendar.MILLISECOND, 0);
        if (mSelected.before(mStart)) {
            mSelected.setTimeInMillis(mStart.getTimeInMillis());
        } else if (mSelected.after(mEnd)) {
            mSelected.setTimeInMillis(mEnd.getTimeInMillis());
        }
        // NumberPicker.setValue does not fire the change listener, so writing the wheels here does
        // not call readPickers again.
        mYear.setValue(mSelected.get(Calendar.YEAR));
        mMonth.setValue(mSelected.get(Calendar.MONTH) + 1);
        // The maximum is set before the value and follows the month, for example 29 for February
        // in a leap year, so an impossible day never shows.
        mDay.setMaxValue(mSelected.getActualMaximum(Calendar.DAY_OF_MONTH));
        mDay.setValue(mSelected.get(Calendar.DAY_OF_MONTH));
        mHour.setValue(mSelected.get(Calendar.HOUR_OF_DAY));
        mMinute.setValue(mSelected.get(Calendar.MINUTE));
    }
}
