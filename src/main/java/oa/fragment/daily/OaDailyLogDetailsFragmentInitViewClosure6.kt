/*
 * Binds each log comment to a list row with its author, its creation time down to seconds and its
 * text. A delete icon shows only on comments written by the current tenant member. Confirming the
 * icon's prompt passes the comment to the fragment's del.
 */
package oa.fragment.daily

import android.widget.ImageView

import base.bean.main.User

import com.base.utils.XDateUtils
import com.base.utils.XUtils
import com.base.views.XDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import oa.R
import oa.bean.LogComment

class OaDailyLogDetailsFragmentInitViewClosure6 internal constructor(private val fragment: OaDailyLogDetailsFragment, layoutResId: Int, data: MutableList<LogComment>?)
    : BaseQuickAdapter<LogComment, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: LogComment) {
        helper.setText(R.id.comment_title_log, item.userName)
        helper.setText(R.id.comment_date_log, XDateUtils.getDateToString(item.createDate, "yyyy-MM-dd HH:mm:ss"))
        helper.setText(R.id.comment_content_log, item.content)

        // userId is converted to a string so that it can be compared as a string with the tenant's
        // memberId.
        val s = XUtils.convertToStr(item.userId)

        // Only the comment's author sees the delete button
        if (s == User.get().tenant.memberId) {
            // 0 is View.VISIBLE. Because rows are reused, both branches set visibility, so a
            // recycled row never keeps the previous comment's state.
            helper.getView<ImageView>(R.id.comment_del_log).visibility = 0
            helper.getView<ImageView>(R.id.comment_del_log).setOnClickListener {
                XDialog.getInstance(fragment.mActivity)
                        .setWarm("是否删除")
                        .setCancelBtn("取消")
                        .setConfirmBtn("确认")
                        .setOnBtnClick { context, dialog, which ->
                            if (which == 0) {
                                // Button index 0 deletes this comment through the fragment; any
                                // other index only dismisses the dialog.
                                fragment.del(item)
                            } else {
                                XDialog.dismiss()
                            }
                        }.show()

            }
        } else {

            // 8 is View.GONE, so on other users' comments the icon is hidden and takes up no
            // space.
            helper.getView<ImageView>(R.id.comment_del_log).visibility = 8
        }
    }
}
