// Stand-in for the unserved TimetableView (com.zhuangfei.timetable): only the members this app calls.
package com.zhuangfei.timetable.listener;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Builds the header: the month cell (index 0) and one cell per weekday (index 1 = Monday .. 7 = Sunday).
 * weekDates holds the shown week's month (index 0) and day-of-month numbers (1..7); the views that show them go
 * into textViews (and the day cells' layouts into layouts), so onUpdateDate can change their text.
 */
public class OnDateBuildAapter {
    protected String[] dateArray = {"", "周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    protected String[] weekDates = new String[8];
    protected TextView[] textViews = new TextView[8];
    protected LinearLayout[] layouts = new LinearLayout[8];

    public OnDateBuildAapter() {
        setWeekDates(0);
    }

    public View onBuildMonthLayout(LayoutInflater mInflate, int width, int height) {
        TextView month = new TextView(mInflate.getContext());
        month.setGravity(Gravity.CENTER);
        month.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        month.setText(weekDates[0] + "\n月");
        textViews[0] = month;
        return month;
    }

    public View onBuildDayLayout(LayoutInflater mInflate, int pos, int width, int height) {
        LinearLayout layout = new LinearLayout(mInflate.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        TextView day = new TextView(mInflate.getContext());
        day.setText(dateArray[pos]);
        TextView date = new TextView(mInflate.getContext());
        date.setText(weekDates[pos] + "日");
        layout.addView(day);
        layout.addView(date);
        textViews[pos] = date;
        layouts[pos] = layout;
        return layout;
    }

    /** Shows the dates of targetWeek, counted from curWeek, the week of today. */
    public void onUpdateDate(int curWeek, int targetWeek) {
        setWeekDates(targetWeek - curWeek);
        if (textViews[0] != null) textViews[0].setText(weekDates[0] + "\n月");
        for (int i = 1; i < 8; i++) {
            if (textViews[i] != null) textViews[i].setText(weekDates[i] + "日");
        }
    }

    private void setWeekDates(int weeksFromNow) {
        Calendar c = Calendar.getInstance();
        int daysSinceMonday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        c.add(Calendar.DAY_OF_MONTH, weeksFromNow * 7 - daysSinceMonday);
        weekDates[0] = String.valueOf(c.get(Calendar.MONTH) + 1);
        for (int i = 1; i < 8; i++) {
            weekDates[i] = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
    }
}
