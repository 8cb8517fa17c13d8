// Stand-in for the unserved Android-PickerView (com.contrarywind): only the members this app calls.
package com.contrarywind.interfaces;

/** An item of an options picker: the text its wheel shows. */
public interface IPickerViewData {
    String getPickerViewText();
}
