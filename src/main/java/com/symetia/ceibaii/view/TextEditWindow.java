/*
 * Shows a full-screen popup editor for writing a new message template. OK trims the text, rejects
 * empty text with a toast, appends the text to the list stored in SharedPreferencesUtil and
 * dismisses; SendTextWindow's dismiss listener then reads that stored list back. Each text change
 * scrolls the editor so the last lines stay above the keyboard height the caller passed in.
 */
package com.symetia.ceibaii.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.utils.InputMethodManagerUtils;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class TextEditWindow extends PopupWindow implements View.OnClickListener, TextWatcher {

    private final View contentView;
    private final WeakReference<Context> contextWeakReference;
    private final EditText editText;
    private final int mKeyBoardHeight;

    /**
     * The context must be an Activity, since it is cast to one to read the screen size.
     */
    TextEditWindow(Context context, int keyBoardHeight){
        this.contextWeakReference = new WeakReference<>(context);
        this.mKeyBoardHeight = keyBoardHeight;

        InputMethodManagerUtils.openInputMethod(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.text_edit_window, null);
        WindowManager manager = ((Activity) context).getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        setContentView(contentView);
        setWidth(width);
        // Uses the full screen height, not WRAP_CONTENT, so the editor covers the screen.
        setHeight(height);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);

        Button cancelBtn = contentView.findViewById(R.id.text_edit_cancel_btn);
        cancelBtn.setOnClickListener(this);
        Button okBtn = contentView.findViewById(R.id.text_edit_ok_btn);
        okBtn.setOnClickListener(this);
        editText = contentView.findViewById(R.id.text_edit_et);
        editText.addTextChangedListener(this);
    }

    /**
     * Scrolls by the amount the text overflows the part not covered by the keyboard; for example
     * 20 lines of 50 px is 1000, and a 1600 px view with an 800 px keyboard leaves 800, so it
     * scrolls to 200.
     */
    private void scrollEditTextContent(){
        editText.setMovementMethod(ScrollingMovementMethod.getInstance());
        int lineCount = editText.getLineCount();
        int lineHeight = editText.getLineHeight();
        int totalHeight = lineCount * lineHeight;

        int textViewHeight = editText.getHeight();

        int visibleHeight = textViewHeight - mKeyBoardHeight;
        if (totalHeight > visibleHeight) {
            int scrollY = totalHeight - visibleHeight;
            editText.scrollTo(0, scrollY);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.text_edit_cancel_btn) {
            dismiss();
        } else if (id == R.id.text_edit_ok_btn) {
            // Trimmed text is what gets stored, so whitespace-only input counts as empty.
            String text = editText.getText().toString().trim();
            if (text.length() == 0){
                ToastUtils.getInstance().showToast(contextWeakReference.get(), contextWeakReference.get().getResources().getString(R.string.message_add_input_content));
                return;
            }
            // Reads, appends and writes back the whole stored list; the caller detects the
            // addition by the list growing.
            List<String> list = SharedPreferencesUtil.getInstance().getMessageList();
            list.add(text);

            SharedPreferencesUtil.getInstance().putMessageList(list);
            dismiss();
        }
    }

    /**
     * Toggles like SendTextWindow.showPopupWindow: shows at the bottom when hidden, dismisses when
     * showing.
     */
    void showWindow(){
        if (!this.isShowing()) {
            this.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        } else {
            this.dismiss();
        }
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        LogUtils.INSTANCE.d("TextEditWindow", "beforeTextChanged");
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        LogUtils.INSTANCE.d("TextEditWindow", "onTextChanged");
    }

    /**
     * Runs after each edit so newly typed lines stay visible.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        scrollEditTextContent();
    }
}
