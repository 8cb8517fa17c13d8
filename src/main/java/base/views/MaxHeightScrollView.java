/*
 * A ScrollView whose height is capped at half the screen height. When the context is an Activity,
 * each measure pass replaces the incoming height spec with an AT_MOST spec set to half the display
 * height, so the view can shrink to fit its content but never grows past that cap. For any other
 * context the cast fails, the exception is printed, and the original spec is used unchanged.
 */
package base.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.ScrollView;

public class MaxHeightScrollView extends ScrollView {

    private Context mContext;

    public MaxHeightScrollView(Context context) {
        super(context);
        mContext = context;
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            Display display = ((Activity) mContext).getWindowManager()
                    .getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            int heightPixels = displayMetrics.heightPixels;

            // AT_MOST caps the height without forcing it, so on a 1920-pixel-tall display the view
            // measures at most 960 pixels.
            int newHeightSpec = MeasureSpec.makeMeasureSpec(heightPixels / 2,
                    MeasureSpec.AT_MOST);
            heightMeasureSpec = newHeightSpec;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
