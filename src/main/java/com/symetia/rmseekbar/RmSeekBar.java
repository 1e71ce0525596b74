/*
 * Draws a video-playback seek bar whose horizontal axis spans one day in seconds, with coloured
 * segments marking recorded ranges by VideoType and a round thumb showing the current progress.
 * The axis rectangle and the pixels-per-second scale are computed in onSizeChanged, which must run
 * before onDraw because mAxis stays null until then. Touch handling either jumps to a pressed
 * point or applies relative drags, clamps progress through setProgress(int, boolean), and reports
 * start, change and stop to an OnSeekBarChangeListener. Segment lists come from setTimeRange,
 * which also records the earliest start and the latest end.
 */
package com.symetia.rmseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RmSeekBar extends View {

	private static final boolean DEBUG = true;

	private static final int BAR_MIN_HEIGHT = 4;// 时间轴的最小高度
	private static final int THUMB_MIN_HEIGHT = BAR_MIN_HEIGHT * 2;// 拖动的标记最小高度
	/**
	 * The axis width is always divided by this day length, whatever ranges are supplied.
	 */
	private static final int HOURS_24 = 24 * 60 * 60;// 这里目前只支持一天的视频
	private static final String TAG = RmSeekBar.class.getSimpleName();
	private int mMinSeconds;// 最小秒时间
	private int mMaxSeconds;// 最大秒时间

	private OnSeekBarChangeListener mOnSeekBarChangeListener;
	/**
	 * Segments to paint; setTimeRange stores the caller's list itself and reorders it.
	 */
	private List<TimeRange> mTimeRangeList;
	/**
	 * Bar rectangle, vertically centred in the content area; null until the first size change.
	 */
	private Rect mAxis;
	private Paint defaultPaint, fillPaint;
	
	private boolean isShowThumbDrawable;//是否显示游标拖动标记
	private int progressBackGround = Color.argb(255, 38, 56, 110);//游标时间轴默认背景颜色，深蓝
	private int normalColor = Color.argb(255, 20, 136, 1);//有普通正常视频的时间段，该段游标显示的颜色，默认为绿色
	private final int alarmColor = Color.argb(255, 255, 0, 0);//有报警视频的时间段，该段游标显示的颜色，默认为红色
	private final int lockColor = Color.argb(255, 255, 206, 0);//有锁定视频的时间段，该段游标显示的颜色，默认为黄色
	private Drawable progressBackgroundDrawable;//游标时间轴背景
	private Drawable normalDrawable;//正常状态游标背景
	private Drawable alarmDrawable;//报警状态游标背景
	private Drawable lockDrawable;//锁定状态游标背景
	private Drawable mThumbDrawable;//拖动游标背景
	
	private final Rect mContent = new Rect();//游标主体
	/**
	 * Reused for every segment: top and bottom come from onSizeChanged, while left and right are
	 * rewritten per range in onDraw.
	 */
	private final Rect mFillAxis = new Rect();//游标填充主体
	/**
	 * Thumb bounds from the last draw; ACTION_DOWN hit-tests against them, so a press before the
	 * first draw sees an empty rectangle.
	 */
	private final RectF mThumbRectF = new RectF();
	private boolean mIsDrag;//是否拖动
	/**
	 * X of the last touch that changed progress; drag offsets are measured from here.
	 */
	private float mPreX;//拖动时当前游标的位置
	/**
	 * Pixels per second; for example, an 864-pixel axis gives 864 / 86400 = 0.01.
	 */
	private float mSpaceOfSeconds;//每秒对应的时间轴宽度
	private int mThumbHeight;//拖动游标的高度
	private int mBarHeight;//游标的高度

	/**
	 * The thumb sits at progress/max of the axis width, independent of the seconds scale used for
	 * segments.
	 */
	private int mMaxProgress = 100;//最大进度
	private int mProgress;//当前进度
	private float mTextSize = 12f;
	private int mTextColor = Color.argb(255, 255, 255, 255);//时间标示字体颜色，默认为白色

	public enum VideoType {
		NORMAL, ALARM, LOCK
	}
	
	public RmSeekBar(Context context) {
		super(context);
		init(null, 0);
	}

	public RmSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public RmSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		mOnSeekBarChangeListener = l;
	}

	/**
	 * Reads styled attributes, falling back to the code defaults, then enforces minimum bar and
	 * thumb heights. setMax runs before setProgress, so the initial progress is clamped against
	 * the attribute's max rather than 100.
	 */
	private void init(AttributeSet attrs, int defStyle) {
		final TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.RmSeekBar, defStyle, 0);

		normalDrawable = a
				.getDrawable(R.styleable.RmSeekBar_normalBackgroundDrawable);
		alarmDrawable = a
				.getDrawable(R.styleable.RmSeekBar_alarmBackgroundDrawable);
		lockDrawable = a
				.getDrawable(R.styleable.RmSeekBar_lockBackgroundDrawable);
		mThumbDrawable = a.getDrawable(R.styleable.RmSeekBar_thumbDrawable);
		progressBackgroundDrawable = a
				.getDrawable(R.styleable.RmSeekBar_progressBackgroundDrawable);
		
		setBarHeight(a.getDimensionPixelSize(
				R.styleable.RmSeekBar_barHeight, BAR_MIN_HEIGHT));
		setThumbHeight(a.getDimensionPixelSize(
				R.styleable.RmSeekBar_thumbHeight, THUMB_MIN_HEIGHT));
		
		setMax(a.getInt(R.styleable.RmSeekBar_maxProgress, mMaxProgress));
		setProgress(a.getInt(R.styleable.RmSeekBar_progress, 0));

		mTextSize = a.getDimension(R.styleable.RmSeekBar_textSize, mTextSize);
		mTextColor = a.getColor(R.styleable.RmSeekBar_textColor, mTextColor);
		isShowThumbDrawable = a.getBoolean(R.styleable.RmSeekBar_isShowThumbDrawable, true);
		progressBackGround = a.getColor(R.styleable.RmSeekBar_progressBackGroundColor, progressBackGround);//默认为深蓝，黑夜模式需要修改
		normalColor = a.getColor(R.styleable.RmSeekBar_progressNormalColor, normalColor);
		
		// The TypedArray must be recycled once read, so every attribute lookup happens above this
		// line.
		a.recycle();

		// Attribute values below the minimum are raised here, so a 2-pixel bar becomes 4 and the
		// thumb is at least 8; later calls to setBarHeight and setThumbHeight bypass this check.
		if (mBarHeight < BAR_MIN_HEIGHT) {
			mBarHeight = BAR_MIN_HEIGHT;
		}
		if (mThumbHeight < THUMB_MIN_HEIGHT) {
			mThumbHeight = THUMB_MIN_HEIGHT;
		}
		initPaint();
	}

	private void initPaint() {
		defaultPaint = new Paint();
		defaultPaint.setAntiAlias(true);
		defaultPaint.setStrokeWidth(5);
		defaultPaint.setStyle(Paint.Style.FILL);

		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStrokeWidth(5);
		fillPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mContent.set(getPaddingLeft(), getPaddingTop(), getWidth()
				- getPaddingRight(), getHeight() - getPaddingBottom());

		// Centres the bar in the content: with top padding 10, content height 40 and bar height 4,
		// the bar spans y 28 to 32.
		mAxis = new Rect(getPaddingLeft(), getPaddingTop() + mContent.height()
				/ 2 - mBarHeight / 2,
				getWidth() - getPaddingRight(), getPaddingTop()
						+ mContent.height() / 2 + mBarHeight / 2);

		mFillAxis.set(mAxis.left, mAxis.top, mAxis.right, mAxis.bottom);
		// Seconds-to-pixels factor used for every segment in onDraw.
		mSpaceOfSeconds = mAxis.width() * 1.0f / HOURS_24;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// A background drawable, when set, replaces the solid progressBackGround colour.
		if (progressBackgroundDrawable != null) {
			progressBackgroundDrawable.setBounds(mAxis);
			progressBackgroundDrawable.draw(canvas);
		} else {
			defaultPaint.setColor(progressBackGround);
			canvas.drawRect(mAxis, defaultPaint);
		}

		canvas.save();
		if (mTimeRangeList != null) {
			for (int i = 0; i < mTimeRangeList.size(); i++) {
				TimeRange timeRange = mTimeRangeList.get(i);
				float startSeconds = timeRange.startSecond;
				float endSeconds = timeRange.endSecond;
				VideoType videoType = timeRange.videoType;

				// Segment edges in pixels from the axis start; 3600 seconds on an 864-pixel axis
				// gives 36.
				int left = Math.round(startSeconds * mSpaceOfSeconds);
				int right = Math.round(endSeconds * mSpaceOfSeconds);
				// Compound assignment truncates back to int, so a zero-width segment at 36 becomes
				// 35 to 36 (35.5 truncates to 35 and 36.5 to 36), one pixel wide and still
				// visible.
				if (left == right) {
					left -= 0.5;
					right += 0.5;
				}
				mFillAxis.left = mAxis.left + left;
				mFillAxis.right = mAxis.left + right;
				// Each type uses its drawable if one was provided, or else a flat colour; a null
				// videoType draws nothing for that range.
				if (videoType == VideoType.NORMAL) {
					if (normalDrawable != null) {
						normalDrawable.setBounds(mFillAxis);
						normalDrawable.draw(canvas);
					} else {
						fillPaint.setColor(normalColor);
						canvas.drawRect(mFillAxis, fillPaint);
					}
				} else if (videoType == VideoType.ALARM) {
					if (alarmDrawable != null) {
						alarmDrawable.setBounds(mFillAxis);
						alarmDrawable.draw(canvas);
					} else {
						fillPaint.setColor(alarmColor);
						canvas.drawRect(mFillAxis, fillPaint);
					}
				} else if (videoType == VideoType.LOCK) {
					if (lockDrawable != null) {
						lockDrawable.setBounds(mFillAxis);
						lockDrawable.draw(canvas);
					} else {
						fillPaint.setColor(lockColor);
						canvas.drawRect(mFillAxis, fillPaint);
					}
				}
			}
		}
		// The thumb is a square of side mThumbHeight centred on the progress point and the bar's
		// midline: progress 50 of 100 on an 800-pixel axis centres it 400 pixels from the left
		// edge.
		if(isShowThumbDrawable){
			mThumbRectF.left = mAxis.left - mThumbHeight / 2f + Math.round(mProgress*1f/mMaxProgress*mAxis.width());
			mThumbRectF.top = mAxis.top + mAxis.height() / 2f - mThumbHeight / 2f;
			mThumbRectF.right = mAxis.left + mThumbHeight / 2f + Math.round(mProgress*1f/mMaxProgress*mAxis.width());
			mThumbRectF.bottom = mAxis.top + mAxis.height() / 2f + mThumbHeight / 2f;
			if (mThumbDrawable != null) {
				mThumbDrawable.setBounds((int) mThumbRectF.left, (int) mThumbRectF.top,
						(int) mThumbRectF.right, (int) mThumbRectF.bottom);
				mThumbDrawable.draw(canvas);
			} else {
				// Without a thumb drawable, the thumb is a blue oval in the same bounds.
				fillPaint.setColor(Color.BLUE);
				canvas.drawOval(mThumbRectF, fillPaint);
			}
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With the thumb hidden, the bar is display-only and touches get default View handling.
		if(!isShowThumbDrawable){
			return super.onTouchEvent(event);
		}
		final int action = event.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			final float x = event.getX();
			final float y = event.getY();
			// Pressing the thumb starts a drag without moving progress; pressing elsewhere in the
			// content first jumps progress to that point.
			if (mThumbRectF.contains(x, y)) {
				disallowInterceptTouchEventByViewParent();
				mPreX = x;
				mIsDrag = true;
				if (mOnSeekBarChangeListener != null) {
					mOnSeekBarChangeListener.onStartTrackingTouch(this);
				}
			} else if (mContent.contains((int) x, (int) y)) {
				disallowInterceptTouchEventByViewParent();
				mPreX = x;
				mIsDrag = true;
				if (mOnSeekBarChangeListener != null) {
					mOnSeekBarChangeListener.onStartTrackingTouch(this);
				}
				// Maps the touch to progress: 200 pixels into an 800-pixel axis with max 100 gives
				// 25.
				int progress = Math.round((x - mAxis.left) * mMaxProgress
						/ mAxis.width());
				setProgress(progress, true);
				invalidate();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			final float mx = event.getX();
			event.getY();
			if (mIsDrag) {
				// The drag is relative to the last point that moved the thumb. For example, a
				// 16-pixel move on an 800-pixel axis with max 100 adds 2.
				int offsetProgress = Math.round((mx - mPreX) * mMaxProgress
						/ mAxis.width());
				
				// mPreX advances only when progress actually steps, so slow moves smaller than one
				// step accumulate instead of being lost.
				if (offsetProgress != 0) {
					setProgress(mProgress + offsetProgress, true);
					mPreX = mx;
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Stop is reported only for gestures that began a drag, but parents regain
			// interception either way.
			if (mIsDrag && mOnSeekBarChangeListener != null) {
				mOnSeekBarChangeListener.onStopTrackingTouch(this);
			}
			mIsDrag = false;
			allowInterceptTouchEventByViewParent();
			break;
		}
		// Returns true for every action so this view keeps receiving the rest of the gesture.
		return true;
	}
	
	public void setBarHeight(int height) {
		this.mBarHeight = height;
	}

	public void setThumbHeight(int height) {
		this.mThumbHeight = height;
	}

	/**
	 * Clamps to 0..max, so -5 becomes 0 and 130 with max 100 becomes 100, and notifies the
	 * listener only when the clamped value differs from the current one. It does not redraw;
	 * callers must invalidate.
	 */
	public void setProgress(int progress, boolean fromUser) {
		if (DEBUG) {
			Log.d(TAG, "setProgress(" + progress + "," + fromUser + ")");
		}
		if (progress < 0) {
			progress = 0;
		}
		if (progress > mMaxProgress) {
			progress = mMaxProgress;
		}
		if (mProgress != progress) {
			mProgress = progress;
			if (mOnSeekBarChangeListener != null) {
				mOnSeekBarChangeListener.onProgressChanged(this, progress,
						fromUser);
			}
		}
	}

	/**
	 * Programmatic setter: it reports fromUser as false and schedules a redraw through
	 * postInvalidate, which also works from non-UI threads.
	 */
	public void setProgress(int progress) {
		if (DEBUG) {
			Log.d(TAG, "setProgress(" + progress + ")");
		}
		setProgress(progress, false);
		postInvalidate();
	}

	/**
	 * The current progress is not re-clamped here; the new bound applies only on the next
	 * setProgress.
	 */
	public void setMax(int max) {
		mMaxProgress = max;
	}

	/**
	 * setMaxSeconds runs before setMinSeconds, and each sorts the list in place, so the stored
	 * list ends up ordered by ascending start second.
	 */
	public void setTimeRange(List<TimeRange> timeRangeList) {
		this.mTimeRangeList = timeRangeList;
		setMaxSeconds(timeRangeList);
		setMinSeconds(timeRangeList);		
		postInvalidate();
	}

	/**
	 * Immutable segment measured in seconds of the day; the outer view reads its private fields
	 * directly.
	 */
	public static class TimeRange implements Serializable {
		private static final long serialVersionUID = 1L;
		private final int startSecond;
		private final int endSecond;
		private final VideoType videoType;

		public TimeRange(int startSecond, int endSecond, VideoType videoType) {
			this.startSecond = startSecond;
			this.endSecond = endSecond;
			this.videoType = videoType;
		}

		@Override
		public String toString() {
			return "TimeRange [startSecond=" + startSecond + ", endSecond="
					+ endSecond + ", videoType=" + videoType + "]";
		}

	}

	/**
	 * 不允许上层，上上层的ViewParent获取TouchEvent。
	 */
	private void disallowInterceptTouchEventByViewParent() {
		// Only the parent and grandparent are asked, so a container further up could still
		// intercept the drag.
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
			ViewParent grandParent = parent.getParent();
			if (grandParent != null) {
				grandParent.requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	/**
	 * 允许上层，上上层的ViewParent获取TouchEvent。
	 */
	private void allowInterceptTouchEventByViewParent() {
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(false);
			ViewParent grandParent = parent.getParent();
			if (grandParent != null) {
				grandParent.requestDisallowInterceptTouchEvent(false);
			}
		}

	}

	public interface OnSeekBarChangeListener {
		void onProgressChanged(RmSeekBar seekBar, int progress,
				boolean fromUser);

		void onStartTrackingTouch(RmSeekBar seekBar);

		void onStopTrackingTouch(RmSeekBar seekBar);
	}
	
	/**
	 * Sorts by ascending start and takes the first; a null or empty list leaves the previous
	 * minimum unchanged.
	 */
	private void setMinSeconds(List<TimeRange> timeRangeList) {
		if(timeRangeList != null) {
			Collections.sort(timeRangeList, new Comparator<TimeRange>() {
	            @Override
	            public int compare(final TimeRange range1, final TimeRange range2) {
	            	return range1.startSecond - range2.startSecond;
	            }
	        });
			if(timeRangeList.size() > 0) {
				this.mMinSeconds = timeRangeList.get(0).startSecond;
			}
		}
	}
	
	/**
	 * Sorts by descending end and takes the first, which is the latest end among all ranges.
	 */
	private void setMaxSeconds(List<TimeRange> timeRangeList) {
		if(timeRangeList != null) {
			Collections.sort(timeRangeList, new Comparator<TimeRange>() {
	            @Override
	            public int compare(final TimeRange range1, final TimeRange range2) {
	            	return range2.endSecond - range1.endSecond;
	            }
	        });
			if(timeRangeList.size() > 0) {
				this.mMaxSeconds = timeRangeList.get(0).endSecond;
			}
		}
	}
	
	/**
	 * Stays 0 until a non-empty list is set.
	 */
	public int getMinSeconds() {
		return this.mMinSeconds;
	}
	
	public int getMaxSeconds() {
		return this.mMaxSeconds;
	}
}
