/*
 * Inflates one layout and wraps its root so child views can be looked up by id, cached and set
 * through chainable setters.
 */
package com.base.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 由布局 id 加载的 View（对话框、动态添加的条目）
 */
public class XViewHelper {

    private final View convertView;
    /**
     * A lookup that finds nothing stores null, which reads back as a miss, so that id is searched
     * again on the next call.
     */
    private final SparseArray<View> views = new SparseArray<>();

    public XViewHelper(Context context, int layoutId) {
        // 借一个父布局加载，保留布局根节点的宽高与边距
        convertView = LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false);
    }

    public View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: asking for the wrong view type fails with ClassCastException at the
        // caller's assignment, not here.
        return (T) view;
    }

    public XViewHelper setText(int viewId, CharSequence text) {
        // An id that is absent from the layout makes these setters throw NullPointerException.
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public XViewHelper setTmage(int viewId, int drawableId) {
        ImageView iv = getView(viewId);
        iv.setImageResource(drawableId);
        return this;
    }

    public XViewHelper setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
