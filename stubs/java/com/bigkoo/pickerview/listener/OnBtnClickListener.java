// Stand-in for the unserved Android-PickerView (com.bigkoo.pickerview): only the members this app calls.
package com.bigkoo.pickerview.listener;

/** Told which title-bar button closed the picker: true for the cancel (left) button, false for submit. */
public interface OnBtnClickListener {
    void onClick(boolean isCancel);
}
