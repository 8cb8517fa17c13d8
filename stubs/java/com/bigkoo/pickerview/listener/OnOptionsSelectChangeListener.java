// Stand-in for the unserved Android-PickerView (com.bigkoo.pickerview): only the members this app calls.
package com.bigkoo.pickerview.listener;

public interface OnOptionsSelectChangeListener {
    /** A wheel moved; the positions now in the centre. */
    void onOptionsSelectChanged(int options1, int options2, int options3);
}
