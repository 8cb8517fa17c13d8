/*
 * Handles taps on the project-type field. It shows a selection of fragment.projectTypes and writes
 * the picked type into its view. It then refills the count, phone, name, teachers and description
 * fields from the fragment's labRoomTextMap entry for that type.
 */
package lab.fragment.lab

import android.view.View
import android.widget.EditText
import android.widget.TextView

import base.bean.labs.LabRoomTextBean
import base.utils.SelectDialogHelper

import lab.R

internal  class LabOrderRoomFragmentInitViewClosure9(private val fragment:LabOrderRoomFragment) :View.OnClickListener{

    override fun onClick(v: View?) {

        SelectDialogHelper.showStringSelect(fragment.mActivity,
                fragment.projectTypes,
                "请选择实验项目类型",
                object:SelectDialogHelper.ObjectBack{
                    override fun onBack(it: String?, index: Int) {
						fragment.requireView().findViewById<TextView>(R.id.room_project_type).text = it
                        // When the type has no saved entry, a new LabRoomTextBean is used. Its
                        // default values then replace whatever was typed before.
                        val roomTextBean = fragment.labRoomTextMap[it] ?: LabRoomTextBean()
						fragment.requireView().findViewById<EditText>(
                                R.id.room_project_count).setText(roomTextBean.count)
						fragment.requireView().findViewById<EditText>(
                                R.id.room_project_phone).setText(roomTextBean.phone)
						fragment.requireView().findViewById<EditText>(
                                R.id.room_project_name).setText(roomTextBean.name)
                        // Teachers are set through the fragment's own method instead of a direct
                        // setText.
                        fragment.setTeacherText(roomTextBean.teachers)
						fragment.requireView().findViewById<EditText>(
                                R.id.room_project_desc).setText(roomTextBean.desc)
                    }
                })

    }
}
