/*
 * Animates a "loading" label by adding zero to three dots, one more every 500 ms. A runnable
 * reschedules itself and runs only while the view is visible and attached. Hiding or detaching the
 * view removes it.
 */
package ezVideo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 视频加载中的提示文字，显示时末尾的点依次增加
 */
public class LoadingTextView extends AppCompatTextView {
    private static final String TEXT = "加载中";
    private int dots;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The count cycles 0, 1, 2, 3, then back to 0, so after three dots the bare text shows
            // again.
            dots = (dots + 1) % 4;
            StringBuilder text = new StringBuilder(TEXT);
            for (int i = 0; i < dots; i++) text.append('.');
            setText(text);
            postDelayed(this, 500);
        }
    };

    public LoadingTextView(Context context) {
        this(context, null);
    }

    public LoadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(TEXT);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The loop starts on attach only if the view is already visible; otherwise
        // onVisibilityChanged starts it.
        if (getVisibility() == View.VISIBLE) post(tick);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Pending ticks are removed first, so becoming visible again never starts a second loop
        // beside the first.
        removeCallbacks(tick);
        if (visibility == View.VISIBLE && isAttachedToWindow()) post(tick);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Callbacks are removed before detaching, so no tick runs on a detached view.
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
