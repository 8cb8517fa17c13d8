// Stand-in for the unserved TimetableView (com.zhuangfei.timetable): only the members this app calls.
package com.zhuangfei.timetable.model;

import java.util.ArrayList;
import java.util.List;

/** The background colours of the courses (one per course name), and the grey of courses outside the shown week. */
public class ScheduleColorPool {
    private final List<Integer> colors = new ArrayList<>();

    public ScheduleColorPool clear() {
        colors.clear();
        return this;
    }

    public ScheduleColorPool add(int... colors) {
        for (int color : colors) this.colors.add(color);
        return this;
    }

    public int getColor(int index) {
        return colors.isEmpty() ? 0xFF2898F6 : colors.get(Math.abs(index) % colors.size());
    }

    public int getUselessColor() {
        return 0xFFE0E0E0;
    }
}
