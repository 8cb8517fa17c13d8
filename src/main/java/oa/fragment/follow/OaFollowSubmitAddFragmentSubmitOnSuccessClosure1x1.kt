/*
 * Ignores context, dialog and whichBtn: any button click calls backTo on the fragment held by the
 * submit closure.
 */
package oa.fragment.follow

import android.app.Dialog
import android.content.Context

import com.zhl.cbdialog.CBDialogBuilder

/**
 * 提交成功后点击对话框按钮返回上一页
 */
internal class OaFollowSubmitAddFragmentSubmitOnSuccessClosure1x1(private val submitClosure: OaFollowSubmitAddFragmentSubmitClosure) : CBDialogBuilder.onDialogbtnClickListener {
    override fun onDialogbtnClick(context: Context?, dialog: Dialog?, whichBtn: Int) {
        submitClosure.fragment.backTo()
    }
}
