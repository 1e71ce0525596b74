/*
 * Compound view that inflates a layout with a left image and a centered text into itself. It fills
 * both from two custom XML attributes and lets code replace the text or the image later.
 */
package com.symetia.ceibaii.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symetia.ceibaii.R;

/**
 * 顶部的view，含有文字部分
 */
public class AutoText extends LinearLayout {
    private TextView mAutoTextView;

    private ImageView mAutoImageView;

    public AutoText(Context context) {
        super(context);
        initViews(null);
    }

    public AutoText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews(attributeSet);
    }

    public AutoText(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initViews(attributeSet);
    }

    private void initViews(AttributeSet attributeSet) {
        // Index 0 is read as the text and index 1 as the drawable, so they follow the attribute
        // order in R.styleable.AutoText. The one-argument constructor passes a null set, which
        // leaves only theme or default values.
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.AutoText, 0, 0);
        // Passing this as root attaches the inflated children to this layout, so the returned view
        // is searched within this layout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.auto_text, this);
        mAutoTextView = (TextView) view.findViewById(R.id.auto_center_tv);
        mAutoImageView = (ImageView) view.findViewById(R.id.auto_left_img);
        // 获取自定义属性
        String textString = typedArray.getString(0);
        Drawable drawable = typedArray.getDrawable(1);
        mAutoTextView.setText(textString);
        mAutoImageView.setImageDrawable(drawable);
        // The TypedArray is recycled only after both values are read, and it must not be used
        // afterwards.
        typedArray.recycle();
    }

    /**
     * 设置文本内容
     */
    public void setText(String text) {
        mAutoTextView.setText(text);
    }

    public String getText() {
        return mAutoTextView.getText().toString();
    }

    /**
     * 设置左侧图片
     */
    public void setImageView(Drawable drawable) {
        mAutoImageView.setImageDrawable(drawable);
    }

}
