/*
 * Binds each top-level comment row: author name, formatted time, avatar, text, and an inline list
 * of replies built from a separate reply layout. Each reply is kept in item.comments as a JSON
 * string and is turned back into an InteractionComment before it is bound. Clicks are sent back to
 * the owning activity. Avatar taps save a one-item list under the "images" key and open
 * ImageScanActivity. Text taps either show the full reply list or open the reply input popup. The
 * more_opt icons open the options popup. Text and load-more taps first store the row's index in
 * activity.datas in activity.replyPosition.
 */
package main.interaction

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import base.bean.main.InteractionComment
import base.views.ImageScanActivity

import com.afollestad.ason.Ason
import com.base.utils.XDateUtils
import com.base.utils.XSPUtils
import com.base.utils.XUtils
import com.base.utils.XViewHelper
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView

import main.R

class InteractionDetailActivityInitViewClosure3(private val activity: InteractionDetailActivity, layoutResId: Int, data: MutableList<InteractionComment>?) : BaseQuickAdapter<InteractionComment, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: InteractionComment) {
        helper.setText(R.id.name, item.nickName)
        helper.setText(R.id.date, XDateUtils.getDateToString(item.addTime, "yyyy-MM-dd HH:mm"))
        Glide.with(mContext).load(item.headImage).into(helper.getView<ImageView>(R.id.headImage))
        helper.getView<ImageView>(R.id.headImage).setOnClickListener {
            val images = ArrayList<String>()
            images.add(item.headImage)
            XSPUtils.put("images", images)
            activity.turnTo(ImageScanActivity::class.java)
        }
        helper.setText(base.R.id.content, item.cmtContent)
        val reply = helper.getView<LinearLayout>(R.id.reply)
        // Rows are recycled, so reply views from the item bound before must be cleared first;
        // otherwise old replies would stay and pile up.
        reply.removeAllViews()
        for (ii in item.comments.indices) {
            // Each entry is a JSON string, so it is parsed with Ason into the same type as the
            // top-level comment.
            val comment = Ason.deserialize(item.comments[ii], InteractionComment::class.java)
            val replyHelper = XViewHelper(mContext, R.layout.layout_item_interaction_detail_reply)
            replyHelper.setText(R.id.name, comment.nickName)
            // Reply rows show a relative time with a suffix, unlike the absolute "yyyy-MM-dd
            // HH:mm" used for the parent.
            replyHelper.setText(R.id.date, XDateUtils.getRemainDate(comment.addTime) + "前")
            Glide.with(mContext).load(comment.headImage).into(replyHelper.getView<ImageView>(R.id.headImage))
            replyHelper.getView<ImageView>(R.id.headImage).setOnClickListener {
                val images = ArrayList<String>()
                images.add(comment.headImage)
                XSPUtils.put("images", images)
                activity.turnTo(ImageScanActivity::class.java)
            }
            // A "reply to" prefix with the target's name is added only when replyName is
            // non-empty; otherwise the bare content is shown.
            replyHelper.setText(base.R.id.content, (if (TextUtils.isEmpty(comment.replyName)) "" else "回复 ${comment.replyName}：") + comment.cmtContent)
            reply.addView(replyHelper.convertView)
            replyHelper.getView<TextView>(base.R.id.content).setOnClickListener {
                // With 3 or more replies, tapping any reply opens the full list. With 2, it opens
                // the input popup aimed at that reply's author.
                if (item.comments.size >= 3) {
                    activity.replyPosition = activity.datas.indexOf(item)
                    activity.showMoreComment(item)
                } else {
                    activity.replyPosition = activity.datas.indexOf(item)
                    // The thread id stays the parent's cmtId while the target user is the reply's
                    // author, so a reply to a reply stays under the same top-level comment.
                    activity.commentPopupEditText.setReplyParam(activity.interaction.itaId, item.cmtId, XUtils.convertToStr(comment.userId), comment.nickName)
                    XPopup.Builder(mContext).autoOpenSoftInput(true).asCustom(activity.commentPopupEditText).show()
                }
            }
            replyHelper.getView<ImageView>(R.id.more_opt).setOnClickListener {
                // Gets the parent row's index but the reply object itself, so the options act on
                // the reply.
                activity.commentPopupOpt.setComment(activity.datas.indexOf(item), comment)
                XPopup.Builder(mContext).asCustom(activity.commentPopupOpt).show()
            }
        }
        helper.getView<ImageView>(R.id.more_opt).setOnClickListener {
            activity.commentPopupOpt.setComment(activity.datas.indexOf(item), item)
            XPopup.Builder(mContext).asCustom(activity.commentPopupOpt).show()
        }
        val loadMore = helper.getView<TextView>(R.id.load_more)
        // Uses the same 3-reply threshold as the text taps. GONE must be set in the else branch,
        // because a recycled view may still be VISIBLE.
        if (item.comments.size >= 3) {
            loadMore.visibility = View.VISIBLE
            loadMore.setOnClickListener {
                activity.replyPosition = activity.datas.indexOf(item)
                activity.showMoreComment(item)
            }
        } else {
            loadMore.visibility = View.GONE
        }
        helper.getView<TextView>(base.R.id.content).setOnClickListener {
            if (item.comments.size >= 3) {
                activity.replyPosition = activity.datas.indexOf(item)
                activity.showMoreComment(item)
            } else {
                activity.replyPosition = activity.datas.indexOf(item)
                // Replying to the top-level comment aims the popup at its own author.
                activity.commentPopupEditText.setReplyParam(activity.interaction.itaId, item.cmtId, XUtils.convertToStr(item.userId), item.nickName)
                XPopup.Builder(mContext).autoOpenSoftInput(true).asCustom(activity.commentPopupEditText).show()
            }
        }
    }
}
