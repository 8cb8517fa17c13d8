// Stand-in for the unserved TimetableView (com.zhuangfei.timetable): only the members this app calls.
package com.zhuangfei.timetable.model;

import java.util.ArrayList;
import java.util.List;

/** One course: taught on day (1 = Monday .. 7) from lesson start (1-based) for step lessons, in the weeks of weekList. */
public class Schedule {
    private String name, room, teacher;
    private List<Integer> weekList = new ArrayList<>();
    private int day, start, step = 1;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getRoom() { return room; }
    public void setRoom(String room) { this.room = room; }
    public String getTeacher() { return teacher; }
    public void setTeacher(String teacher) { this.teacher = teacher; }
    public List<Integer> getWeekList() { return weekList; }
    public void setWeekList(List<Integer> weekList) { this.weekList = weekList; }
    public int getDay() { return day; }
    public void setDay(int day) { this.day = day; }
    public int getStart() { return start; }
    public void setStart(int start) { this.start = start; }
    public int getStep() { return step; }
    public void setStep(int step) { this.step = step; }
}
