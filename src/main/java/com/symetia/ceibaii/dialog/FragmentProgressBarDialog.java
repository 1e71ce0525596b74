/*
 * Shows a fixed-size, non-cancelable loading dialog. getInstance turns cancelation off, and
 * onCreate applies the custom screen density. onCreateDialog inflates the layout into a square
 * window sized by the progressbar_dialog_size dimension, and onStart applies the host activity's
 * navigation bar state. show removes any earlier instance before adding it again. Both dismiss
 * paths do nothing when the fragment has no FragmentManager.
 */
package com.symetia.ceibaii.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lazy.library.logging.Logcat;
import com.symetia.ceibaii.R;
import com.symetia.ceibaii.base.BaseActivity;
import com.symetia.ceibaii.utils.ScreenUtil;

public class FragmentProgressBarDialog extends DialogFragment implements DialogInterface.OnKeyListener {
    private static final String TAG = "FragmentProgressBarDialog";

    public FragmentProgressBarDialog() {
        Logcat.d(TAG, "FragmentProgressBarDialog()");
    }

    public static FragmentProgressBarDialog getInstance() {
        final FragmentProgressBarDialog fragment = new FragmentProgressBarDialog();
        // Turns off back-press and outside-touch cancelation at the DialogFragment level.
        // setCanceledOnTouchOutside below repeats the outside-touch rule on the Dialog itself.
        fragment.setCancelable(false);
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /*==============================   生命周期   ================================== */
    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        // Runs before super.onCreate; getActivity is already non-null here because onCreate
        // follows attachment to the activity.
        ScreenUtil.INSTANCE.setCustomDensityByShortEdge(getActivity(), getActivity().getApplication());

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The cast requires the host activity to be a BaseActivity; the window exists only after
        // super.onStart.
        final Window window = getDialog().getWindow();
        ((BaseActivity) getActivity()).setNavigationBarState(window);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        Logcat.d(TAG, "onCreateDialog()");

        final Activity activity = getActivity();
        @SuppressLint("InflateParams") final View rootView =
                activity.getLayoutInflater().inflate(R.layout.fragment_login_dialog, null);

        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.setContentView(rootView);
        final Window window = dialog.getWindow();

        final WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(false);

        // Width and height read the same dimension, so the window is always square.
        layoutParams.width = (int) getResources().getDimension(R.dimen.progressbar_dialog_size);
        layoutParams.height = (int) getResources().getDimension(R.dimen.progressbar_dialog_size);
        window.setAttributes(layoutParams);

        return dialog;
    }

    @Override
    public void dismiss() {
        // Skipped when no FragmentManager is attached, so dismissing a dialog that was never shown
        // or is already gone does nothing.
        if (getFragmentManager() != null) {
            Logcat.d(TAG, "dismiss");
            super.dismiss();
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        // Same guard as dismiss, for callers that dismiss after the activity has saved its state.
        if (getFragmentManager() != null) {
            Logcat.d(TAG, "dismissAllowingStateLoss");
            super.dismissAllowingStateLoss();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        Logcat.d("FragmentManager", tag);
        try {
            FragmentTransaction ft = manager.beginTransaction();

            // Removes this fragment first so a repeated show does not add a second copy.
            // Exceptions from the transaction are logged and the dialog is then not shown.
            ft.remove(this).commit();
            super.show(manager, tag);
        } catch (Exception exception) {
            Logcat.e(TAG, exception.getMessage());
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Reports Back and Home as handled and every other key as unhandled.
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME;
    }
}
