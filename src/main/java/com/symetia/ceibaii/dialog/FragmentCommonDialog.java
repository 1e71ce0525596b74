/*
 * Shows a centered yes/no confirmation dialog whose message is the text passed to getInstance.
 * getInstance stores that text in the fragment arguments, and onCreate reads it back into mText.
 * onCreateDialog inflates the layout, shows the text, and wires both buttons to report true or
 * false to the registered listener before dismissing. The window is sized from the display: half
 * width and half height in landscape, two thirds width with a 16:9 height otherwise.
 */
package com.symetia.ceibaii.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.base.BaseActivity;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.ScreenUtil;

public class FragmentCommonDialog extends DialogFragment {
    private static final String TAG = "FragmentLogoutDialog";
    /**
     * Must be set before either button is pressed, because the click handlers call it without a
     * null check.
     */
    private OnCustomClickListener mOnClickListener;
    private static final String TITLE = "TITLE";
    private String mText;
    /**
     * Null until onCreateDialog runs, so setText only has an effect once the dialog has been
     * built.
     */
    private TextView mTextView;

    public interface OnCustomClickListener {
        void onCustomClick(boolean yesNO);
    }

    public void setOnClickListener(OnCustomClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    public void setText(final String text) {
        // Calls made before onCreateDialog are dropped and do not change mText, so a dialog built
        // later still shows the text from getInstance.
        if (null != mTextView) {
            mTextView.setText(text);
        }
    }

    public static FragmentCommonDialog getInstance(final String title) {
        LogUtils.INSTANCE.d(TAG, "FragmentLogoutDialog()");

        final FragmentCommonDialog fragment = new FragmentCommonDialog();

        final Bundle args = new Bundle();
        // Kept in the arguments bundle so the text survives when the framework recreates the
        // fragment.
        args.putString(TITLE, title);
        fragment.setArguments(args);

        return fragment;
    }

    /*==============================   生命周期   ================================== */
    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied in onCreate, before onCreateDialog inflates any view, so the dialog layout is
        // measured with the custom density.
        ScreenUtil.INSTANCE.setCustomDensityByShortEdge(getActivity(), getActivity().getApplication());

        if (getArguments() != null) {
            mText = getArguments().getString(TITLE);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        LogUtils.INSTANCE.d(TAG, "onCreateDialog()");

        final Activity activity = getActivity();

        // Inflated with a null parent because the Dialog supplies its own window root.
        @SuppressLint("InflateParams") final View rootView = activity.getLayoutInflater().inflate(R.layout.fragment_logout_dialog, null);

        mTextView = rootView.findViewById(R.id.dialog_textView);
        mTextView.setText(mText);

        final Button yesBtn = rootView.findViewById(R.id.logout_dialog_yes);

        yesBtn.setOnClickListener(v -> {
            mOnClickListener.onCustomClick(true);
            dismiss();
        });

        final Button noBtn = rootView.findViewById(R.id.logout_dialog_no);

        noBtn.setOnClickListener(v -> {
            mOnClickListener.onCustomClick(false);
            dismiss();
        });

        final Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);

        dialog.setContentView(rootView);

        final Window window = dialog.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();

        window.setGravity(Gravity.CENTER);

        final DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);

        final int displayWidth = dm.widthPixels;
        final int displayHeight = dm.heightPixels;

        // Worked example: a 1920x1080 landscape display gives a 960x540 window. A 1080x1920
        // portrait display gives width 1080*2/3 = 720 and height 720*9/16 = 405.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.width = (int) (displayWidth / 2);
            lp.height = displayHeight / 2;
        } else {
            lp.width = (int) (displayWidth * 2 / 3);
            lp.height = lp.width * 9 / 16;
        }
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        window.setAttributes(lp);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs after super.onStart so the dialog window exists. The cast requires the host
        // activity to be a BaseActivity.
        final Window window = getDialog().getWindow();

        // 屏蔽导航栏
        ((BaseActivity) getActivity()).setNavigationBarState(window);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            // Removes this fragment from the manager before showing it again, so a repeated show
            // does not add it twice. Any exception, such as committing after the activity saved
            // its state, is logged, and the dialog is then not shown.
            ft.remove(this).commit();
            super.show(manager, tag);
        } catch (Exception exception) {
            LogUtils.INSTANCE.e(TAG, exception.getMessage());
        }
    }
}
