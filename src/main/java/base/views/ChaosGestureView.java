/*
 * Touch events add grid points to an ordered list while the finger moves, onDraw paints that list,
 * and lifting the finger hands it to finish. finish either checks the code against XSPUtils
 * storage or runs the two-step setup. The mode flag verify and the first drawn code carry over
 * from one stroke to the next, and reset clears both. Each new touch clears only the points and
 * the error state.
 */
package base.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.base.utils.XSPUtils;
import com.base.views.XToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码：3x3 个点，记录手指连过的点。
 * 设置模式（clearCache）画两次一致后保存并回调；验证模式（clearCacheLogin）与已保存的比对后回调，draw 为是否一致。
 */
public class ChaosGestureView extends View {

    public interface GestureCallBack {
        void gestureVerifySuccessListener(int gestureId, List<GestureBean> beans, boolean draw);
    }

    /** 一个点：x 列，y 行（0-2） */
    public static class GestureBean {
        private final int x;
        private final int y;

        public GestureBean(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }
    }

    private static final String KEY = "gesturePassword";
    /**
     * Setting a gesture needs at least this many points; verification accepts any length.
     */
    private static final int MIN_POINTS = 4;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<GestureBean> points = new ArrayList<>();
    private GestureCallBack callBack;
    /**
     * clearCache sets it false and clearCacheLogin sets it true. Until either is called, finish
     * decides the mode from storage on each stroke.
     */
    private Boolean verify;//null：有保存的手势则验证，否则设置
    private String firstCode;//设置时第一次画的手势
    private boolean error;
    private boolean touching;
    private float touchX, touchY;

    public ChaosGestureView(Context context) {
        super(context);
    }

    public ChaosGestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGestureCallBack(GestureCallBack callBack) {
        this.callBack = callBack;
    }

    /** 清除已保存的手势，进入设置模式 */
    public void clearCache() {
        XSPUtils.put(KEY, "");
        verify = false;
        reset();
    }

    /** 保留已保存的手势，进入验证模式 */
    public void clearCacheLogin() {
        verify = true;
        reset();
    }

    private void reset() {
        firstCode = null;
        points.clear();
        error = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Forces a square view using the smaller side. If one side measures zero, the larger side
        // is used, so 600x0 becomes 600x600.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        if (size == 0) size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

    private float cell() {
        // Each of the 3x3 cells is a third of the shorter side; for example, 900 px gives 300 px
        // cells with dot centres at 150, 450 and 750.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int x) {
        return cell() * (x + 0.5f);
    }

    private float centerY(int y) {
        return cell() * (y + 0.5f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke starts fresh: earlier points and the error state are cleared, but
                // firstCode from a first setup stroke is kept.
                points.clear();
                error = false;
                touching = true;
                hit();
                break;
            case MotionEvent.ACTION_MOVE:
                hit();
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                finish();
                break;
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                // A cancelled stroke drops its points without calling finish, so nothing is
                // checked or saved.
                points.clear();
                break;
        }
        invalidate();
        return true;
    }

    private void hit() {
        // A dot counts as hit within 0.3 cells of its centre, the same radius as the drawn ring;
        // for example, 300 px cells give a 90 px hit radius.
        float radius = cell() * 0.3f;
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 3; x++) {
                // Each dot is added at most once. Dots lying between two hit dots are not filled
                // in unless the finger passes over them.
                if (Math.hypot(touchX - centerX(x), touchY - centerY(y)) <= radius && !selected(x, y)) {
                    points.add(new GestureBean(x, y));
                }
            }
        }
    }

    private boolean selected(int x, int y) {
        for (GestureBean bean : points) {
            if (bean.x == x && bean.y == y) return true;
        }
        return false;
    }

    private String code() {
        StringBuilder code = new StringBuilder();
        // Encodes each point as row*3+column, so the top row is 0-2 and the bottom row 6-8. For
        // example, a stroke down the left side then along the bottom gives "03678".
        for (GestureBean bean : points) code.append(bean.y * 3 + bean.x);
        return code.toString();
    }

    private void finish() {
        if (points.isEmpty()) return;
        String saved = XSPUtils.get(KEY, "");
        // With no mode set, a saved non-empty code means verify; otherwise the stroke runs setup.
        boolean verifying = verify != null ? verify : !TextUtils.isEmpty(saved);
        String code = code();
        if (verifying) {
            boolean ok = code.equals(saved);
            if (!ok) fail("手势密码错误");
            callBack(ok);
        } else if (points.size() < MIN_POINTS) {
            fail("至少连接" + MIN_POINTS + "个点");
        } else if (firstCode == null) {
            firstCode = code;
            // Clears the first stroke so the second is drawn on a blank grid; its code is kept in
            // firstCode.
            points.clear();
            XToast.normal("请再次绘制手势密码");
        } else if (firstCode.equals(code)) {
            // The code is saved only after two matching strokes: "0124" then "0124" saves it,
            // while "0124" then "0125" sends setup back to the first step.
            XSPUtils.put(KEY, code);
            callBack(true);
        } else {
            firstCode = null;
            fail("两次绘制不一致，请重新设置");
        }
    }

    private void fail(String msg) {
        error = true;
        XToast.normal(msg);
    }

    private void callBack(boolean draw) {
        // Passes a copy of the points, so the listener keeps them after the next touch clears the
        // list.
        if (callBack != null) callBack.gestureVerifySuccessListener(getId(), new ArrayList<>(points), draw);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cell();
        int color = error ? Color.parseColor("#FF5148") : Color.parseColor("#29ACFE");
        paint.setStrokeWidth(cell * 0.03f);
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 3; x++) {
                boolean on = selected(x, y);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(on ? color : Color.parseColor("#CCCCCC"));
                canvas.drawCircle(centerX(x), centerY(y), cell * 0.3f, paint);
                if (on) {
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(centerX(x), centerY(y), cell * 0.1f, paint);
                }
            }
        }
        paint.setColor(color);
        for (int i = 1; i < points.size(); i++) {
            GestureBean a = points.get(i - 1), b = points.get(i);
            canvas.drawLine(centerX(a.x), centerY(a.y), centerX(b.x), centerY(b.y), paint);
        }
        // While the finger is down, a line follows it from the last hit dot.
        if (touching && !points.isEmpty()) {
            GestureBean last = points.get(points.size() - 1);
            canvas.drawLine(centerX(last.x), centerY(last.y), touchX, touchY, paint);
        }
    }
}
