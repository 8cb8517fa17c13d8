// Stand-in for the unserved jaaksi pickerview (org.jaaksi.pickerview): only the members this app calls.
package org.jaaksi.pickerview.dialog;

public interface OnPickerChooseListener {
    /** @return true to let the dialog close and the picker deliver its result */
    boolean onConfirm();

    void onCancel();
}
