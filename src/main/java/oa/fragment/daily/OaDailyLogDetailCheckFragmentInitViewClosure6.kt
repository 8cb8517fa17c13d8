/*
 * Binds each LogComment row with the author name, the creation time as yyyy-MM-dd HH:mm:ss, and
 * the content. The delete icon appears only when the comment's userId, converted to a string,
 * equals the current user's memberId. Tapping the icon opens a confirm dialog that can call the
 * fragment's del with that comment.
 */
package oa.fragment.daily

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ImageView

import base.bean.main.User

import com.base.utils.XDateUtils
import com.base.utils.XUtils
import com.base.views.XDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zhl.cbdialog.CBDialogBuilder

import oa.R
import oa.bean.LogComment

class OaDailyLogDetailCheckFragmentInitViewClosure6(private val fragment: OaDailyLogDetailCheckFragment, layoutResId: Int, data: List<LogComment>) : BaseQuickAdapter<LogComment, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: LogComment) {
        helper.setText(R.id.comment_title_log, item.userName)
        helper.setText(R.id.comment_date_log, XDateUtils.getDateToString(item.createDate, "yyyy-MM-dd HH:mm:ss"))
        helper.setText(R.id.comment_content_log, item.content)
        // Only the comment's author may delete it
        if (XUtils.convertToStr(item.userId) == User.get().tenant.memberId) {
            val imageView = helper.getView<ImageView>(R.id.comment_del_log)
            imageView.visibility = View.VISIBLE
            // The listener is reassigned on every bind, so it captures the item currently shown in
            // this recycled row.
            helper.getView<ImageView>(R.id.comment_del_log).setOnClickListener { v ->
                XDialog.getInstance(fragment.mActivity).setWarm("是否删除")
                        .setCancelBtn("取消")
                        .setConfirmBtn("确认")
                        .setOnBtnClick(object : CBDialogBuilder.onDialogbtnClickListener {
                            override fun onDialogbtnClick(context: Context, dialog: Dialog, confirmClick: Int) {
                                // Button index 0 calls del with this row's item, and any other
                                // index only dismisses the dialog.
                                if (confirmClick == 0) {
                                    fragment.del(item)
                                } else {
                                    XDialog.dismiss()
                                }
                            }

                        })
                        .show()
            }
        } else {
            // Visibility is set in both branches because rows are recycled. Without this, an icon
            // made visible for another user's comment would keep showing here.
            val imageView = helper.getView<ImageView>(R.id.comment_del_log)
            imageView.visibility = View.GONE
        }
    }
}
