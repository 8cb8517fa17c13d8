// Stand-in for the unserved jaaksi pickerview (org.jaaksi.pickerview): only the members this app calls.
package org.jaaksi.pickerview.picker;

import android.content.Context;

import org.jaaksi.pickerview.widget.PickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Picks a date and time: one wheel for each field in the type flags (year 0x01, month 0x02, day 0x04,
 * hour 0x08, minute 0x10), within the range set; the fields left out keep the selected date's values.
 */
public class TimePicker extends BasePicker {
    private static final int TYPE_YEAR = 0x01, TYPE_MONTH = 0x02, TYPE_DAY = 0x04, TYPE_HOUR = 0x08, TYPE_MINUTE = 0x10;

    public interface OnTimeSelectListener {
        void onTimeSelect(TimePicker picker, Date date);
    }

    private final int type;
    private final OnTimeSelectListener listener;
    private long start, end;
    private int minuteOffset = 1;
    private final Calendar selected = Calendar.getInstance();
    private PickerView year, month, day, hour, minute;

    private TimePicker(Context context, int type, OnTimeSelectListener listener) {
        super(context);
        this.type = type;
        this.listener = listener;
    }

    public static class Builder {
        private final TimePicker picker;

        public Builder(Context context, int type, OnTimeSelectListener listener) {
            picker = new TimePicker(context, type, listener);
            Calendar last = Calendar.getInstance();
            last.set(2100, Calendar.DECEMBER, 31, 23, 59, 59);
            picker.start = 0;
            picker.end = last.getTimeInMillis();
        }

        public Builder setRangDate(long startMillis, long endMillis) {
            picker.start = startMillis;
            picker.end = endMillis;
            return this;
        }

        /** Minutes are offered in steps of this many. */
        public Builder setTimeMinuteOffset(int offset) {
            picker.minuteOffset = Math.max(1, offset);
            return this;
        }

        public TimePicker create() {
            picker.build();
            picker.initDialog();
            return picker;
        }
    }

    private void build() {
        selected.setTimeInMillis(clamp(System.currentTimeMillis()));
        PickerView.OnSelectedListener onSelected = (view, position) -> readWheels();
        if ((type & TYPE_YEAR) != 0) year = addPicker();
        if ((type & TYPE_MONTH) != 0) month = addPicker();
        if ((type & TYPE_DAY) != 0) day = addPicker();
        if ((type & TYPE_HOUR) != 0) hour = addPicker();
        if ((type & TYPE_MINUTE) != 0) minute = addPicker();
        Calendar from = Calendar.getInstance();
        from.setTimeInMillis(start);
        Calendar to = Calendar.getInstance();
        to.setTimeInMillis(end);
        if (year != null) year.setItems(numbers(from.get(Calendar.YEAR), to.get(Calendar.YEAR), 1, "年"));
        if (month != null) month.setItems(numbers(1, 12, 1, "月"));
        if (hour != null) hour.setItems(numbers(0, 23, 1, "时"));
        if (minute != null) minute.setItems(numbers(0, 59, minuteOffset, "分"));
        for (PickerView v : new PickerView[]{year, month, day, hour, minute}) {
            if (v != null) v.setOnSelectedListener(onSelected);
        }
        showSelected();
    }

    private static List<String> numbers(int from, int to, int step, String unit) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i += step) list.add((i < 10 ? "0" + i : String.valueOf(i)) + unit);
        return list;
    }

    private long clamp(long millis) {
        return Math.max(start, Math.min(end, millis));
    }

    /** Puts each wheel that is at rest on the field of the selected date. */
    private void showSelected() {
        Calendar from = Calendar.getInstance();
        from.setTimeInMillis(start);
        place(year, selected.get(Calendar.YEAR) - from.get(Calendar.YEAR));
        place(month, selected.get(Calendar.MONTH));
        if (day != null && day.getItemCount() != selected.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            day.setItems(numbers(1, selected.getActualMaximum(Calendar.DAY_OF_MONTH), 1, "日"));
        }
        place(day, selected.get(Calendar.DAY_OF_MONTH) - 1);
        place(hour, selected.get(Calendar.HOUR_OF_DAY));
        place(minute, selected.get(Calendar.MINUTE) / minuteOffset);
    }

    private static void place(PickerView view, int position) {
        if (view != null && !view.isScrolling()) view.setSelectedPosition(position);
    }

    /** Takes the wheels' values into the selected date (the day is kept within the chosen month). */
    private void readWheels() {
        Calendar from = Calendar.getInstance();
        from.setTimeInMillis(start);
        Calendar c = Calendar.getInstance();
        c.clear();
        int y = year != null ? from.get(Calendar.YEAR) + year.getSelectedPosition() : selected.get(Calendar.YEAR);
        int m = month != null ? month.getSelectedPosition() : selected.get(Calendar.MONTH);
        c.set(y, m, 1);
        int d = day != null ? day.getSelectedPosition() + 1 : selected.get(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, Math.min(d, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        c.set(Calendar.HOUR_OF_DAY, hour != null ? hour.getSelectedPosition() : selected.get(Calendar.HOUR_OF_DAY));
        c.set(Calendar.MINUTE, minute != null ? minute.getSelectedPosition() * minuteOffset : selected.get(Calendar.MINUTE));
        selected.setTimeInMillis(clamp(c.getTimeInMillis()));
        showSelected();
    }

    public void setSelectedDate(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(clamp(millis));
        c.set(Calendar.MINUTE, c.get(Calendar.MINUTE) / minuteOffset * minuteOffset);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        selected.setTimeInMillis(c.getTimeInMillis());
        showSelected();
    }

    @Override
    public void onConfirm() {
        readWheels();
        if (listener != null) listener.onTimeSelect(this, selected.getTime());
    }
}
