/*
 * Leave-type option that can be listed in a picker view, which labels each entry by its type name.
 */
package oa.bean

import com.contrarywind.interfaces.IPickerViewData

class LeaveType : IPickerViewData {
    var id = 0
    var eventTypeName = ""
    var deployId = ""
    var deployName = ""
    var minTimeValue = 0.0
    var maxTimeValue = 0.0
    var isReturnCost = false
    var isDeductCost = false
    var isAddCost = false
    /**
     * Supplies the picker label; an unset name gives an empty label.
     */
    override fun getPickerViewText(): String {
        return eventTypeName
    }

}
