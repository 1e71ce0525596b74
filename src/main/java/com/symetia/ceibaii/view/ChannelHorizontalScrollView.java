/*
 * Horizontal scroller that splits its content into pages of four channels and tracks which page is
 * showing. setPagesScrollParms sets the page width and the page count. computeScroll then updates
 * the current page from the scroll offset as scrolling runs. onScrollPages steps one page left or
 * right from that page and scrolls to the page's start. Until setPagesScrollParms is called the
 * page count is zero, so tracking does nothing and stepping only scrolls to offset zero.
 */
package com.symetia.ceibaii.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;

import com.symetia.ceibaii.utils.LogUtils;

public class ChannelHorizontalScrollView extends HorizontalScrollView {

    private static final String TAG = "VideoChannelHorizontalScrollView";

    public static final int SCROLLPAGES_LEFT = 1;
    public static final int SCROLLPAGES_RIGHT = 2;
    /**
     * Index of the page last settled on, from 0 to mPages - 1. Both computeScroll and
     * onScrollPages write it.
     */
    private int mCurrentPage = 0;
    private int mPages = 0;
    /**
     * Width of one page in pixels; a page starts at its index times this value.
     */
    private int mPageScrollWidth;


    public ChannelHorizontalScrollView(Context context) {
        this(context, null);
    }

    public ChannelHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChannelHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void computeScroll() {
        // With one page or none there is nothing to track, so the page index is left as it is.
        if (mPages > 1) {
            int currentScrollX = getScrollX();
            LogUtils.INSTANCE.d(TAG, "computeScroll()" + "  getScrollX()=" + currentScrollX);
            for (int i = 0; i < mPages - 1; ++i) {
                // With a page width of 1000, offsets 0-599 give page 0 and 600-999 give page 1;
                // offsets 1000-1599 give page 1 and 1600-1999 give page 2. If no range matches,
                // the previous page is kept.
                if (currentScrollX >= i * mPageScrollWidth && currentScrollX < i * mPageScrollWidth + mPageScrollWidth * 3 / 5) {
                    mCurrentPage = i;
                    break;
                } else if (currentScrollX >= i * mPageScrollWidth + mPageScrollWidth * 3 / 5 && currentScrollX < (i + 1) * mPageScrollWidth) {
                    mCurrentPage = i + 1;
                    break;
                }
            }
        }
        super.computeScroll();
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    /**
     * Asks the direct parent and, if there is one, the grandparent not to intercept touch events,
     * so horizontal drags stay with this view. allowInterceptTouchEventByViewParent reverses this
     * on the same two levels.
     */
    public void disallowInterceptTouchEventByViewParent() {
        ViewParent viewParent = getParent();
        if (viewParent != null) {
            viewParent.requestDisallowInterceptTouchEvent(true);

            viewParent = viewParent.getParent();
            if (viewParent != null) {
                viewParent.requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    public void allowInterceptTouchEventByViewParent() {
        ViewParent viewParent = getParent();
        if (viewParent != null) {
            viewParent.requestDisallowInterceptTouchEvent(false);

            viewParent = viewParent.getParent();
            if (viewParent != null) {
                viewParent.requestDisallowInterceptTouchEvent(false);
            }
        }
    }

    /**
     * Pages hold four channels each, rounded up: 8 channels give 2 pages, 10 give 10 / 4 + 1 = 3,
     * and 0 give 0. The current page index is not reset here.
     */
    public void setPagesScrollParms(int width, int channelCount) {
        mPageScrollWidth = width;
        if (channelCount % 4 == 0) {
            mPages = channelCount / 4;
        } else {
            mPages = channelCount / 4 + 1;
        }
        LogUtils.INSTANCE.d(TAG, "mPages = " + mPages + "  mChannelCout = " + channelCount);
    }

    /*
     * 滑动页数
     */
    public void onScrollPages(int direction) {
        // A single page never scrolls. A direction other than the two constants matches neither
        // branch and does nothing.
        if (mPages == 1) return;
        LogUtils.INSTANCE.d(TAG, "mCurrentPage = " + mCurrentPage);
        if (direction == SCROLLPAGES_LEFT) {
            if (mCurrentPage > 0) {
                mCurrentPage--;
            }
            // At the first page a left step stays on page 0 but still scrolls to offset 0, which
            // snaps a partly scrolled view back into place.
            scrollTo(mCurrentPage * mPageScrollWidth, 0);
        } else if (direction == SCROLLPAGES_RIGHT) {
            if (mCurrentPage < mPages - 1) {
                ++mCurrentPage;
            }
            // With 3 pages of width 1000, a right step from page 1 gives page 2 and scrolls to
            // 2000; a further right step stays at 2000.
            scrollTo(mCurrentPage * mPageScrollWidth, 0);
        }
    }
}
