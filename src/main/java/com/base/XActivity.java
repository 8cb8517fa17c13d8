package com.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.yokeyword.fragmentation.anim.DefaultNoAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * 所有界面的基类：跳转、返回、界面间传值，以及一个装 Fragment 的容器
 * （toggleTo 显示一个 Fragment，每个类只创建一次；最近显示的在栈顶，removeLastFragment 关掉栈顶回到上一个）
 */
public class XActivity extends AppCompatActivity {

    /** 界面之间传值，整个进程共用一份 */
    static final Map<String, Object> values = new HashMap<>();

    public XActivity mContext;

    private int containerId;
    private final List<Fragment> fragments = new ArrayList<>();
    private FragmentAnimator animator;

    private static final String KEY_FRAGMENT_TAGS = "x_activity_fragment_tags";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        if (savedInstanceState != null) {
            ArrayList<String> tags = savedInstanceState.getStringArrayList(KEY_FRAGMENT_TAGS);
            if (tags != null) {
                for (String tag : tags) {
                    Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
                    if (f != null) fragments.add(f);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ArrayList<String> tags = new ArrayList<>();
        for (Fragment f : fragments) tags.add(f.getTag());
        outState.putStringArrayList(KEY_FRAGMENT_TAGS, tags);
    }

    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultNoAnimator();
    }

    private FragmentAnimator animator() {
        if (animator == null) animator = onCreateFragmentAnimator();
        if (animator == null) animator = new DefaultNoAnimator();
        return animator;
    }

    /** 打开另一个 Activity */
    public void turnTo(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /** 关闭当前 Activity */
    public void backTo() {
        finish();
    }

    public void put(String key, Object value) {
        synchronized (values) {
            values.put(key, value);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defaultValue) {
        synchronized (values) {
            Object value = values.get(key);
            return value == null ? defaultValue : (T) value;
        }
    }

    /** 状态栏文字和图标：true 深色，false 浅色 */
    public void statusBarTextImgColor(boolean dark) {
        if (Build.VERSION.SDK_INT < 23) return;
        View decor = getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /** 放 Fragment 的容器 */
    public void setContainerView(int containerId) {
        this.containerId = containerId;
    }

    /** 当前显示的 Fragment */
    public Fragment getCurFragment() {
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    /** 显示 cls 的 Fragment（没有时创建），隐藏当前的 */
    public void toggleTo(Class<?> cls) {
        Fragment target = null;
        for (Fragment f : fragments) {
            if (f.getClass() == cls) target = f;
        }
        Fragment cur = getCurFragment();
        if (target != null && target == cur) return;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(animator().getEnter(), animator().getExit());
        if (cur != null) ft.hide(cur);
        if (target == null) {
            target = fm.findFragmentByTag(cls.getName());
            if (target == null) {
                try {
                    target = (Fragment) cls.getDeclaredConstructor().newInstance();
                } catch (Exception e) {
                    throw new IllegalArgumentException("cannot create fragment " + cls.getName(), e);
                }
                ft.add(containerId, target, cls.getName());
            } else {
                ft.show(target);
            }
        } else {
            fragments.remove(target);
            ft.show(target);
        }
        fragments.add(target);
        ft.commitAllowingStateLoss();
    }

    /** 关掉当前 Fragment，显示上一个；只剩一个时关闭 Activity */
    public void removeLastFragment() {
        removeFragment(getCurFragment());
    }

    void removeFragment(Fragment fragment) {
        if (fragment == null || !fragments.contains(fragment)) return;
        if (fragments.size() == 1) {
            backTo();
            return;
        }
        boolean isCur = fragment == getCurFragment();
        fragments.remove(fragment);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(animator().getPopEnter(), animator().getPopExit());
        ft.remove(fragment);
        if (isCur) ft.show(getCurFragment());
        ft.commitAllowingStateLoss();
    }
}
