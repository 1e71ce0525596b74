/*
 * Bottom-anchored dialog for choosing a year and month with a CustomDatePicker whose day wheel is
 * hidden. getInstance stores the starting year and month in the arguments, and onCreate copies
 * them into fields. initViews sets up the picker from those fields and wires the two buttons.
 * Pressing OK dismisses the dialog and reports the chosen year, with the month counted from 1, to
 * the listener set through setOnDateRefresh.
 */
package com.symetia.ceibaii.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.base.BaseDialogFragment;

public class DateDialogFragment extends BaseDialogFragment {

    private final static String YEAR_TAG = "YEAR";
    private final static String MONTH_TAG = "MONTH";
    private CustomDatePicker mDatePicker;
    private int mYear;
    /**
     * Month counted from 1, as passed to getInstance; initViews turns it into the picker's
     * zero-based index.
     */
    private int mMonth;
    private OnDateRefreshListener onDateRefresh;

    public static DateDialogFragment getInstance(int year, int month) {
        DateDialogFragment fragment = new DateDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(YEAR_TAG, year);
        bundle.putInt(MONTH_TAG, month);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay 0; missing keys fall back to the defaults given
        // below.
        if (getArguments() == null) {
            return;
        }
        mYear = getArguments().getInt(YEAR_TAG, 2022);
        mMonth = getArguments().getInt(MONTH_TAG, 1);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window dialogWindow = getDialog().getWindow();
        if (dialogWindow == null) {
            return;
        }
        WindowManager.LayoutParams parms = dialogWindow.getAttributes();
        // The dim level is set on the window's attributes, and FLAG_DIM_BEHIND turns dimming on.
        // The window spans the full width, wraps its content height and sits at the bottom.
        parms.dimAmount = 0.5f;
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void setOnDateRefresh(OnDateRefreshListener onDateRefresh) {
        this.onDateRefresh = onDateRefresh;
    }

    @Override
    public void initViews(View view) {
        mDatePicker = (CustomDatePicker) view.findViewById(R.id.datepicker);
        // hide day of month
        int daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android");
        if (daySpinnerId != 0) {
            View daySpinner = mDatePicker.findViewById(daySpinnerId);
            if (daySpinner != null) {
                daySpinner.setVisibility(View.GONE);
            }
        }
        // Day is fixed to 1 because only year and month are chosen, and no change listener is
        // attached.
        mDatePicker.init(mYear, mMonth - 1, 1, null);
        // Puts 180 pixels on each side of each wheel.
        mDatePicker.setPickerMargin(180);

        Button btn_send = view.findViewById(R.id.btn_date_cancle);
        btn_send.setOnClickListener(view1 -> dismiss());
        Button btn_ok = view.findViewById(R.id.btn_date_ok);
        // Dismisses first, then copies the listener into a local, so the null check and the call
        // use the same reference.
        btn_ok.setOnClickListener(view12 -> {
            dismiss();
            OnDateRefreshListener onDateRefresh = DateDialogFragment.this.onDateRefresh;
            if (onDateRefresh != null) {
                onDateRefresh.onFreshDate(mDatePicker.getYear(), mDatePicker.getMonth() + 1);
            }
        });
    }

    @Override
    public int bindLayout() {
        return R.layout.pop_window_date_select;
    }

    @FunctionalInterface
    public interface OnDateRefreshListener {
        void onFreshDate(int year, int month);
    }
}
