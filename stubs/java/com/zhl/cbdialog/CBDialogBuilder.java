// Stand-in for the unserved CBDialog (com.zhl.cbdialog): only the members this app calls (the button callback;
// the dialog itself is built by com.base.views.XDialog).
package com.zhl.cbdialog;

import android.app.Dialog;
import android.content.Context;

public class CBDialogBuilder {

    /** Called with the dialog and the button pressed: 0 for confirm, 1 for cancel. */
    public interface onDialogbtnClickListener {
        void onDialogbtnClick(Context context, Dialog dialog, int whichBtn);
    }
}
