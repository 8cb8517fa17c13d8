// Stand-in for the unserved SmartRefreshLayout 1.x (com.scwang.smartrefresh): only the members this app calls.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.core.view.ScrollingView;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Holds its content (the children given in XML or added later). Pulling the content down past the header's
 * height, when it is at its top, starts a refresh; pulling it up at its end starts a load-more. The listener
 * is called, the header/footer shows the running state until finishRefresh/finishLoadMore, then the
 * content slides back.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static DefaultRefreshHeaderCreator headerCreator;
    private static DefaultRefreshFooterCreator footerCreator;

    private static final int IDLE = 0, PULL_DOWN = 1, PULL_UP = 2, REFRESHING = 3, LOADING = 4, FINISHING = 5;

    private final RefreshHeader header;
    private final RefreshFooter footer;
    private final int barHeight;
    private final int touchSlop;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private int state = IDLE;
    private float downX, downY, offset;
    private View target;
    private ValueAnimator animator;

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        headerCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        footerCreator = creator;
    }

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        barHeight = Math.round(60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = headerCreator != null ? headerCreator.createRefreshHeader(context, this) : new ClassicsHeader(context);
        footer = footerCreator != null ? footerCreator.createRefreshFooter(context, this) : new ClassicsFooter(context);
        addView(header.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, barHeight, Gravity.TOP));
        addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, barHeight, Gravity.BOTTOM));
        applyOffset(0);
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
        return this;
    }

    public RefreshLayout setEnableRefresh(boolean enabled) {
        this.enableRefresh = enabled;
        return this;
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) {
        this.enableLoadMore = enabled;
        return this;
    }

    public RefreshLayout finishRefresh(int delayed) {
        postDelayed(() -> finish(REFRESHING, true), delayed);
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        finish(REFRESHING, success);
        return this;
    }

    public RefreshLayout finishLoadMore() {
        return finishLoadMore(true);
    }

    public RefreshLayout finishLoadMore(int delayed) {
        postDelayed(() -> finish(LOADING, true), delayed);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        finish(LOADING, success);
        return this;
    }

    private void finish(int running, boolean success) {
        if (state != running) return;
        state = FINISHING;
        if (running == REFRESHING) header.onFinish(success); else footer.onFinish(success);
        // The content starts sliding back at once, right after onFinish; in SmartRefreshLayout,
        // onFinish returns a delay that the layout waits out first (500 ms for the classic header
        // and footer), so the finished or failed text stays on show.
        animateTo(0, () -> state = IDLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                target = findScrollTarget(this, ev.getX(), ev.getY());
                return false;
            case MotionEvent.ACTION_MOVE:
                return startPull(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                target = findScrollTarget(this, ev.getX(), ev.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (state == IDLE && !startPull(ev)) return true;
                if (state == PULL_DOWN) {
                    applyOffset(Math.max(0, (ev.getY() - downY) / 2));
                    header.onPulling(offset >= barHeight);
                } else if (state == PULL_UP) {
                    applyOffset(Math.min(0, (ev.getY() - downY) / 2));
                    footer.onPulling(-offset >= barHeight);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release(ev.getActionMasked() == MotionEvent.ACTION_UP);
                return true;
            default:
                return true;
        }
    }

    /** Starts a pull when the finger moved far enough vertically and the content cannot scroll that way. */
    private boolean startPull(MotionEvent ev) {
        if (state != IDLE) return state == PULL_DOWN || state == PULL_UP;
        float dy = ev.getY() - downY;
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) < Math.abs(ev.getX() - downX)) return false;
        View scroller = target != null ? target : this;
        if (dy > 0 && enableRefresh && !scroller.canScrollVertically(-1)) {
            state = PULL_DOWN;
        } else if (dy < 0 && enableLoadMore && !scroller.canScrollVertically(1)) {
            state = PULL_UP;
        } else {
            return false;
        }
        downY = ev.getY();
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    private void release(boolean up) {
        if (state == PULL_DOWN && up && offset >= barHeight) {
            state = REFRESHING;
            header.onStart();
            animateTo(barHeight, null);
            if (refreshListener != null) refreshListener.onRefresh(this);
        } else if (state == PULL_UP && up && -offset >= barHeight) {
            state = LOADING;
            footer.onStart();
            animateTo(-barHeight, null);
            if (loadMoreListener != null) loadMoreListener.onLoadMore(this);
        } else if (state == PULL_DOWN || state == PULL_UP) {
            state = IDLE;
            animateTo(0, null);
        }
    }

    private void animateTo(float to, Runnable end) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(offset, to);
        animator.setDuration(250);
        animator.addUpdateListener(a -> applyOffset((Float) a.getAnimatedValue()));
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (!cancelled && end != null) end.run();
            }
        });
        animator.start();
    }

    /** Moves the content by the offset and shows the header above it or the footer below it. */
    private void applyOffset(float value) {
        offset = value;
        View headerView = header.getView();
        View footerView = footer.getView();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child except the created header and footer moves as content, including a
            // header or footer view given in XML; SmartRefreshLayout instead takes such a child up
            // as its header or footer.
            if (child != headerView && child != footerView) child.setTranslationY(value);
        }
        headerView.setVisibility(value > 0 ? VISIBLE : INVISIBLE);
        headerView.setTranslationY(value - barHeight);
        footerView.setVisibility(value < 0 ? VISIBLE : INVISIBLE);
        footerView.setTranslationY(value + barHeight);
    }

    /** The deepest scrolling view under the point, whose scroll position decides whether a pull may start. */
    private View findScrollTarget(ViewGroup group, float x, float y) {
        View found = null;
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != VISIBLE || child == header.getView() || child == footer.getView()) continue;
            float cx = x + group.getScrollX() - child.getLeft() - child.getTranslationX();
            float cy = y + group.getScrollY() - child.getTop() - child.getTranslationY();
            if (cx < 0 || cy < 0 || cx >= child.getWidth() || cy >= child.getHeight()) continue;
            if (child instanceof ScrollingView || child instanceof AbsListView || child instanceof ScrollView
                    || child instanceof WebView) {
                found = child;
            }
            if (child instanceof ViewGroup) {
                View inner = findScrollTarget((ViewGroup) child, cx, cy);
                if (inner != null) found = inner;
            }
            if (found != null) return found;
        }
        return found;
    }
}
