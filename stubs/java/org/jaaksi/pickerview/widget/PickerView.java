// Stand-in for the unserved jaaksi pickerview (org.jaaksi.pickerview): only the members this app calls.
package org.jaaksi.pickerview.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/** A wheel of text items: drag or fling it, or tap an item, and the item that stops in the centre is selected. */
public class PickerView extends View {
    /** Item height in dp. */
    public static int sDefaultItemSize = 50;
    /** Text size in sp of the items away from the centre, and of the centre item. */
    public static int sOutTextSize = 14;
    public static int sCenterTextSize = 16;
    public static int sCenterColor = 0xFF333333;
    public static int sOutColor = 0xFF999999;

    private static final int VISIBLE_ITEMS = 5;

    public interface OnSelectedListener {
        void onSelected(PickerView pickerView, int position);
    }

    private final List<String> items = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final int itemHeight;
    private float scroll;          // content offset in px: position * itemHeight
    private int selected;
    private float lastY, downY;
    private boolean dragging;
    private VelocityTracker velocity;
    private ValueAnimator animator;
    private OnSelectedListener listener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = (int) dp(sDefaultItemSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    public void setItems(List<String> newItems) {
        items.clear();
        items.addAll(newItems);
        setSelectedPosition(Math.min(selected, Math.max(0, items.size() - 1)));
    }

    public int getItemCount() {
        return items.size();
    }

    public int getSelectedPosition() {
        return selected;
    }

    public void setSelectedPosition(int position) {
        if (animator != null) animator.cancel();
        selected = Math.max(0, Math.min(position, items.size() - 1));
        scroll = selected * itemHeight;
        invalidate();
    }

    /** True while the wheel is being dragged or is still moving. */
    public boolean isScrolling() {
        return dragging || (animator != null && animator.isRunning());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        float out = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sOutTextSize, getResources().getDisplayMetrics());
        float center = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sCenterTextSize, getResources().getDisplayMetrics());
        for (int i = 0; i < items.size(); i++) {
            float y = centerY + i * itemHeight - scroll;
            float distance = Math.abs(y - centerY) / itemHeight;
            if (distance > VISIBLE_ITEMS / 2f + 1) continue;
            textPaint.setTextSize(distance >= 1 ? out : center - (center - out) * distance);
            textPaint.setColor(distance < 0.5f ? sCenterColor : sOutColor);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            canvas.drawText(items.get(i), centerX, y - (fm.ascent + fm.descent) / 2, textPaint);
        }
        if (DefaultCenterDecoration.sDefaultLineWidth > 0) {
            linePaint.setColor(DefaultCenterDecoration.sDefaultLineColor);
            linePaint.setStrokeWidth(DefaultCenterDecoration.sDefaultLineWidth);
            canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
            canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) return false;
        if (velocity == null) velocity = VelocityTracker.obtain();
        velocity.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (animator != null) animator.cancel();
                getParent().requestDisallowInterceptTouchEvent(true);
                dragging = true;
                lastY = downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                scroll = Math.max(0, Math.min(scroll - (event.getY() - lastY), (items.size() - 1) * itemHeight));
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                velocity.computeCurrentVelocity(1000);
                float target;
                if (Math.abs(event.getY() - downY) < itemHeight / 4f) {  // a tap: bring the tapped item to the centre
                    target = scroll + (event.getY() - getHeight() / 2f);
                } else {  // a drag, or a fling that runs on a little
                    float v = velocity.getYVelocity();
                    target = Math.abs(v) < ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity() ? scroll : scroll - v * 0.25f;
                }
                velocity.recycle();
                velocity = null;
                smoothScrollTo(Math.round(target / itemHeight));
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void smoothScrollTo(int position) {
        final int target = Math.max(0, Math.min(position, items.size() - 1));
        animator = ValueAnimator.ofFloat(scroll, target * itemHeight);
        animator.setDuration(250);
        animator.addUpdateListener(a -> {
            scroll = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (cancelled) return;
                selected = target;
                if (listener != null) listener.onSelected(PickerView.this, target);
            }
        });
        animator.start();
    }
}
