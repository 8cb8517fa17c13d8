/*
 * Builds a horizontal bar of equal-width tabs, each an RTextView showing an icon and a label taken
 * from a FastTabItem. Callers chain the setters to supply the colours, items and click listener,
 * then call initialise() once to create the views. The first tab starts in the active style. A
 * click goes through OnMultiClickListener to btnClick, which tells the listener and restyles every
 * tab so that only the chosen one shows its pressed icon and active colour.
 */
package base.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.base.listener.OnMultiClickListener;
import com.base.utils.XUtils;
import com.ruffian.library.widget.RTextView;

import java.util.ArrayList;
import java.util.List;

public class FastTabLayout extends LinearLayout {

    public interface OnItemClick {
        void onClick(int index);
    }

    /**
     * Read both by initialise() and by btnClick(), so it must be set before initialise() for the
     * first tab to get the right colour.
     */
    private int activiColor;

    private int inActiveColor;

    private List<FastTabItem> items;

    private Context context;

    private OnItemClick onItemClick;

    public FastTabLayout(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public FastTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public FastTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        items = new ArrayList<>();

        // Adds a 3dp top padding above the tabs.
        setPadding(0, XUtils.value2dp(3), 0, 0);
    }

    public FastTabLayout setActiveColor(int color) {
        this.activiColor = color;
        return this;
    }

    public FastTabLayout setInActiveColor(int color) {
        this.inActiveColor = color;
        return this;
    }

    public FastTabLayout addItem(FastTabItem item) {
        items.add(item);
        return this;
    }

    public FastTabLayout setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
        return this;
    }

    public void initialise() {
        // The weight sum equals the item count and each tab has weight 1, so with three items each
        // tab takes a third of the width.
        setWeightSum(items.size());

        // A single LayoutParams object is shared by every tab: width 0 lets the weight decide the
        // width, and the height is fixed at 45dp.
        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        layoutParams.height = XUtils.value2dp(45);

        for (int i = 0; i < items.size(); i++) {
            FastTabItem item = items.get(i);
            RTextView view = new RTextView(context);

            view.setGravity(Gravity.CENTER);
            view.setText(item.getName());
            view.setTextSize(11);
            view.setLayoutParams(layoutParams);

            // Only index 0 gets the pressed icon and the active text colour here, so the first tab
            // is selected until btnClick runs.
            view.getHelper().setIconHeight(XUtils.value2dp(20))
                    .setIconWidth(XUtils.value2dp(20))
                    .setIconNormal(getImage((i==0 ? item.getPressRes() : item.getNormalRes())))
                    .setIconDirection(2)
                    .setTextColorNormal((i==0 ? activiColor : inActiveColor))
                    .setPressedTextColor(inActiveColor)
                    .setTextColorVariable(false);

            addView(view);

            // A per-iteration copy of i, so the anonymous listener captures the index of its own
            // tab.
            int position = i;

            view.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    btnClick(position);
                }
            });

        }
    }

    /**
     * Public, so a tab can also be selected from code. The listener is notified before the
     * restyle. Child i is cast to RTextView and paired with items.get(i), which relies on
     * initialise() having added one view per item in the same order.
     */
    public void btnClick(int index) {
        onItemClick.onClick(index);

        for (int i = 0; i < getChildCount(); i++) {
            View view1 = getChildAt(i);
            RTextView view = (RTextView )view1;

            if (i == index) {
                view.getHelper().setIconNormal(getImage(items.get(i).getPressRes()));
                view.getHelper().setTextColorNormal(activiColor);
            }
            else {
                view.getHelper().setIconNormal(getImage(items.get(i).getNormalRes()));
                view.getHelper().setTextColorNormal(inActiveColor);
            }

        }
    }

    /**
     * Resolves a drawable resource id through the stored context.
     */
    private Drawable getImage(int res) {
        return context.getDrawable(res);
    }

}
