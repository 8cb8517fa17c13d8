/*
 * A picker entry that shows lable as its text, with an id.
 */
package oa.bean

import com.contrarywind.interfaces.IPickerViewData

class SelectWorkMatter : IPickerViewData {
    var id = 0
    var lable = ""
    override fun getPickerViewText(): String {
        return lable
    }
}
