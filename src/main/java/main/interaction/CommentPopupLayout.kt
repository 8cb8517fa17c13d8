/*
 * Shows a bottom sheet listing the replies under one interaction comment, with that parent comment
 * rendered as a header row above them. A caller passes the parent to setCommentId; each onShow
 * then loads its replies into the shared datas list, and onDismiss empties that list again.
 * Replies are written in CommentPopupEditText, whose send callback appends the new reply to datas.
 * Each row's menu, CommentPopupOpt, routes reply, delete and report actions back here by type
 * code. Both helper popups are created lazily and reused every time the sheet is shown.
 */
package main.interaction

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import base.base.BaseActivity
import base.bean.main.InteractionComment
import base.http.Https
import base.http.OnOkGo
import base.views.ImageScanActivity

import com.afollestad.ason.Ason
import com.base.utils.XDateUtils
import com.base.utils.XSPUtils
import com.base.utils.XUtils
import com.base.utils.XViewHelper
import com.base.views.XToast
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView

import main.R

import org.greenrobot.eventbus.EventBus

class CommentPopupLayout(context: Context) : BottomPopupView(context) {
    /**
     * One editor instance serves every reply target, so each place that opens it calls
     * setReplyParam first to aim it at the current parent and author.
     */
    private val commentPopupEditText by lazy {
        CommentPopupEditText(context)
    }

    /**
     * Per-row options menu; setComment is called with the tapped row's index and item before each
     * show, and its callback picks the action by type.
     */
    private val commentPopupOpt by lazy {
        CommentPopupOpt(context)
    }
    /**
     * Header row inflated from the detail item layout; setCommentId fills its views and
     * initPopupContent adds it above the replies.
     */
    private val headerView by lazy {
        XViewHelper(context, R.layout.layout_item_interaction_detail)
    }

    private lateinit var adapter: BaseQuickAdapter<InteractionComment, BaseViewHolder>

    /**
     * Backing list of the adapter: getCommentList and onSend append to it, delComment removes from
     * it and onDismiss clears it.
     */
    val datas = ArrayList<InteractionComment>()

    /**
     * Parent comment, null until setCommentId runs; getCommentList returns early while it is null,
     * and the reply openers throw NullPointerException.
     */
    private var interactionComment: InteractionComment? = null

    private var itaId=0

    /**
     * Listeners read itaId and interactionComment only when clicked, so they use whatever
     * setCommentId stored last.
     */
    override fun initPopupContent() {
        super.initPopupContent()
        commentPopupOpt.setCallBack(object : CommentPopupOpt.CallBack {
            override fun onBack(type: Int, position: Int, optItem: InteractionComment) {
                when (type) {
                    // Type 0 replies to the chosen row: the parent's cmtId stays the thread id and
                    // the row's userId and nickName become the reply target.
                    0 -> {
                        commentPopupEditText.setReplyParam(itaId,interactionComment?.cmtId ?: throw NullPointerException(), XUtils.convertToStr(optItem.userId), optItem.nickName)

                        XPopup.Builder(context)
                            .autoOpenSoftInput(true)
                            .asCustom(commentPopupEditText)
                            .show()
                    }
                    1->{

                    }
                    2->{

                    }
                    3 -> {
                        delComment(position, optItem)
                    }
                    // Stores report kind 2 and the comment's id in preferences before opening
                    // InteractionReportActivity.
                    4->{//举报
                        XSPUtils.put("interactionReportType",2)
                        XSPUtils.put("interactionReportId",optItem.cmtId)
                        (context as BaseActivity).turnTo(InteractionReportActivity::class.java)
                    }
                }
            }

        })
        // The bottom spacer takes the navigation bar height only on MIUI with the bar visible; in
        // every other case its height is 0.
        val navigationView = findViewById<View>(R.id.navigationView)
        navigationView.layoutParams.height =
            if (XUtils.isMIUI() && XUtils.isMIUINavigationBarShow(context as Activity)) XUtils.getNavigationBarHeight(
                context as Activity
            ) else 0
        adapter =
            object : BaseQuickAdapter<InteractionComment, BaseViewHolder>(R.layout.layout_item_interaction_detail_reply, datas) {
                override fun convert(helper: BaseViewHolder, item: InteractionComment) {
                    helper.setText(R.id.name, item.nickName)
                    // Reply rows show elapsed time followed by "前", while the header shows an
                    // absolute "yyyy-MM-dd HH:mm" date.
                    helper.setText(R.id.date, XDateUtils.getRemainDate(item.addTime) + "前")
                    Glide.with(mContext)
                        .load(item.headImage)
                        .into(helper.getView(R.id.headImage))
                    // The avatar tap puts a one-element list under the preferences key "images"
                    // and then opens ImageScanActivity.
                    helper.getView<ImageView>(R.id.headImage).setOnClickListener {
                        val images = ArrayList<String>()
                        images.add(item.headImage)
                        XSPUtils.put("images", images)
                        (mContext as BaseActivity).turnTo(ImageScanActivity::class.java)
                    }
                    // An empty replyName shows only the content; for replyName "A" and content
                    // "ok" the text becomes "回复 A：ok".
                    helper.setText(R.id.content, (if (TextUtils.isEmpty(item.replyName)) "" else "回复 " + item.replyName + "：") + item.cmtContent)
                    helper.getView<ImageView>(R.id.more_opt).setOnClickListener {
                        // The index comes from datas, which does not contain the header; indexOf
                        // returns the first element equal to item.
                        commentPopupOpt.setComment(datas.indexOf(item), item)
                        XPopup.Builder(context).asCustom(commentPopupOpt).show()
                    }
                    // Padding is reapplied on every bind, so recycled rows keep the same insets.
                    helper.itemView.setPadding(
                        XUtils.value2dp(65),
                        XUtils.value2dp(5),
                        XUtils.value2dp(15),
                        XUtils.value2dp(5)
                    )
                }
            }
        // Tapping a row opens the editor aimed at that row's author within the parent's thread.
        adapter.setOnItemClickListener { adapter1, view, position ->
            val comment = datas.get(position)
            commentPopupEditText.setReplyParam(itaId,interactionComment?.cmtId ?: throw NullPointerException(),  XUtils.convertToStr(comment.userId), comment.nickName)

            XPopup.Builder(context)
                .autoOpenSoftInput(true)
                .asCustom(commentPopupEditText)
                .show()
        }
        // Tapping the header text replies to the parent comment's own author.
        headerView.getView<TextView>(R.id.content).setOnClickListener {
            commentPopupEditText.setReplyParam(itaId,interactionComment?.cmtId ?: throw NullPointerException(),  XUtils.convertToStr(interactionComment?.userId), interactionComment?.nickName ?: throw NullPointerException())

            XPopup.Builder(context)
                .autoOpenSoftInput(true)
                .asCustom(commentPopupEditText)
                .show()
        }
        headerView.convertView.setBackgroundColor(Color.parseColor("#ffffff"))
        adapter.addHeaderView(headerView.convertView)

        findViewById<RecyclerView>(R.id.recyclerView).apply {
            adapter = this@CommentPopupLayout.adapter
            layoutManager = LinearLayoutManager(context)
        }
        // Whatever reply is sent, the comment deserialized from the returned data is appended at
        // the end of the list.
        commentPopupEditText.setCallBack(object : CommentPopupEditText.CallBack {
            override fun onSend(cmtId: String, data: Ason) {
                datas.add(Ason.deserialize(data, InteractionComment::class.java))
                adapter.notifyDataSetChanged()
            }
        })
        // Only closes the sheet; clearing the list happens in onDismiss.
        findViewById<View>(R.id.comment_close).setOnClickListener {
            dismiss()
        }
        // The bottom input prompt also replies to the parent's author, like the header text.
        findViewById<TextView>(R.id.comment_text).setOnClickListener {
            commentPopupEditText.setReplyParam(itaId,interactionComment?.cmtId ?: throw NullPointerException(),  XUtils.convertToStr(interactionComment?.userId), interactionComment?.nickName ?: throw NullPointerException())

            XPopup.Builder(context)
                .autoOpenSoftInput(true)
                .asCustom(commentPopupEditText)
                .show()
        }
    }

    /**
     * Must run before the sheet is shown, otherwise onShow loads nothing and the reply actions
     * throw.
     */
    fun setCommentId(itaId:Int,interactionComment: InteractionComment) {
        this.interactionComment=interactionComment
        this.itaId=itaId
        headerView.setText(R.id.name, interactionComment.nickName)
        headerView.setText(R.id.date, XDateUtils.getDateToString(interactionComment.addTime, "yyyy-MM-dd HH:mm"))
        Glide.with(context)
            .load(interactionComment.headImage)
            .into(headerView.getView(R.id.headImage))
        headerView.setText(R.id.content, interactionComment.cmtContent)
    }

    /**
     * Passes cleanup on to the editor popup through its destory method.
     */
    fun destory() = commentPopupEditText.destory()

    /**
     * The replies are requested again on every show.
     */
    override fun onShow() {
        super.onShow()
        getCommentList()
    }

    /**
     * Sends the parent's cmtId as "id" without a loading dialog; on success the count label shows
     * total and the deserialized "rows" are appended to datas.
     */
    private fun getCommentList() {
        if(this.interactionComment==null){
            return
        }
        val https = Https.getInstance(context as Activity)
        https.setParams("id", interactionComment?.cmtId)
            .setDefaultDialog(false)
            .executeCloud("getlist/10012_1", object : OnOkGo<Ason>() {
                override fun onSuccess(data: Ason) {
                    val total = data.getInt("total")

                    findViewById<TextView>(R.id.comment_count).apply {
                        text = "全部 " + total + " 条评论"
                    }
                    // The rows are appended, not replacing, which relies on onDismiss having
                    // cleared datas.
                    datas.addAll(Ason.deserializeList(data.getJsonArray("rows"), InteractionComment::class.java))

                    adapter.notifyDataSetChanged()
                }

                override fun onError(err: String) {
                    XToast.normal(err)
                }
            })
    }

    /**
     * Deletes the reply by its cmtId; the sheet's list changes only after the request succeeds.
     */
    private fun delComment(position: Int, delItem: InteractionComment) {
        val https = Https.getInstance(context as Activity)
        https.setParams("id", delItem.cmtId)

            .executeCloud("optdata/70012", object : OnOkGo<Ason>() {
                override fun onSuccess(data: Ason) {
                    val interactionCommentItem = Ason.deserialize(data, InteractionComment::class.java)
                    // The comment deserialized from the response is posted on the default EventBus
                    // for any subscriber.
                    EventBus.getDefault().post(interactionCommentItem)
                    XToast.normal("评论删除成功")
                    // Removes by equality rather than by position, so the position argument only
                    // feeds the range notification.
                    datas.remove(delItem)
                    adapter.notifyDataSetChanged()
                    adapter.notifyItemRangeChanged(position, datas.size)
                }

                // On failure the server's message is shown and the list stays unchanged.
                override fun onError(err: String) {
                    XToast.normal(err)
                }
            })
    }

    /**
     * Clearing the list and resetting the count label means the next show starts empty instead of
     * appending a second copy of the replies.
     */
    override fun onDismiss() {
        super.onDismiss()
        datas.clear()
        adapter.notifyDataSetChanged()
        findViewById<TextView>(R.id.comment_count).apply {
            text = "全部 0 条评论"
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_popup_comment
    }

}
