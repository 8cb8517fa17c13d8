/*
 * Base for card screens that builds a page in two steps, initView then initData, once the view
 * exists, and reloads data when a hidden fragment is shown again. The onInit and onRefresh flags
 * skip that reload on the first show and right after refresh(), so one visit does not fetch twice.
 */
package card;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.XFragment;
import com.base.utils.XHandler;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.OkGo;

public abstract class CardBaseFragment extends XFragment {
    /**
     * True only until the first hidden-state change, so the first show loads data once, through
     * onViewCreated.
     */
    protected boolean onInit;
    /**
     * Set by refresh() and cleared after 500 ms or at the next hidden change, whichever comes
     * first.
     */
    protected boolean onRefresh;

    protected CardBaseFragment() {
        onInit = true;
        onRefresh = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && !onInit && !onRefresh) {
            initData();
            onPageShow();
        }
        // Both flags clear on every change, so each one suppresses a single reload at most.
        onInit = onRefresh = false;
    }

    @Override
    protected void setContentView(int layoutId) {
        super.setContentView(layoutId);
    }

    @Override
    protected void backTo() {
        // Drops pending OkGo requests tagged with the hosting activity's simple class name before
        // leaving.
        OkGo.getInstance().cancelTag(mActivity.getClass().getSimpleName());
        super.backTo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onPageShow();
        // Views are bound before initData, which subclasses use to fill them.
        initView();
        initData();
    }

    protected void onPageShow() {
    }

    protected abstract void initView();

    protected abstract void initData();

    public void statusBarWhite(boolean isLightMode) {
        if (isLightMode) {
            mActivity.statusBarTextImgColor(true);
            // Below API 23 the white bar is set with alpha 20, a slight tint, rather than 0.
            if (Build.VERSION.SDK_INT < 23) {
                StatusBarUtil.setColor(mActivity, Color.parseColor("#ffffff"), 20);
            } else {
                StatusBarUtil.setColor(mActivity, Color.parseColor("#ffffff"), 0);
                mActivity.statusBarTextImgColor(true);
            }
        } else {
            StatusBarUtil.setColor(mActivity, Color.parseColor("#00000000"), 0);
            mActivity.statusBarTextImgColor(false);
        }
    }

    @Override
    protected void refresh() {
        onRefresh = true;
        XHandler.get().putTask(500, new XHandler.CallBack() {
            @Override
            public void onBack() {
                onRefresh = false;
            }
        });
        initData();
        onPageShow();
    }
}
