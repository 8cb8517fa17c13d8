/*
 * Binds each IssueComment to one row of the list: it shows the author, the formatted time and the
 * text, joins the names of members who voted up and down, and tints the agree and disagree icons
 * by how the signed-in member voted. Taps on those icons and on the delete icon go back to the
 * owning OaIssueDetailFragment, which sends the request and updates the shared list this adapter
 * reads.
 */
package oa.fragment.comment

import android.view.View
import android.widget.ImageView

import base.bean.main.User

import com.base.utils.XDateUtils
import com.base.utils.XUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import oa.R
import oa.bean.IssueComment

class CommentAdapter(private val fragment: OaIssueDetailFragment, datas: List<IssueComment>) : BaseQuickAdapter<IssueComment, BaseViewHolder>(R.layout.layout_oa_issue_detail, datas) {
    override fun convert(helper: BaseViewHolder, item: IssueComment) {
        helper.setText(R.id.comment_title, item.addPersonName)
        helper.setText(R.id.comment_date, XDateUtils.getDateToString(item.addTime, "yyyy-MM-dd HH:mm:ss"))
        helper.setText(R.id.comment_content, item.discussContent)
        var agreeContent = ""
        // 0: current member has not voted, 1: agreed, 2: disagreed
        var current = 0
        // Inside this loop item is each up-vote entry, shadowing the comment. Names are joined
        // with "、", so entries A and B give "A、B", and an empty list leaves the text blank.
        for ((i, item) in item.discussUps.withIndex()) {
            agreeContent += (if (i == 0) "" else "、") + item.getString("addPersonName")
            if (XUtils.convertToStr(item.getInt("addPersonId")) == User.get().tenant.memberId) {
                current = 1
            }
        }
        helper.setText(R.id.comment_agree_name, agreeContent)
        var unagreeContent = ""
        // Runs after the up-vote loop, so if the member appears in both lists, current ends as 2.
        for ((i, item) in item.discussDowns.withIndex()) {
            unagreeContent += (if (i == 0) "" else "、") + item.getString("addPersonName")
            if (XUtils.convertToStr(item.getInt("addPersonId")) == User.get().tenant.memberId) {
                current = 2
            }
        }
        helper.setText(R.id.comment_unagree_name, unagreeContent)
        val agree = helper.getView<ImageView>(R.id.comment_agree)
        val unAgree = helper.getView<ImageView>(R.id.comment_unagree)
        when (current) {
            0 -> {
                agree.setImageResource(R.drawable.icon_generic_agree_grey)
                unAgree.setImageResource(R.drawable.icon_generic_unagree_grey)
            }
            1 -> {
                agree.setImageResource(R.drawable.icon_generic_agree_red)
                unAgree.setImageResource(R.drawable.icon_generic_unagree_grey)
            }
            2 -> {
                agree.setImageResource(R.drawable.icon_generic_agree_grey)
                unAgree.setImageResource(R.drawable.icon_generic_unagree_red)
            }
        }
        agree.setOnClickListener { fragment.agree(item) }
        unAgree.setOnClickListener { fragment.unAgree(item) }

        // Only the author of a comment sees the delete icon. The else branch hides it again
        // because row views are reused for other comments.
        if (XUtils.convertToStr(item.addPersonId) == User.get().tenant.memberId) {
            helper.getView<ImageView>(R.id.comment_del).visibility = View.VISIBLE
            helper.getView<ImageView>(R.id.comment_del).setOnClickListener { fragment.del(item) }
        } else {
            helper.getView<ImageView>(R.id.comment_del).visibility = View.GONE
        }
    }
}
