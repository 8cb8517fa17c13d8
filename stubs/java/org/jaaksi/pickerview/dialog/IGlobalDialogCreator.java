// Stand-in for the unserved jaaksi pickerview (org.jaaksi.pickerview): only the members this app calls.
package org.jaaksi.pickerview.dialog;

import android.content.Context;

/** Makes the dialog every picker is shown in. */
public interface IGlobalDialogCreator {
    IPickerDialog create(Context context);
}
