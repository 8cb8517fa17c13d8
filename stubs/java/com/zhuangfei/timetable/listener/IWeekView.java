// Stand-in for the unserved TimetableView (com.zhuangfei.timetable): only the members this app calls.
package com.zhuangfei.timetable.listener;

public interface IWeekView {
    interface OnWeekItemClickedListener {
        void onWeekClicked(int week);
    }

    interface OnWeekLeftClickedListener {
        void onWeekLeftClicked();
    }
}
