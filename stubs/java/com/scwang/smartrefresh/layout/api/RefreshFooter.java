// Stand-in for the unserved SmartRefreshLayout 1.x (com.scwang.smartrefresh): only the members this app calls.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/** The view shown below the content while it is pulled up and while more is loading. */
public interface RefreshFooter {
    View getView();

    /** Pulled by the finger; ready is true once letting go would start loading. */
    void onPulling(boolean ready);

    void onStart();

    void onFinish(boolean success);
}
