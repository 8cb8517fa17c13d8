/*
 * Acts on the answer to the revoke-privacy confirmation by wiping the stored login and agreement
 * state, then leaving for BaseConfig.exitClass.
 */
package main.user

import android.app.Dialog
import android.content.Context

import base.BaseConfig
import base.bean.main.User

import com.zhl.cbdialog.CBDialogBuilder

internal class RevokePrivacyConfirmListener(private val clickListener : UserFragmentInitViewClosure8) :
    CBDialogBuilder.onDialogbtnClickListener {
    override fun onDialogbtnClick(context: Context?, dialog: Dialog?, which: Int) {
        // Only the button with index 0 does anything; other indices leave the user untouched.
        if (which == 0) {
            User.get().token = ""
            User.get().userId = ""
            User.get().agreement = false
            User.get().ref_token = ""
            // Runs after all four assignments so the cleared values are the ones saved.
            User.update()
            clickListener.fragment.mActivity.turnTo(BaseConfig.exitClass)
        }
    }

}
