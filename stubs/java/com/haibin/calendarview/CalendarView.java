// Stand-in for the unserved CalendarView (com.haibin.calendarview): only the members this app calls.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A month calendar (the platform's): today is selected at first; tapping a day selects it and tells the listener. */
public class CalendarView extends FrameLayout {
    public interface OnCalendarSelectListener {
        /** A day out of the calendar's range was tapped. */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    private Calendar selected;
    private OnCalendarSelectListener listener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        java.util.Calendar today = java.util.Calendar.getInstance();
        selected = new Calendar(today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH) + 1, today.get(java.util.Calendar.DAY_OF_MONTH));
        android.widget.CalendarView month = new android.widget.CalendarView(context);
        addView(month, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        month.setOnDateChangeListener((view, year, monthOfYear, dayOfMonth) -> {
            selected = new Calendar(year, monthOfYear + 1, dayOfMonth);
            // Nothing here calls onCalendarOutOfRange, which the library calls when a day outside
            // its range is tapped.
            if (listener != null) listener.onCalendarSelect(selected, true);
        });
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        this.listener = listener;
    }

    public Calendar getSelectedCalendar() {
        return selected;
    }
}
