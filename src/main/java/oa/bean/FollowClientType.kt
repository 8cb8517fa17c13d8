/*
 * A picker entry that shows typeName as its text, with id alongside.
 */
package oa.bean

import com.contrarywind.interfaces.IPickerViewData

class FollowClientType : IPickerViewData {
    var id = 0
    var typeName = ""
    override fun getPickerViewText(): String {
        return typeName
    }
}
