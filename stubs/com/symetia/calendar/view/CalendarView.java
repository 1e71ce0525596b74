// Stand-in for the maker's com.symetia.calendar month view (served nowhere), written from its callers.
package com.symetia.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.symetia.calendar.listener.OnItemClickListener;
import com.symetia.calendar.listener.OnSlideListener;

import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A month grid: a row of weekday names (Sunday first), then six week rows of day numbers. The selected day has a
 * filled circle, today a bold blue number; under a day, dots mark a normal recording (green), an alarm recording
 * (red) and GPS (orange). Months are numbered 1-12.
 */
public class CalendarView extends View {
    private static final int SELECTED = Color.rgb(33, 150, 243), NORMAL = Color.rgb(76, 175, 80),
            ALARM = Color.rgb(244, 67, 54), GPS = Color.rgb(255, 152, 0);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector detector;
    private final int todayYear, todayMonth, todayDay;
    private String[] weekArr = {"S", "M", "T", "W", "T", "F", "S"};
    private int year, month, selectedDay;
    private Map<Integer, Boolean> normalMarks = Collections.emptyMap(), alarmMarks = Collections.emptyMap(),
            gpsMarks = Collections.emptyMap();
    private OnItemClickListener itemListener;
    private OnSlideListener slideListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar now = Calendar.getInstance();
        year = todayYear = now.get(Calendar.YEAR);
        month = todayMonth = now.get(Calendar.MONTH) + 1;
        selectedDay = todayDay = now.get(Calendar.DAY_OF_MONTH);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return dayTouched(e, false);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                dayTouched(e, true);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                float dx = e2.getX() - (e1 == null ? e2.getX() : e1.getX());
                float dy = e2.getY() - (e1 == null ? e2.getY() : e1.getY());
                if (slideListener == null || Math.abs(dx) < 40 * dp() || Math.abs(dx) < Math.abs(dy)) return false;
                if (dx < 0) slideListener.onLeftSlideListener();
                else slideListener.onRigthSlideListener();
                return true;
            }
        });
    }

    public void setWeekArr(String[] weekArr) {
        this.weekArr = weekArr;
        invalidate();
    }

    public void setOnSlideListener(OnSlideListener l) {
        slideListener = l;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        itemListener = l;
    }

    /** Marks: days (keys) of the shown month whose value is true. */
    public void setVideoNormalRecordMap(Map<Integer, Boolean> marks) {
        normalMarks = new HashMap<>(marks);
        postInvalidate();
    }

    public void setVideoAlarmRecordMap(Map<Integer, Boolean> marks) {
        alarmMarks = new HashMap<>(marks);
        postInvalidate();
    }

    public void setGpsMarkerMap(Map<Integer, Boolean> marks) {
        gpsMarks = new HashMap<>(marks);
        postInvalidate();
    }

    /** Selects the day and tells the listener what that day has. */
    public void setOnClickData(int day) {
        selectedDay = Math.max(1, Math.min(day, getDaysOfMonth(year, month)));
        invalidate();
        if (itemListener != null) {
            itemListener.onClickData(marked(normalMarks, selectedDay) || marked(alarmMarks, selectedDay), marked(gpsMarks, selectedDay));
        }
    }

    /** Shows the month (its marks cleared until the caller sets new ones) with the day selected. */
    public void jumpDate(int year, int month, int day) {
        showMonth(year, month);
        selectedDay = Math.max(1, Math.min(day, getDaysOfMonth(this.year, this.month)));
    }

    /** The selected date as yyyy-MM-dd. */
    public String getYearAndMonthAndDay() {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, selectedDay);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public void clickLeftMonth() {
        showMonth(year, month - 1);
    }

    public void clickRightMonth() {
        showMonth(year, month + 1);
    }

    public int getDaysOfMonth(int year, int month) {
        return new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private void showMonth(int y, int m) {
        year = y + Math.floorDiv(m - 1, 12);
        month = Math.floorMod(m - 1, 12) + 1;
        selectedDay = Math.min(selectedDay, getDaysOfMonth(year, month));
        normalMarks = alarmMarks = gpsMarks = Collections.emptyMap();
        invalidate();
    }

    private static boolean marked(Map<Integer, Boolean> marks, int day) {
        return Boolean.TRUE.equals(marks.get(day));
    }

    private float dp() {
        return getResources().getDisplayMetrics().density;
    }

    /** The column (0 = Sunday) of the month's first day. */
    private int firstColumn() {
        return new GregorianCalendar(year, month - 1, 1).get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private boolean dayTouched(MotionEvent e, boolean longPress) {
        float header = 28 * dp();
        if (e.getY() < header) return false;
        int col = (int) (e.getX() / (getWidth() / 7f)), row = (int) ((e.getY() - header) / ((getHeight() - header) / 6f));
        int day = row * 7 + Math.min(col, 6) - firstColumn() + 1;
        if (day < 1 || day > getDaysOfMonth(year, month)) return false;
        selectedDay = day;
        invalidate();
        if (itemListener != null) {
            itemListener.OnItemClick(day, longPress);
            if (longPress) itemListener.OnLongPressClick(new GregorianCalendar(year, month - 1, day).getTime());
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED ? (int) (7 * 44 * dp()) : MeasureSpec.getSize(widthSpec);
        int wanted = (int) (28 * dp() + 6 * Math.min(width / 7f, 44 * dp()));
        setMeasuredDimension(width, resolveSize(wanted, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float d = dp(), header = 28 * d, cellW = getWidth() / 7f, rowH = (getHeight() - header) / 6f;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(13 * d);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setColor(Color.GRAY);
        for (int i = 0; i < 7 && i < weekArr.length; i++) canvas.drawText(weekArr[i], (i + 0.5f) * cellW, 19 * d, paint);
        int first = firstColumn(), days = getDaysOfMonth(year, month);
        paint.setTextSize(15 * d);
        for (int day = 1; day <= days; day++) {
            int idx = first + day - 1;
            float cx = (idx % 7 + 0.5f) * cellW, cy = header + (idx / 7 + 0.45f) * rowH;
            boolean today = year == todayYear && month == todayMonth && day == todayDay;
            if (day == selectedDay) {
                paint.setColor(SELECTED);
                canvas.drawCircle(cx, cy, Math.min(cellW, rowH) * 0.38f, paint);
            }
            paint.setColor(day == selectedDay ? Color.WHITE : today ? SELECTED : Color.DKGRAY);
            paint.setTypeface(today ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            canvas.drawText(String.valueOf(day), cx, cy + 5 * d, paint);
            int[] colors = {marked(normalMarks, day) ? NORMAL : 0, marked(alarmMarks, day) ? ALARM : 0, marked(gpsMarks, day) ? GPS : 0};
            float x = cx - 6 * d;
            for (int c : colors) {
                if (c != 0) {
                    paint.setColor(c);
                    canvas.drawCircle(x, cy + rowH * 0.42f, 2.5f * d, paint);
                }
                x += 6 * d;
            }
        }
    }
}
