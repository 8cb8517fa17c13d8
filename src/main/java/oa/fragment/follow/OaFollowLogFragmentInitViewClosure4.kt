/*
 * Click handler that opens a string selection dialog over the given status options and writes the
 * chosen value into the fragment's select_status text view.
 */
package oa.fragment.follow

import android.view.View

import base.utils.SelectDialogHelper

import com.ruffian.library.widget.RTextView

import oa.R

internal class OaFollowLogFragmentInitViewClosure4(
    private val fragment: OaFollowLogFragment,
    private val status: ArrayList<String>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        SelectDialogHelper.showStringSelect(
            fragment.mActivity,
            status,
            "跟进状态",
            ::onStatusSelect
        )
    }

    /**
     * Receives the chosen string and its position; only the string is displayed.
     */
    private fun onStatusSelect(value: String, index: Int) {

        val tv = fragment.view!!.findViewById<RTextView>( R.id.select_status)
        tv.text = value
    }
}
