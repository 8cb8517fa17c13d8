/*
 * Click handler that opens a string selection dialog over the fragment's statusList. Picking an
 * entry writes the chosen text into select_type and reloads the fragment's data.
 */
package lab.fragment.lab

import android.view.View

import base.utils.SelectDialogHelper

import com.ruffian.library.widget.RTextView

import lab.R

class LabRoomListFragmentInitViewClosure4(private val fragment: LabRoomListFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        // When statusList is empty the click does nothing.
        if (fragment.statusList.size != 0)
            SelectDialogHelper.showStringSelect(fragment.mActivity, fragment.statusList, "",
                    object : SelectDialogHelper.ObjectBack {
                        override fun onBack(source: String?, index: Int) {
                            fragment.requireView().findViewById<RTextView>(R.id.select_type).text = source
                            fragment.initData()
                        }
                    })
    }
}
