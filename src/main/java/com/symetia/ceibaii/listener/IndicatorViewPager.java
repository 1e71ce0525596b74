/*
 * Lets an indicator follow a ViewPager: it is handed the pager, then gets its scroll, state and
 * selection callbacks.
 */
package com.symetia.ceibaii.listener;

import androidx.viewpager.widget.ViewPager;

/**
 * 自定义ViewPager适配联动接口
 */
public interface IndicatorViewPager {
    void onPageScrollStateChanged(int state);

    void setIndicatorViewPager(ViewPager viewPager);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);
}
