// Stand-in for the unserved jaaksi pickerview (org.jaaksi.pickerview): only the members this app calls.
package org.jaaksi.pickerview.widget;

/** The lines PickerView draws above and below its centre item (width in px; 0 draws none). */
public class DefaultCenterDecoration {
    public static float sDefaultLineWidth = 1;
    public static int sDefaultLineColor = 0xFFDDDDDD;
}
