// Stand-in for the unserved TimetableView (com.zhuangfei.timetable): only the members this app calls.
package com.zhuangfei.timetable.listener;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Builds the left column: each lesson's number, with its start time under it when times are set. */
public class OnSlideBuildAdapter {
    private String[] times;
    private int textColor = 0xFF333333;
    private int timeTextColor = 0xFF999999;
    private int background = 0xFFF5F5F5;

    public OnSlideBuildAdapter setTimes(String[] times) {
        this.times = times;
        return this;
    }

    public OnSlideBuildAdapter setTimeTextColor(int color) {
        timeTextColor = color;
        return this;
    }

    public OnSlideBuildAdapter setTextColor(int color) {
        textColor = color;
        return this;
    }

    public OnSlideBuildAdapter setBackground(int color) {
        background = color;
        return this;
    }

    public int getBackground() {
        return background;
    }

    /** The cell of lesson pos (0-based). */
    public View getView(Context context, int pos, int width, int height) {
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER);
        cell.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        TextView number = new TextView(context);
        number.setText(String.valueOf(pos + 1));
        number.setTextColor(textColor);
        number.setTextSize(14);
        cell.addView(number);
        if (times != null && pos < times.length && times[pos] != null) {
            TextView time = new TextView(context);
            time.setText(times[pos]);
            time.setTextColor(timeTextColor);
            time.setTextSize(10);
            cell.addView(time);
        }
        return cell;
    }
}
