/*
 * Shows one row per device in a device-selection list, with its name and on/off/unknown state, and
 * a radio icon that marks whether the row is selected. Tapping a row's radio area adds its
 * position to the fragment's selDevList as a string, or removes it if it is already there. After
 * each tap the adapter checks whether every device is now selected, updates the optional
 * select-all label and the fragment's isChoieAll flag to match, and then redraws the whole list.
 */
package layout

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import base.bean.piano.ControlElectricityDev

import com.base.adapter.RecyclerAdapter
import com.base.adapter.RecyclerViewHolder

import java.util.ArrayList

import piano.R

/**
 * dev adapter
 */

class PianoCElectricityFragmentShowChoiceDevDialogClosure(
        private val fragment: PianoC_ElectricityFragment,
        private val tvChoiseAll: TextView?,
        context: Context?,
        layoutId: Int,
        list: ArrayList<ControlElectricityDev>
) : RecyclerAdapter<ControlElectricityDev>(context, layoutId, list) {


    override fun convert(helper: RecyclerViewHolder, position: Int) {
        // Rows take their data from fragment.devDatas by index, not from the list given to this
        // adapter, so the two lists must line up position by position.
        val dev = fragment.devDatas[position]
        helper.setText(R.id.choice_dev_name, dev.devicename)
        when {
            // An openState of 1 shows "开" and 2 shows "关"; any other value, 0 included, falls
            // through to "未知".
            dev.openState == 1 -> helper.setText(R.id.choice_dev_state, "开")
            dev.openState == 2 -> helper.setText(R.id.choice_dev_state, "关")
            else -> helper.setText(R.id.choice_dev_state, "未知")
        }
        val view = helper.getView<ImageView>(R.id.choice_dev_radio)
        // Selection is keyed by the row position as a string, so row 3 is selected when selDevList
        // holds "3".
        if (fragment.selDevList.contains(position.toString())) {
            view.setImageResource(R.drawable.icon_radio_ok)
        } else {
            view.setImageResource(R.drawable.icon_radio_no)
        }

        //全选控制
        helper.getView<View>(R.id.layout_dev_radio).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (fragment.selDevList.contains(position.toString())) {
                    view.setImageResource(R.drawable.icon_radio_no)
                    fragment.selDevList.remove(position.toString())

                }else {
                    view.setImageResource(R.drawable.icon_radio_ok)

                    fragment.selDevList.add(position.toString())
                }
                // With 5 devices, 5 selected entries set "取消全选" and the flag to true, while 4 set
                // "全选" and false; an empty devDatas never counts as all selected because of the
                // non-zero check.
                if (fragment.selDevList.size != 0 && fragment.selDevList.size == fragment.devDatas.size) {
                    tvChoiseAll?.text = "取消全选"
                    fragment.isChoieAll = true
                } else {
                    tvChoiseAll?.text = "全选"
                    fragment.isChoieAll = false
                }
                // Rebinds every row so that each radio icon matches the current state of
                // selDevList.
                notifyDataSetChanged()

            }

        })

    }

}
