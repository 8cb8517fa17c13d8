// Stand-in for the unserved TimetableView (com.zhuangfei.timetable): only the members this app calls.
package com.zhuangfei.timetable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zhuangfei.timetable.listener.ISchedule;
import com.zhuangfei.timetable.listener.OnDateBuildAapter;
import com.zhuangfei.timetable.listener.OnItemBuildAdapter;
import com.zhuangfei.timetable.listener.OnSlideBuildAdapter;
import com.zhuangfei.timetable.model.Schedule;
import com.zhuangfei.timetable.model.ScheduleColorPool;
import com.zhuangfei.timetable.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A week's timetable: a header of dates, a left column of lesson numbers and, for each weekday, the courses of
 * the shown week placed by their first lesson and length. Tap a course for the courses in its cell.
 */
public class TimetableView extends LinearLayout {
    private final LinearLayout header;
    private final LinearLayout slide;
    private final FrameLayout[] days = new FrameLayout[7];
    private final ScheduleColorPool colorPool = new ScheduleColorPool();
    private List<? extends Schedule> source = new ArrayList<>();
    private int curWeek = 1, shownWeek = 1, maxSlideItem = 12, monthWidthDp = 40;
    private boolean showNotCurWeek = true;
    private float dateAlpha = 1, slideAlpha = 1, itemAlpha = 1;
    private ISchedule.OnItemClickListener itemClickListener;
    private ISchedule.OnItemLongClickListener itemLongClickListener;
    private ISchedule.OnWeekChangedListener weekChangedListener;
    private OnItemBuildAdapter itemBuildAdapter = new OnItemBuildAdapter();
    private OnDateBuildAapter dateBuildAdapter = new OnDateBuildAapter();
    private final OnSlideBuildAdapter slideBuildAdapter = new OnSlideBuildAdapter();

    public TimetableView(Context context) {
        this(context, null);
    }

    public TimetableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = new LinearLayout(context);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ScrollView scroll = new ScrollView(context);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout body = new LinearLayout(context);
        scroll.addView(body, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        slide = new LinearLayout(context);
        slide.setOrientation(VERTICAL);
        body.addView(slide, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < 7; i++) {
            days[i] = new FrameLayout(context);
            body.addView(days[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private int dp(float value) {
        return ScreenUtils.dip2px(getContext(), value);
    }

    private int itemHeight() {
        return dp(50);
    }

    public TimetableView source(List<? extends Schedule> source) {
        this.source = source == null ? new ArrayList<Schedule>() : source;
        return this;
    }

    /** Sets the week of today (and shows it). */
    public TimetableView curWeek(int week) {
        curWeek = week;
        shownWeek = week;
        return this;
    }

    public int curWeek() {
        return curWeek;
    }

    /** The name of the term the courses belong to (the view's content description). */
    public TimetableView curTerm(String term) {
        setContentDescription(term);
        return this;
    }

    /** How many lessons a day has (rows). */
    public TimetableView maxSlideItem(int count) {
        maxSlideItem = count;
        return this;
    }

    /** Whether courses not taught in the shown week are drawn (greyed). */
    public TimetableView isShowNotCurWeek(boolean show) {
        showNotCurWeek = show;
        return this;
    }

    /** Width of the left column, in dp. */
    public TimetableView monthWidthDp(int width) {
        monthWidthDp = width;
        return this;
    }

    /** Opacity of the header, of the left column and of the course items. */
    public TimetableView alpha(float dateAlpha, float slideAlpha, float itemAlpha) {
        this.dateAlpha = dateAlpha;
        this.slideAlpha = slideAlpha;
        this.itemAlpha = itemAlpha;
        return this;
    }

    public TimetableView callback(ISchedule.OnItemClickListener listener) {
        itemClickListener = listener;
        return this;
    }

    public TimetableView callback(ISchedule.OnItemLongClickListener listener) {
        itemLongClickListener = listener;
        return this;
    }

    public TimetableView callback(ISchedule.OnWeekChangedListener listener) {
        weekChangedListener = listener;
        return this;
    }

    public TimetableView callback(OnItemBuildAdapter adapter) {
        itemBuildAdapter = adapter;
        return this;
    }

    public TimetableView callback(OnDateBuildAapter adapter) {
        dateBuildAdapter = adapter;
        return this;
    }

    public ScheduleColorPool colorPool() {
        return colorPool;
    }

    public OnDateBuildAapter onDateBuildListener() {
        return dateBuildAdapter;
    }

    public OnSlideBuildAdapter onSlideBuildListener() {
        return slideBuildAdapter;
    }

    public void showView() {
        updateDateView();
        updateSlideView();
        updateView();
        if (weekChangedListener != null) weekChangedListener.onWeekChanged(shownWeek);
    }

    /** Shows another week's courses; today's week stays as it is. */
    public void changeWeekOnly(int week) {
        shownWeek = week;
        updateView();
        if (weekChangedListener != null) weekChangedListener.onWeekChanged(week);
    }

    /** Makes week the week of today and shows it. */
    public void changeWeekForce(int week) {
        curWeek(week);
        updateDateView();
        updateView();
        if (weekChangedListener != null) weekChangedListener.onWeekChanged(week);
    }

    public void updateDateView() {
        header.removeAllViews();
        header.setAlpha(dateAlpha);
        dateBuildAdapter.onUpdateDate(curWeek, shownWeek);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int monthWidth = dp(monthWidthDp);
        int dayWidth = (getResources().getDisplayMetrics().widthPixels - monthWidth) / 7;
        int height = dp(50);
        header.addView(dateBuildAdapter.onBuildMonthLayout(inflater, monthWidth, height), new LayoutParams(monthWidth, LayoutParams.WRAP_CONTENT));
        for (int pos = 1; pos <= 7; pos++) {
            header.addView(dateBuildAdapter.onBuildDayLayout(inflater, pos, dayWidth, height), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void updateSlideView() {
        slide.removeAllViews();
        slide.setAlpha(slideAlpha);
        slide.setBackgroundColor(slideBuildAdapter.getBackground());
        for (int i = 0; i < maxSlideItem; i++) {
            slide.addView(slideBuildAdapter.getView(getContext(), i, dp(monthWidthDp), itemHeight()));
        }
    }

    /** Lays the courses of the shown week out again. */
    public void updateView() {
        int itemHeight = itemHeight();
        for (FrameLayout day : days) {
            day.removeAllViews();
            day.setMinimumHeight(itemHeight * maxSlideItem);
        }
        // courses of other weeks first, so that the shown week's courses lie on top
        for (int pass = 0; pass < 2; pass++) {
            for (Schedule schedule : source) {
                boolean thisWeek = schedule.getWeekList() != null && schedule.getWeekList().contains(shownWeek);
                if (thisWeek != (pass == 1) || (!thisWeek && !showNotCurWeek)) continue;
                if (schedule.getDay() < 1 || schedule.getDay() > 7 || schedule.getStart() < 1) continue;
                days[schedule.getDay() - 1].addView(item(schedule, thisWeek, itemHeight));
            }
        }
    }

    private View item(final Schedule schedule, boolean thisWeek, int itemHeight) {
        TextView item = new TextView(getContext());
        item.setText(itemBuildAdapter.getItemText(schedule, thisWeek));
        item.setTextSize(12);
        item.setTextColor(thisWeek ? 0xFFFFFFFF : 0xFF999999);
        item.setGravity(Gravity.CENTER);
        item.setPadding(dp(2), dp(2), dp(2), dp(2));
        item.setBackgroundColor(thisWeek ? colorPool.getColor(String.valueOf(schedule.getName()).hashCode()) : colorPool.getUselessColor());
        item.setAlpha(itemAlpha);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, schedule.getStep()) * itemHeight - dp(2));
        params.topMargin = (schedule.getStart() - 1) * itemHeight + dp(1);
        params.leftMargin = params.rightMargin = dp(1);
        item.setLayoutParams(params);
        item.setOnClickListener(v -> {
            if (itemClickListener != null) itemClickListener.onItemClick(v, schedulesAt(schedule));
        });
        item.setOnLongClickListener(v -> {
            if (itemLongClickListener == null) return false;
            itemLongClickListener.onLongClick(v, schedule.getDay(), schedule.getStart());
            return true;
        });
        return item;
    }

    /** The shown courses that share a lesson with this one on its day. */
    private List<Schedule> schedulesAt(Schedule at) {
        List<Schedule> list = new ArrayList<>();
        for (Schedule s : source) {
            boolean thisWeek = s.getWeekList() != null && s.getWeekList().contains(shownWeek);
            if (s.getDay() == at.getDay() && (thisWeek || showNotCurWeek)
                    && s.getStart() < at.getStart() + Math.max(1, at.getStep()) && at.getStart() < s.getStart() + Math.max(1, s.getStep())) {
                list.add(s);
            }
        }
        return list;
    }
}
