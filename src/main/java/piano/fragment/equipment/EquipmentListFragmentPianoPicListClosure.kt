/*
 * Builds a nested list of drawable IDs read as this[group][color]: the outer index picks one of
 * nine icon groups in insertion order, the inner one a color.
 */
package piano.fragment.equipment

import java.util.ArrayList

class EquipmentListFragmentPianoPicListClosure : ArrayList<ArrayList<Int>>() {
    /**
     * 每个类组都add一个子类组，子类组的index对应一个颜色（蓝、绿、灰、红）
     */
    init {
        add(EquipmentListFragmentPianoPicListClosure1x1())
        add(EquipmentListFragmentPianoPicListClosure1x2())
        add(EquipmentListFragmentPianoPicListClosure1x3())
        // Outer indices 3 to 8 hold PianoPicGroup4 through PianoPicGroup9, so each of these groups
        // sits one below its class number.
        add(PianoPicGroup4())   //piano_not
        add(PianoPicGroup5())   //piano_double
        add(PianoPicGroup6())   //piano_guding
        add(PianoPicGroup7())   //piano_daxing
        add(PianoPicGroup8())   //piano_organ
        add(PianoPicGroup9())   //piano_jiazi
    }
}
