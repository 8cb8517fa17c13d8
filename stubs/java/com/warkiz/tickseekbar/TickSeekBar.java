// Stand-in for the unserved TickSeekBar (com.warkiz.tickseekbar): only the members this app calls.
package com.warkiz.tickseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/** A seek bar over the whole numbers from min to max, showing the value and, under it, the values at its tick marks. */
public class TickSeekBar extends LinearLayout {
    private final TextView value;
    private final SeekBar bar;
    private final LinearLayout ticks;
    private int min = 0, max = 100, tickCount = 0;
    private OnSeekChangeListener listener;

    public TickSeekBar(Context context) {
        this(context, null);
    }

    public TickSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        value = new TextView(context);
        value.setGravity(Gravity.CENTER);
        addView(value);
        bar = new SeekBar(context);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ticks = new LinearLayout(context);
        addView(ticks, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                value.setText(String.valueOf(getProgress()));
                if (listener != null) listener.onSeeking(new SeekParams(TickSeekBar.this, getProgress(), fromUser));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onStartTrackingTouch(TickSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onStopTrackingTouch(TickSeekBar.this);
            }
        });
        update(min);
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    public void setMin(float min) {
        int progress = getProgress();
        // Rounded to a whole number, unlike TickSeekBar, which can also keep float progress.
        this.min = Math.round(min);
        update(progress);
    }

    public void setMax(float max) {
        int progress = getProgress();
        this.max = Math.round(max);
        update(progress);
    }

    /** How many tick marks (with their values) are shown, spread evenly from min to max. */
    public void setTickCount(int tickCount) {
        this.tickCount = tickCount;
        update(getProgress());
    }

    public void setProgress(float progress) {
        update(Math.round(progress));
    }

    public int getProgress() {
        return min + bar.getProgress();
    }

    private void update(int progress) {
        bar.setMax(Math.max(0, max - min));
        bar.setProgress(Math.max(0, Math.min(progress, max) - min));
        value.setText(String.valueOf(getProgress()));
        ticks.removeAllViews();
        for (int i = 0; i < tickCount; i++) {
            TextView tick = new TextView(getContext());
            tick.setText(String.valueOf(tickCount == 1 ? min : Math.round(min + (max - min) * i / (float) (tickCount - 1))));
            tick.setGravity(i == 0 ? Gravity.START : i == tickCount - 1 ? Gravity.END : Gravity.CENTER);
            ticks.addView(tick, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
