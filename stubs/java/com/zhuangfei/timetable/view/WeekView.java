// Stand-in for the unserved TimetableView (com.zhuangfei.timetable): only the members this app calls.
package com.zhuangfei.timetable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhuangfei.timetable.listener.IWeekView;
import com.zhuangfei.timetable.model.Schedule;
import com.zhuangfei.timetable.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/** A strip of the term's weeks, each with its number of courses; tap one to show it. The left button sets today's week. */
public class WeekView extends LinearLayout {
    private final LinearLayout weeks;
    private List<? extends Schedule> source = new ArrayList<>();
    private int curWeek = 1, selectedWeek = 1;
    private IWeekView.OnWeekItemClickedListener itemClickedListener;
    private IWeekView.OnWeekLeftClickedListener leftClickedListener;

    public WeekView(Context context) {
        this(context, null);
    }

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView left = new TextView(context);
        left.setText("设置\n当前周");
        left.setGravity(Gravity.CENTER);
        left.setPadding(dp(8), dp(8), dp(8), dp(8));
        left.setOnClickListener(v -> {
            if (leftClickedListener != null) leftClickedListener.onWeekLeftClicked();
        });
        addView(left);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        weeks = new LinearLayout(context);
        scroll.addView(weeks);
        addView(scroll, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    private int dp(float value) {
        return ScreenUtils.dip2px(getContext(), value);
    }

    public WeekView source(List<? extends Schedule> source) {
        this.source = source == null ? new ArrayList<Schedule>() : source;
        return this;
    }

    /** Sets today's week, which is also the one selected. */
    public WeekView curWeek(int week) {
        curWeek = week;
        selectedWeek = week;
        return this;
    }

    public WeekView callback(IWeekView.OnWeekItemClickedListener listener) {
        itemClickedListener = listener;
        return this;
    }

    public WeekView callback(IWeekView.OnWeekLeftClickedListener listener) {
        leftClickedListener = listener;
        return this;
    }

    public WeekView isShow(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
        return this;
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /** The number of weeks: the last week any course is taught in. */
    public int itemCount() {
        int count = 1;
        for (Schedule schedule : source) {
            if (schedule.getWeekList() == null) continue;
            for (Integer week : schedule.getWeekList()) {
                if (week != null) count = Math.max(count, week);
            }
        }
        return count;
    }

    public void showView() {
        updateView();
    }

    public void updateView() {
        weeks.removeAllViews();
        for (int week = 1; week <= itemCount(); week++) {
            int courses = 0;
            for (Schedule schedule : source) {
                if (schedule.getWeekList() != null && schedule.getWeekList().contains(week)) courses++;
            }
            TextView item = new TextView(getContext());
            item.setText("第" + week + "周" + (week == curWeek ? "(本周)" : "") + "\n" + courses + "节课");
            item.setGravity(Gravity.CENTER);
            item.setPadding(dp(10), dp(8), dp(10), dp(8));
            item.setBackgroundColor(week == selectedWeek ? 0xFFE7F3FF : 0x00000000);
            final int clicked = week;
            item.setOnClickListener(v -> {
                selectedWeek = clicked;
                updateView();
                if (itemClickedListener != null) itemClickedListener.onWeekClicked(clicked);
            });
            weeks.addView(item);
        }
    }
}
