// Stand-in for the unserved TimetableView (com.zhuangfei.timetable): only the members this app calls.
package com.zhuangfei.timetable.listener;

import com.zhuangfei.timetable.model.Schedule;

/** Gives the text shown on a course item. */
public class OnItemBuildAdapter {
    public String getItemText(Schedule schedule, boolean isThisWeek) {
        String text = schedule.getName() + (schedule.getRoom() == null ? "" : "@" + schedule.getRoom());
        return isThisWeek ? text : "[非本周]" + text;
    }
}
