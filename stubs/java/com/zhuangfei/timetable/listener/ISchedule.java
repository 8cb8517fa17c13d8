// Stand-in for the unserved TimetableView (com.zhuangfei.timetable): only the members this app calls.
package com.zhuangfei.timetable.listener;

import android.view.View;

import com.zhuangfei.timetable.model.Schedule;

import java.util.List;

public interface ISchedule {
    interface OnItemClickListener {
        /** A course was tapped; scheduleList holds every course in that cell. */
        void onItemClick(View v, List<Schedule> scheduleList);
    }

    interface OnItemLongClickListener {
        /** A course was long-pressed: its day (1 = Monday) and first lesson (1-based). */
        void onLongClick(View v, int day, int start);
    }

    interface OnWeekChangedListener {
        void onWeekChanged(int curWeek);
    }
}
