// Stand-in for the unserved SmartRefreshLayout 1.x (com.scwang.smartrefresh): only the members this app calls.
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Row of a spinner and a state text, shared by the classic header and footer. */
public abstract class InternalClassics extends LinearLayout {
    protected final ProgressBar progress;
    protected final TextView title;
    private final String[] texts;

    /** texts: pulling, ready to release, running, finished, failed. */
    protected InternalClassics(Context context, String[] texts) {
        super(context);
        this.texts = texts;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        progress.setVisibility(GONE);
        addView(progress);
        title = new TextView(context);
        title.setTextColor(Color.parseColor("#666666"));
        title.setTextSize(14);
        title.setPadding(dp(10), 0, 0, 0);
        addView(title);
        setDrawableSize(20);
        onPulling(false);
    }

    protected final int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /** Size of the spinner, in dp. */
    protected InternalClassics setDrawableSize(float size) {
        progress.setLayoutParams(new LayoutParams(dp(size), dp(size)));
        return this;
    }

    public View getView() {
        return this;
    }

    public void onPulling(boolean ready) {
        progress.setVisibility(GONE);
        title.setText(texts[ready ? 1 : 0]);
    }

    public void onStart() {
        progress.setVisibility(VISIBLE);
        title.setText(texts[2]);
    }

    public void onFinish(boolean success) {
        progress.setVisibility(GONE);
        title.setText(texts[success ? 3 : 4]);
    }
}
