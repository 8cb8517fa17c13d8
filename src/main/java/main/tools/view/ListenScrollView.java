/*
 * A ScrollView that hands every scroll-position change to one optional listener, after the base
 * class has processed it.
 */
package main.tools.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ListenScrollView extends ScrollView {
    private OnScrollListener listener;
    public ListenScrollView(Context context) {
        super(context);
    }
    public ListenScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ListenScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public ListenScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // l and t are the new horizontal and vertical scroll offsets, and oldl and oldt the
        // previous ones. With no listener set, scrolling still works and nothing is forwarded.
        if (listener != null) listener.onScroll(l, t, oldl, oldt);
    }
    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }
    public interface OnScrollListener {
        public void onScroll(int l, int t, int oldl, int oldt);
    }
}
