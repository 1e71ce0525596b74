/*
 * Moves a page by a tiny horizontal offset only when it sits exactly one page from the center.
 */
package com.symetia.ceibaii.video.base;

import android.util.Log;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.symetia.rmmapdemo.utils.NumberUtils;

public class ScrollOffsetTransformer implements ViewPager.PageTransformer {
    public static final String TAG = "ScrollOffsetTransformer";

    @Override
    public void transformPage(View page, float position) {
        if (NumberUtils.isEquals(-1d, position) || NumberUtils.isEquals(1d, position)) {
            Log.e(TAG, "transformPage");
            // At position 1 the offset is -0.001 px and at -1 it is 0.001 px, so the page moves
            // slightly toward the center.
            page.setTranslationX(position * -0.001f);
        }
    }
}
