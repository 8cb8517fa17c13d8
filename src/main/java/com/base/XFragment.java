package com.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * 所有 Fragment 的基类：onCreate 里 setContentView(布局)，onCreateView 时加载；
 * mActivity 是所在的 XActivity，toggleTo/backTo 在它的 Fragment 容器里切换
 */
public abstract class XFragment extends Fragment {

    public XActivity mActivity;

    private int contentViewId;
    private View rootView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof XActivity) mActivity = (XActivity) context;
    }

    /** 指定布局，onCreateView 时加载 */
    protected void setContentView(int layoutResID) {
        contentViewId = layoutResID;
    }

    public int getContentView() {
        return contentViewId;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentViewId == 0) return super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(contentViewId, container, false);
        return rootView;
    }

    /** 根布局（视图销毁后仍返回最后加载的那个，供回调里使用） */
    @NonNull
    @Override
    public View getView() {
        View view = super.getView();
        return view != null ? view : rootView;
    }

    public <T extends View> T findViewById(int id) {
        return getView().findViewById(id);
    }

    public <T extends View> T fvById(int id) {
        return findViewById(id);
    }

    /** 在所在界面的容器里显示 cls 的 Fragment */
    public void toggleTo(Class<?> cls) {
        mActivity.toggleTo(cls);
    }

    /** 显示 cls 的 Fragment 并关掉自己，返回时不再回到这里 */
    public void toggleToWithFinish(Class<?> cls) {
        mActivity.toggleTo(cls);
        mActivity.removeFragment(this);
    }

    /** 关掉自己回到上一个 Fragment；是最后一个时关闭界面 */
    protected void backTo() {
        mActivity.removeFragment(this);
    }

    /** 界面关闭（Fragment 销毁）时调用，子类在这里释放注册的监听 */
    protected void onFinish() {
    }

    @Override
    public void onDestroy() {
        onFinish();
        super.onDestroy();
    }

    protected abstract void refresh();
}
