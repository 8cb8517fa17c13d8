// Stand-in for the unserved Android-PickerView (com.bigkoo.pickerview): only the members this app calls.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    /** The positions chosen in the first, second and third wheel (0 where a wheel is not used); v is the submit button. */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
