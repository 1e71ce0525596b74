/*
 * DatePicker that keeps handles to its internal NumberPicker wheels, so their spacing and divider
 * colour can be changed. It also reads and writes its date as hyphen-separated text. Each
 * constructor collects the wheels right after the platform builds the layout, which
 * setPickerMargin and setDividerColor need. setDate and getDate convert between the text form and
 * the picker's zero-based month.
 */
package com.symetia.ceibaii.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.rmmapdemo.utils.StringUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CustomDatePicker extends DatePicker {

    /**
     * Wheels in layout order, filled once by findNumberPicker.
     */
    private List<NumberPicker> mPickers;

    public CustomDatePicker(Context context) {
        super(context);
        findNumberPicker();
    }

    public CustomDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        findNumberPicker();
    }

    public CustomDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        findNumberPicker();
    }

    /**
     * Expects the first child to be a LinearLayout whose first child is a LinearLayout holding
     * only NumberPickers. Any other structure fails a cast, or hits a null child, during
     * construction.
     */
    private void findNumberPicker() {
        mPickers = new ArrayList<>();
        LinearLayout parent = (LinearLayout) getChildAt(0);
        LinearLayout child = (LinearLayout) parent.getChildAt(0);
        for (int i = 0; i < child.getChildCount(); i++) {
            NumberPicker numberPicker = (NumberPicker) child.getChildAt(i);
            mPickers.add(i, numberPicker);
        }
    }

    public void setDate(String yyyyMM) {
        if (StringUtil.INSTANCE.isNotEmpty(yyyyMM)) {
            // Only text with exactly three parts is parsed, read as year, month counted from 1,
            // and day. A month part of 07 becomes index 6. A non-numeric part makes
            // Integer.parseInt throw. Empty text or any other part count falls through to today's
            // date.
            String[] split = yyyyMM.split("-");
            if (split.length == 3) {
                updateDate(Integer.parseInt(split[0]), Integer.parseInt(split[1]) - 1, Integer.parseInt(split[2]));
                return;
            }
        }

        // Fallback: the current date from a calendar in the default time zone.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        int day = c.get(Calendar.DATE);
        int month = c.get(Calendar.MONTH);
        updateDate(c.get(Calendar.YEAR), month, day);
    }

    public String getDate() {
        // Builds year-month-day in the form setDate accepts, adding 1 to the zero-based month.
        // Month index 0 and day 5 give 01 and 05.
        return format2Digits(getYear()) + "-" + format2Digits(getMonth() + 1) + "-" + format2Digits(getDayOfMonth());
    }

    private String format2Digits(int value) {
        return String.format("%02d", value);
    }

    /**
     * 设置控件间隔
     */
    public void setPickerMargin(int margin) {
        // Margins are in pixels and set both the left/right and the start/end values, so each
        // wheel gets the same gap on each side. The cast assumes the wheels sit in a LinearLayout.
        for (NumberPicker numberPicker : mPickers) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) numberPicker.getLayoutParams();
            layoutParams.setMargins(margin, 0, margin, 0);
            layoutParams.setMarginStart(margin);
            layoutParams.setMarginEnd(margin);
            numberPicker.setLayoutParams(layoutParams);
        }
    }

    /**
     * 设置分割线颜色
     * @param color 颜色
     */
    public void setDividerColor(int color) {
        for (int pi = 0; pi < mPickers.size(); pi++) {
            NumberPicker picker = mPickers.get(pi);
            try {
                // The divider is a private NumberPicker field, so it is replaced through
                // reflection. If the field is absent or blocked, the error is logged and the loop
                // moves on to the next wheel.
                Field selectionDivider = NumberPicker.class.getDeclaredField("mSelectionDivider");
                selectionDivider.setAccessible(true);
                selectionDivider.set(picker, new ColorDrawable(color));
            } catch (NoSuchFieldException | IllegalAccessException e) {
                LogUtils.INSTANCE.e("setDividerColor", "NoSuchFieldException err:" + e);
            }
        }
    }

}
