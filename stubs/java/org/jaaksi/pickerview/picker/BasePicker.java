// Stand-in for the unserved jaaksi pickerview (org.jaaksi.pickerview): only the members this app calls.
package org.jaaksi.pickerview.picker;

import android.content.Context;
import android.widget.LinearLayout;

import org.jaaksi.pickerview.dialog.IGlobalDialogCreator;
import org.jaaksi.pickerview.dialog.IPickerDialog;
import org.jaaksi.pickerview.widget.PickerView;

import java.util.ArrayList;
import java.util.List;

/** A row of PickerView wheels, shown in the dialog that sDefaultDialogCreator makes. */
public abstract class BasePicker {
    public static IGlobalDialogCreator sDefaultDialogCreator;

    protected final Context mContext;
    private final LinearLayout root;
    private final List<PickerView> pickerViews = new ArrayList<>();
    private IPickerDialog dialog;

    protected BasePicker(Context context) {
        mContext = context;
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setBackgroundColor(0xFFFFFFFF);
    }

    protected PickerView addPicker() {
        PickerView pickerView = new PickerView(mContext);
        root.addView(pickerView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        pickerViews.add(pickerView);
        return pickerView;
    }

    /** Builds the dialog around view(); called when the picker is created. */
    protected void initDialog() {
        if (sDefaultDialogCreator != null) {
            dialog = sDefaultDialogCreator.create(mContext);
            dialog.onCreate(this);
        }
    }

    public LinearLayout view() {
        return root;
    }

    public IPickerDialog dialog() {
        return dialog;
    }

    public void show() {
        if (dialog != null) dialog.showDialog();
    }

    /** False while a wheel is still moving, so a half-scrolled value is not taken. */
    public boolean canSelected() {
        for (PickerView pickerView : pickerViews) {
            if (pickerView.isScrolling()) return false;
        }
        return true;
    }

    /** The user confirmed: deliver the chosen value. */
    public abstract void onConfirm();
}
