// Stand-in for the unserved AutoFlowLayout (com.example.library): only the members this app calls.
package com.example.library;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Gives AutoFlowLayout one view per item of the list. */
public abstract class FlowAdapter<T> {
    protected List<T> mList;

    public FlowAdapter(List<T> list) {
        mList = list == null ? new ArrayList<T>() : list;
    }

    public int getCount() {
        return mList.size();
    }

    public T getItem(int position) {
        return mList.get(position);
    }

    public abstract View getView(int position);
}
