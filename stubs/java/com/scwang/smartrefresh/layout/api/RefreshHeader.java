// Stand-in for the unserved SmartRefreshLayout 1.x (com.scwang.smartrefresh): only the members this app calls.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/** The view shown above the content while it is pulled down and while it refreshes. */
public interface RefreshHeader {
    View getView();

    /** Pulled by the finger; ready is true once letting go would start the refresh. */
    void onPulling(boolean ready);

    void onStart();

    void onFinish(boolean success);
}
