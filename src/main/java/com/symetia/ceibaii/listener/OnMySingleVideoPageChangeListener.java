/*
 * Restates ViewPager.OnPageChangeListener's three callbacks unchanged, giving the single-video
 * pager its own listener type.
 */
package com.symetia.ceibaii.listener;

import androidx.viewpager.widget.ViewPager;

public interface OnMySingleVideoPageChangeListener extends ViewPager.OnPageChangeListener {
    @Override
    void onPageScrollStateChanged(int state);

    @Override
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    @Override
    void onPageSelected(int position);
}
