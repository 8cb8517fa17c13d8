// Stand-in for the unserved jaaksi pickerview (org.jaaksi.pickerview): only the members this app calls.
package org.jaaksi.pickerview.dialog;

import org.jaaksi.pickerview.picker.BasePicker;

/** A dialog that hosts a picker's view (picker.view()) and shows it. */
public interface IPickerDialog {
    /** Called once when the picker is created: build the dialog around picker.view(). */
    void onCreate(BasePicker picker);

    void showDialog();
}
