/*
 * A ViewGroup holding one label that it creates itself. setProgress stores a clamped position and
 * the text, then asks for layout. onMeasure sizes the strip to the label plus padding unless the
 * parent imposes a size. onLayout places the label at the share of the free width that the
 * progress gives. Callers need only setProgress, since the label's look is fixed in the
 * constructor.
 */
package com.symetia.ceibaii.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.symetia.ceibaii.R;

/**
 * The strip above the playback seek bar: its time label moves along it with the progress, from
 * the start edge at 0 to the end edge at MAX_PROGRESS, the seek bar range of the playback screens.
 */
public class TextMoveLayout extends ViewGroup {
    private static final int MAX_PROGRESS = 10000;

    private final TextView mLabel;
    private int mProgress;

    public TextMoveLayout(Context context) {
        this(context, null);
    }

    public TextMoveLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextMoveLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLabel = new TextView(context);
        mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mLabel.setTextColor(ContextCompat.getColor(context, R.color.video_text_light));
        mLabel.setBackgroundColor(ContextCompat.getColor(context, R.color.bottom_tab_color));
        // 4 dp of side padding and a quarter of that above and below, converted to pixels for this
        // screen.
        int padding = Math.round(4 * getResources().getDisplayMetrics().density);
        mLabel.setPadding(padding, padding / 4, padding, padding / 4);
        mLabel.setSingleLine(true);
        addView(mLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * @param progress seek bar progress, 0 to 10000; values outside are held at the ends
     * @param text     the label, e.g. the played time
     */
    public void setProgress(int progress, String text) {
        mProgress = Math.max(0, Math.min(progress, MAX_PROGRESS));
        mLabel.setText(text);
        // A relayout is requested even when only the text changes, because a longer label shrinks
        // the free width that the position is taken from.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(mLabel, widthMeasureSpec, heightMeasureSpec);
        int width = mLabel.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
        int height = mLabel.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the wrapped size unless the spec is exact or the content exceeds an
        // at-most limit.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int labelWidth = mLabel.getMeasuredWidth();
        // Free width is the distance the label can travel; it is held at 0, so a label wider than
        // the strip sits at the start padding.
        int free = Math.max(0, r - l - getPaddingLeft() - getPaddingRight() - labelWidth);
        // Example: 600 px of inner width and a 100 px label leave 500 free; progress 2500 of 10000
        // puts the label 125 px in.
        int left = getPaddingLeft() + Math.round(free * (float) mProgress / MAX_PROGRESS);
        mLabel.layout(left, getPaddingTop(), left + labelWidth, getPaddingTop() + mLabel.getMeasuredHeight());
    }
}
