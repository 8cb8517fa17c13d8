/*
 * Shows one interaction post with its paged comment list, and lets the user like, follow, comment,
 * reply, delete or report from it. The post is not read from the intent: a sticky Interaction
 * event fills the lateinit interaction field when onCreate registers with EventBus. That
 * registration must happen before updateTitle and getComments, because both read the field.
 * updateTitle builds the post header, getComments fills datas for the RecyclerView, and the popup
 * callbacks change datas in place. Every change to a count sets eventType to 4 and posts the same
 * interaction object back on EventBus.
 */
package main.interaction

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.base.BaseActivity
import base.bean.main.Interaction
import base.bean.main.InteractionComment
import base.http.Https
import base.http.OnOkGo
import base.views.ImageScanActivity
import base.views.VideoPlayActivity
import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.utils.XSPUtils
import com.base.utils.XUtils
import com.base.utils.XViewHelper
import com.base.views.XToast
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.library.AutoFlowLayout
import com.lxj.xpopup.XPopup
import com.ruffian.library.widget.RTextView
import main.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InteractionDetailActivity : BaseActivity() {

    /**
     * Assigned only in onInteractionReceive and read by updateTitle, getComments and every network
     * callback. Reading it before a sticky Interaction has been delivered throws, because it is a
     * lateinit property.
     */
    internal lateinit var interaction: Interaction
    private var itaId = 0
    /**
     * Top-level comments behind the adapter. getComments, onSend, delComment and onCommentReceive
     * each mutate this list in place and then call an adapter notify method.
     */
    internal val datas = ArrayList<InteractionComment>()
    private lateinit var adapter: BaseQuickAdapter<InteractionComment, BaseViewHolder>

    /**
     * The three popups are built with mContext on first access. onDestroy touches
     * commentPopupEditText and commentPopupLayout, so that call creates them if they were never
     * shown.
     */
    private val commentPopupLayout by lazy { (CommentPopupLayout(mContext)) }
    internal val commentPopupEditText by lazy { (CommentPopupEditText(mContext)) }
    internal val commentPopupOpt by lazy { CommentPopupOpt(mContext) }

    private var pageSize = 20
    private var pageIndex = 1
    private var showDialog = true
    /**
     * A value of -1 means the next sent comment targets the post itself. Any other value is the
     * index in datas of the comment being answered. It is set before each comment popup opens and
     * read later by onSend and onCommentReceive.
     */
    internal var replyPosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_interation_detail)
        // Registering here delivers any existing sticky Interaction to onInteractionReceive on the
        // main thread. That delivery initializes interaction before updateTitle and getComments
        // run below.
        EventBus.getDefault().register(this)
        statusBarWhite(true)
        findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        findViewById<TextView>(R.id.title_text).text = "互动详情"
        itaId = (XSPUtils.get("curIta", 0) as Number).toInt() // 当前需要显示的数据id
        initView()
        updateTitle()
        getComments()
    }

    private fun initView() {
        // Option codes from the comment menu work as follows: 0 opens a reply, 3 deletes and 4
        // reports. Codes 1 and 2, and any other value, do nothing.
        commentPopupOpt.setCallBack(object : CommentPopupOpt.CallBack {
            override fun onBack(type: Int, position: Int, optItem: InteractionComment) {
                when (type) {
                    0 -> {
                        replyPosition = position
                        val comment = datas[position]
                        // The reply is filed under the top-level comment's cmtId but addressed to
                        // optItem's author. Answering a nested reply therefore still attaches it
                        // to the comment at position.
                        commentPopupEditText.setReplyParam(interaction.itaId, comment.cmtId, XUtils.convertToStr(optItem.userId), optItem.nickName)
                        val builder = XPopup.Builder(mContext).autoOpenSoftInput(true)
                        builder.asCustom(commentPopupEditText).show()
                    }
                    1, 2 -> {

                    }
                    3 -> {
                        delComment(position, optItem)
                    }
                    4 -> {
                        // The report screen gets its parameters through XSPUtils rather than
                        // intent extras. The type 2 marks a comment, as the inline note says, and
                        // the id is the comment's cmtId.
                        XSPUtils.put("interactionReportType", 2) // 2 评论
                        XSPUtils.put("interactionReportId", optItem.cmtId)
                        turnTo(InteractionReportActivity::class.java)
                    }
                }
            }
        })
        commentPopupEditText.setCallBack(object : CommentPopupEditText.CallBack {
            // The result is the server's record of the new comment or reply, and replyPosition
            // decides which kind it is.
            override fun onSend(cmtId: String, result: Ason) {
                // 新回复一条信息，评论+1
                if (replyPosition == -1) { // 回复帖子 列表后新增一项
                    interaction.cmtNum += 1
                    findViewById<RTextView>(R.id.comment_count).text = "" + interaction.cmtNum
                    interaction.eventType = 4
                    EventBus.getDefault().post(interaction)
                    // A comment on the post comes back as a full InteractionComment and is
                    // appended at the end of the list, after the loaded comments.
                    val comment = Ason.deserialize(result, InteractionComment::class.java)
                    datas.add(comment)
                    adapter.notifyDataSetChanged()
                } else { // 回复评论 相当于更新 当前项
                    // Replies shown inline are capped at three per comment. If a comment already
                    // holds three, the new reply is not added locally and only the row refresh
                    // below happens.
                    if (datas[replyPosition].comments.size < 3) {
                        datas[replyPosition].comments.add(result)
                    }
                    adapter.notifyItemChanged(replyPosition)
                    // The range starts at replyPosition and uses datas.size as its count. This
                    // runs past the end of the list, so every row from the reply onward is
                    // rebound.
                    adapter.notifyItemRangeChanged(replyPosition, datas.size)
                }
                // The text is reset here because getComments' onError may have replaced the
                // placeholder with an error message.
                findViewById<TextView>(R.id.empty).text = "暂无评论"
                if (datas.size == 0) {
                    findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.empty).visibility = View.GONE
                }
            }
        })
        // The adapter receives this same datas list, so in-place changes to datas appear after a
        // notify call.
        adapter = InteractionDetailActivityInitViewClosure3(this, R.layout.layout_item_interaction_detail, datas)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * Fetches one page of comments for interaction.itaId without a loading dialog.
     */
    private fun getComments() {
        Https.getInstance(mContext)
                .setDefaultDialog(false)
                .setParams("id", interaction.itaId)
                .setParams("pageSize", pageSize)
                .setParams("pageIndex", pageIndex)
                .executeCloud("getlist/10012", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        // Page 1 replaces the list instead of appending to it. pageIndex is never
                        // changed in this class, so every call reloads from the start.
                        if (pageIndex == 1) {
                            datas.clear()
                        }
                        val rows = result.getJsonArray("rows")
                        datas.addAll(Ason.deserializeList(rows, InteractionComment::class.java))
                        findViewById<TextView>(R.id.empty).text = "暂无评论"
                        if (datas.size == 0) {
                            findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                        } else {
                            findViewById<TextView>(R.id.empty).visibility = View.GONE
                        }
                        adapter.notifyDataSetChanged()
                    }

                    // Only the text of the empty view changes on failure. Its visibility and datas
                    // stay as they were.
                    override fun onError(error: String) {
                        findViewById<TextView>(R.id.empty).text = error
                    }
                })
    }

    /**
     * Inflates a fresh header from layout_item_interaction_main and swaps it into
     * layout_interaction. The click listeners capture item, which is the interaction object at the
     * time of the call.
     */
    private fun updateTitle() {
        val helper = XViewHelper(mContext, R.layout.layout_item_interaction_main)
        val item = interaction
        helper.setText(R.id.name, item.nickName)
        Glide.with(mContext).load(item.headImage).into(helper.getView<ImageView>(R.id.headImage))
        helper.setText(com.seul8660.ysl.R.id.follow_count, "关注  " + item.followNum)
        helper.setText(oa.R.id.comment_count, "" + item.cmtNum)
        helper.setText(com.seul8660.ysl.R.id.agree_count, "" + item.likeNum)

        // A one-element list is passed to ImageScanActivity through the XSPUtils key "images".
        helper.getView<ImageView>(R.id.headImage).setOnClickListener {
            val images = ArrayList<String?>()
            images.add(item.headImage)
            XSPUtils.put("images", images)
            turnTo(ImageScanActivity::class.java)
        }

        helper.setText(base.R.id.content, item.itaContent)
        helper.getView<RTextView>(oa.R.id.comment_count).setOnClickListener {
            // Resetting to -1 makes onSend treat the result as a new comment on the post, not as a
            // reply.
            replyPosition = -1
            commentPopupEditText.setReplyParam(item.itaId, "", "", "")
            XPopup.Builder(mContext).autoOpenSoftInput(true).asCustom(commentPopupEditText).show()
        }

        val agreeCount = helper.getView<RTextView>(com.seul8660.ysl.R.id.agree_count)
        agreeCount.text = "" + item.likeNum
        // The liked state uses the red colour and the filled icon, and the unliked state uses grey
        // and the outline icon. setLike applies the same styling after each toggle.
        if (item.isLike) {
            agreeCount.helper.setTextColorNormal(Color.parseColor("#FF5148"))
            agreeCount.helper.setPressedTextColor(Color.parseColor("#FF5148"))
            agreeCount.helper.setIconNormal(resources.getDrawable(R.drawable.icon_group_like))
            agreeCount.helper.setIconPressed(resources.getDrawable(R.drawable.icon_group_like))
        } else {
            agreeCount.helper.setTextColorNormal(Color.parseColor("#999999"))
            agreeCount.helper.setPressedTextColor(Color.parseColor("#999999"))
            agreeCount.helper.setIconNormal(resources.getDrawable(R.drawable.icon_group_unlike))
            agreeCount.helper.setIconPressed(resources.getDrawable(R.drawable.icon_group_unlike))
        }
        agreeCount.setOnClickListener { setLike() }

        val followBtn = helper.getView<RTextView>(R.id.follow_btn).apply { visibility = View.VISIBLE }
        // Followed and unfollowed differ only in text colour and label. Both states use the same
        // background.
        if (item.isFollow) {
            followBtn.text = "已关注"
            followBtn.helper.setTextColorNormal(Color.parseColor("#ffffff"))
            followBtn.helper.setPressedTextColor(Color.parseColor("#ffffff"))
            followBtn.helper.setBackgroundColorNormal(Color.parseColor("#D4EEFF"))
            followBtn.helper.setBackgroundColorPressed(Color.parseColor("#D4EEFF"))
        } else {
            followBtn.text = "关注"
            followBtn.helper.setTextColorNormal(Color.parseColor("#29ACFE"))
            followBtn.helper.setPressedTextColor(Color.parseColor("#29ACFE"))
            followBtn.helper.setBackgroundColorNormal(Color.parseColor("#D4EEFF"))
            followBtn.helper.setBackgroundColorPressed(Color.parseColor("#D4EEFF"))
        }
        followBtn.setOnClickListener { setFollow(followBtn) }

        val imageView = helper.getView<RecyclerView>(R.id.imageLayout)
        val resultImg = helper.getView<ImageView>(R.id.imageView)
        val resultVideo = helper.getView<ViewGroup>(R.id.videoLayout)
        val videoImage = helper.getView<ImageView>(R.id.videoImage)
        imageView.visibility = View.GONE
        resultImg.visibility = View.GONE
        resultVideo.visibility = View.GONE
        // itaType 1 shows pictures and 2 shows a video cover. Any other value leaves all three
        // media views hidden, since they were set to GONE just above.
        when (item.itaType) {
            1 -> {
                // One picture is sized by hand, while two or more go into a three-column grid
                // through loadImages. With zero pictures nothing is shown.
                if (item.images.size() == 1) {
                    resultImg.visibility = View.VISIBLE
                    val ason = item.images[0]
                    // Stored sizes are doubled, then clamped to the window width with the aspect
                    // ratio kept. For example, smallWidth 400 and smallHeight 300 become 800×600.
                    // With windowWidth 720 this gives height 600*720/800 = 540 and width 720. The
                    // multiplication runs before the integer division, so precision is kept.
                    var width = ason?.getInt("smallWidth")!! * 2
                    var height = ason.getInt("smallHeight") * 2
                    if (height > 0 && width > 0) {
                        if (width > windowWidth) {
                            height = height * windowWidth / width
                            width = windowWidth
                        }
                    } else {
                        width = windowWidth
                        height = XUtils.value2dp(174)
                    }
                    val params = LinearLayout.LayoutParams(width, height)
                    resultImg.layoutParams = params
                    resultImg.setOnClickListener {
                        val images = ArrayList<String>()
                        // The preview uses the "smallImg" URL, but a tap opens the "bigImg" URL.
                        images.add(ason.getString("bigImg")!!)
                        XSPUtils.put("images", images)
                        turnTo(ImageScanActivity::class.java)
                    }
                    Glide.with(mContext).load(ason.getString("smallImg")).placeholder(R.drawable.icon_generic_loading_grey).error(R.drawable.icon_pic_error).into(resultImg)
                } else if (item.images.size() > 1) {
                    val images = item.images
                    loadImages(images, imageView)
                }
            }
            2 -> {
                resultVideo.visibility = View.VISIBLE
                // The video cover follows the same doubling, clamping and fallback rules as the
                // single picture above.
                var width = item.videoImg!!.getInt("width") * 2
                var height = item.videoImg!!.getInt("height") * 2
                if (height > 0 && width > 0) {
                    if (width > windowWidth) {
                        height = height * windowWidth / width
                        width = windowWidth
                    }
                } else {
                    width = windowWidth
                    height = XUtils.value2dp(174)
                }
                videoImage.layoutParams = FrameLayout.LayoutParams(width, height)
                Glide.with(mContext).load(item.videoImg!!.getString("url")).into(videoImage)
                resultVideo.setOnClickListener {
                    // The player gets the "video" URL through XSPUtils, while the cover view loads
                    // the "url" field.
                    XSPUtils.put("videoPlayUrl", item.videoImg!!.getString("video"))
                    turnTo(VideoPlayActivity::class.java)
                }
            }
        }

        val tagLayout = helper.getView<AutoFlowLayout>(R.id.tagLayout)
        val tags = ArrayList<String?>()
        if (item.tags.size() == 0) {
            tagLayout.visibility = View.GONE
        } else {
            tagLayout.visibility = View.VISIBLE
            // Old tag views are removed first. The tag names are copied into tags, and one
            // MarginLayoutParams instance of 20 dp height and 5/2 dp margins is passed to the
            // adapter for every tag.
            tagLayout.removeAllViews()
            tags.clear()
            for (ason in item.tags) {
                tags.add(ason.getString("tagName")!!)
            }
            val params = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, XUtils.value2dp(20))
            params.setMargins(XUtils.value2dp(5), XUtils.value2dp(2), XUtils.value2dp(5), XUtils.value2dp(2))
            tagLayout.adapter = InteractionDetailActivityUpdateTitleClosure7(this, params, tags, tags)
        }

        // Clearing the container first keeps repeated updateTitle calls from stacking headers.
        // After this, findViewById can find the header's views, such as agree_count and
        // comment_count, through the activity.
        findViewById<LinearLayout>(R.id.layout_interaction).removeAllViews()
        findViewById<LinearLayout>(R.id.layout_interaction).addView(helper.convertView)
        // The bottom comment entry behaves exactly like the header's comment count. Both open a
        // post-level comment.
        findViewById<TextView>(R.id.comment_text).setOnClickListener {
            replyPosition = -1
            commentPopupEditText.setReplyParam(item.itaId, "", "", "")
            XPopup.Builder(mContext).autoOpenSoftInput(true).asCustom(commentPopupEditText).show()
        }
    }

    /**
     * Sends only itaId and changes local state only inside onSuccess. On error a toast is shown
     * and isLike, likeNum and the styling stay unchanged.
     */
    private fun setLike() {
        val item = interaction
        Https.getInstance(mContext)
                .setParams("itaId", item.itaId)
                .executeCloud("optdata/10014", object : OnOkGo<String>() {
                    override fun onSuccess(result: String) {
                        // The flag is flipped first, so the branch below styles the new state.
                        // likeNum moves by exactly one in the matching direction.
                        item.isLike = !item.isLike
                        val agreeCount = findViewById<RTextView>(R.id.agree_count)
                        if (item.isLike) {
                            item.likeNum += 1
                            agreeCount.helper.setTextColorNormal(Color.parseColor("#FF5148"))
                            agreeCount.helper.setPressedTextColor(Color.parseColor("#FF5148"))
                            agreeCount.helper.setIconNormal(resources.getDrawable(R.drawable.icon_group_like))
                            agreeCount.helper.setIconPressed(resources.getDrawable(R.drawable.icon_group_like))
                        } else {
                            item.likeNum -= 1
                            agreeCount.helper.setTextColorNormal(Color.parseColor("#999999"))
                            agreeCount.helper.setPressedTextColor(Color.parseColor("#999999"))
                            agreeCount.helper.setIconNormal(resources.getDrawable(R.drawable.icon_group_unlike))
                            agreeCount.helper.setIconPressed(resources.getDrawable(R.drawable.icon_group_unlike))
                        }
                        agreeCount.text = "" + item.likeNum
                        interaction.eventType = 4
                        EventBus.getDefault().post(interaction)
                    }

                    override fun onError(error: String) {
                        XToast.normal(error)
                    }
                })
    }

    /**
     * Follows the same pattern as setLike: the request sends itaId, and isFollow, followNum and
     * the button are changed only after success. The button is passed in directly instead of being
     * looked up again.
     */
    private fun setFollow(followBtn: RTextView) {
        val item = interaction
        Https.getInstance(mContext)
                .setParams("itaId", item.itaId)
                .executeCloud("optdata/10013", object : OnOkGo<String>() {
                    override fun onSuccess(result: String) {
                        item.isFollow = !item.isFollow
                        if (item.isFollow) {
                            item.followNum += 1
                            followBtn.text = "已关注"
                            followBtn.helper.setTextColorNormal(Color.parseColor("#ffffff"))
                            followBtn.helper.setPressedTextColor(Color.parseColor("#ffffff"))
                            followBtn.helper.setBackgroundColorNormal(Color.parseColor("#D4EEFF"))
                            followBtn.helper.setBackgroundColorPressed(Color.parseColor("#D4EEFF"))
                        } else {
                            item.followNum -= 1
                            followBtn.text = "关注"
                            followBtn.helper.setTextColorNormal(Color.parseColor("#29ACFE"))
                            followBtn.helper.setPressedTextColor(Color.parseColor("#29ACFE"))
                            followBtn.helper.setBackgroundColorNormal(Color.parseColor("#D4EEFF"))
                            followBtn.helper.setBackgroundColorPressed(Color.parseColor("#D4EEFF"))
                        }
                        // The follow count is looked up through the activity, so this relies on
                        // updateTitle having already added the header.
                        findViewById<TextView>(R.id.follow_count).text = "关注 " + item.followNum
                        interaction.eventType = 4
                        EventBus.getDefault().post(interaction)
                    }

                    override fun onError(error: String) {
                        XToast.normal(error)
                    }
                })
    }

    /**
     * position is the top-level row, and delItem is either that comment or one of its inline
     * replies. Comparing their cmtId values decides which case applies.
     */
    private fun delComment(position: Int, delItem: InteractionComment) {
        val item = datas[position]
        val isReply = delItem.cmtId != item.cmtId
        Https.getInstance(mContext)
                .setParams("id", delItem.cmtId)
                .executeCloud("optdata/70012", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        XToast.normal("评论删除成功")
                        // Deleting a reply replaces the row at position with the refreshed comment
                        // the server returns. The post's comment count is not changed.
                        if (isReply) {
                            datas.remove(item)
                            datas.add(position, Ason.deserialize(result, InteractionComment::class.java))
                        } else {
                            // Deleting a top-level comment removes the row and lowers cmtNum by
                            // one. It then posts the interaction with eventType 4, as the other
                            // count changes do.
                            datas.remove(item)
                            interaction.cmtNum -= 1
                            findViewById<RTextView>(R.id.comment_count).text = "" + interaction.cmtNum
                            interaction.eventType = 4
                            EventBus.getDefault().post(interaction)
                        }
                        findViewById<TextView>(R.id.empty).text = "暂无评论"
                        if (datas.size == 0) {
                            findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                        } else {
                            findViewById<TextView>(R.id.empty).visibility = View.GONE
                        }
                        adapter.notifyDataSetChanged()
                        adapter.notifyItemRangeChanged(position, datas.size)
                    }

                    override fun onError(error: String) {
                        XToast.normal(error)
                    }
                })
    }

    /**
     * Opens the full reply list of one comment in commentPopupLayout. The popup does not shift up
     * when the keyboard opens.
     */
    internal fun showMoreComment(comment: InteractionComment) {
        commentPopupLayout.setCommentId(interaction.itaId, comment)
        XPopup.Builder(mContext).moveUpToKeyboard(false).asCustom(commentPopupLayout).show()
    }

    /**
     * Copies the Ason pictures into a list that the grid adapter and the click handler share. The
     * list is shown three per row.
     */
    private fun loadImages(array: AsonArray<Ason>, recyclerView: RecyclerView) {
        recyclerView.visibility = View.VISIBLE
        val imageDatas = ArrayList<Ason>()
        for (ason in array) {
            imageDatas.add(ason)
        }
        val imageAdapter = InteractionDetailActivityLoadImagesAdapterClosure(imageDatas, R.layout.layout_item_image, imageDatas)
        imageAdapter.setOnItemClickListener { adapter, view, i ->
            // images from the clicked one to the end, followed by those before it
            val images = ArrayList<String>()
            val helpImages = ArrayList<String>()
            // The clicked picture comes first, then the ones after it, then the ones before it.
            // For five pictures and a tap on index 2, the order is 2, 3, 4, 0, 1.
            for ((index, ason) in imageDatas.withIndex()) {
                if (index < i) {
                    helpImages.add(ason.getString("bigImg")!!)
                } else {
                    images.add(ason.getString("bigImg")!!)
                }
            }
            images.addAll(helpImages)
            XSPUtils.put("images", images)
            turnTo(ImageScanActivity::class.java)
        }
        recyclerView.adapter = imageAdapter
        recyclerView.layoutManager = GridLayoutManager(mContext, 3)
        imageAdapter.notifyDataSetChanged()
    }

    /**
     * Computed once on first use and then shared by all picture and video sizing in updateTitle.
     */
    private val windowWidth by lazy(InteractionDetailActivityWindowWidthClosure2)

    override fun onDestroy() {
        super.onDestroy()
        // Releases both popups before leaving the bus, so no further events reach this activity
        // after destruction.
        commentPopupEditText.destory()
        commentPopupLayout.destory()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Sticky, so the last posted Interaction is delivered at registration. This activity's own
     * eventType-4 posts also arrive here. They are ignored once the field is set, and only an
     * eventType of 0 replaces an existing interaction.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onInteractionReceive(interaction: Interaction) {
        if (interaction.eventType == 0 || !this::interaction.isInitialized) {
            this.interaction = interaction
        }
    }

    /**
     * Used for a comment refreshed elsewhere. It replaces the row at replyPosition with the
     * received comment, and does nothing while replyPosition is -1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommentReceive(interactionComment: InteractionComment) {
        if (replyPosition != -1) {
            datas.removeAt(replyPosition)
            datas.add(replyPosition, interactionComment)
            findViewById<TextView>(R.id.empty).text = "暂无评论"
            if (datas.size == 0) {
                findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.empty).visibility = View.GONE
            }
            adapter.notifyDataSetChanged()
            adapter.notifyItemRangeChanged(replyPosition, datas.size)
        }
    }
}
