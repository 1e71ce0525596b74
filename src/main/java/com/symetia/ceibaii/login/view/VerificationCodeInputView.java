/*
 * Stacks two children in a RelativeLayout: a horizontal row of CODE_LENGTH equal-width TextViews,
 * and a numeric EditText added after the row so it lies on top and takes the touches. The
 * EditText's text and background are transparent. Every edit to it runs showCode, which copies one
 * character into each box, moves the highlight and reports to the listener. The length filter caps
 * the text at CODE_LENGTH, so the boxes never run out.
 */
package com.symetia.ceibaii.login.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.utils.InputMethodManagerUtils;

/**
 * Verification code input: a row of digit boxes with a transparent EditText laid over them that
 * takes the typing. The listener hears onComplete once every box is filled and onInput otherwise.
 */
public class VerificationCodeInputView extends RelativeLayout {
    /**
     * Sets the box count, the length filter and the completion test, so changing it changes all
     * three together.
     */
    private static final int CODE_LENGTH = 6;

    private final TextView[] mBoxes = new TextView[CODE_LENGTH];
    private final EditText mEditText;
    private OnInputListener mOnInputListener;

    public interface OnInputListener {
        void onComplete(String code);

        void onInput();
    }

    public VerificationCodeInputView(Context context) {
        this(context, null);
    }

    public VerificationCodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout boxes = new LinearLayout(context);
        boxes.setOrientation(LinearLayout.HORIZONTAL);
        // 4dp converted to pixels, for example 12 px at density 3.0; each box gets it on both
        // sides.
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < CODE_LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(20);
            box.setTextColor(Color.BLACK);
            box.setBackgroundResource(R.drawable.code_box_selector);
            // Width 0 with weight 1 splits the row evenly among the boxes.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            lp.setMargins(margin, 0, margin, 0);
            boxes.addView(box, lp);
            mBoxes[i] = box;
        }
        addView(boxes, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mEditText = new EditText(context);
        mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Typed or pasted text beyond CODE_LENGTH characters is cut off, so showCode never sees
        // more.
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        mEditText.setBackgroundColor(Color.TRANSPARENT);
        // Transparent text, no cursor and no long-click menu keep the real field unseen, so the
        // code appears only in the boxes.
        mEditText.setTextColor(Color.TRANSPARENT);
        mEditText.setCursorVisible(false);
        mEditText.setLongClickable(false);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showCode(s.toString());
            }
        });
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Runs before any listener can be set, so it only clears the boxes and highlights the
        // first one.
        showCode("");
    }

    private void showCode(String code) {
        for (int i = 0; i < CODE_LENGTH; i++) {
            // Box i shows the i-th character or nothing. With 3 digits typed, boxes 0 to 2 are
            // filled and box min(3, 5) = 3 is highlighted; with 6 digits, the last box stays
            // highlighted.
            mBoxes[i].setText(i < code.length() ? String.valueOf(code.charAt(i)) : "");
            // The box that takes the next digit is highlighted.
            mBoxes[i].setSelected(i == Math.min(code.length(), CODE_LENGTH - 1));
        }
        // Without a listener, the boxes still update and only the callbacks are skipped.
        if (mOnInputListener == null) return;
        // onComplete fires each time the text reaches full length, including after the last digit
        // is deleted and typed again. Any shorter text, even empty, calls onInput.
        if (code.length() == CODE_LENGTH) {
            mOnInputListener.onComplete(code);
        } else {
            mOnInputListener.onInput();
        }
    }

    public void setOnInputListener(OnInputListener onInputListener) {
        mOnInputListener = onInputListener;
    }

    /**
     * Focuses the input and opens the soft keyboard.
     */
    public EditText getEtFocus() {
        // Opening the keyboard is a side effect of this getter; every call returns the same
        // EditText.
        InputMethodManagerUtils.openInputMethod(getContext(), mEditText);
        return mEditText;
    }
}
