/*
 * Binds one interaction feed item into a recycler row. It fills in the name, avatar, counts and
 * text, shows a delete button only on the current user's own posts, styles the like toggle, and
 * shows either an image area or a video cover. Items are read from activity.datas by position, so
 * each bound position must be valid in that list. Every click is handed back to the activity
 * through del, setLike, loadImages or turnTo. Before turnTo opens a media screen, its URL is
 * stored in XSPUtils.
 */
package main.interaction

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import base.bean.main.Interaction
import base.bean.main.User
import base.views.ImageScanActivity
import base.views.VideoPlayActivity

import com.base.adapter.RecyclerAdapter
import com.base.adapter.RecyclerViewHolder
import com.base.utils.XSPUtils
import com.base.utils.XUtils
import com.base.views.XDialog
import com.bumptech.glide.Glide
import com.ruffian.library.widget.RTextView
import com.zhl.cbdialog.CBDialogBuilder

import main.R

class InteractionActivityInitViewClosure5 : RecyclerAdapter<Interaction> {
    /**
     * Owning screen. It supplies the data list, the context, the window width and every click
     * action.
     */
    internal val activity: InteractionActivity

    constructor(
        activity: InteractionActivity, context: Context, layoutId: Int,
        list: ArrayList<Interaction>
    ) : super(context, layoutId, list) {
        this.activity = activity
    }

    /**
     * Rows are recycled, so each view that differs between items is set on every bind: the delete
     * button is shown or hidden, the like style is set either way, and media views are reset.
     */
    override fun convert(helper: RecyclerViewHolder, position: Int) {
        // Indexes activity.datas, not the list passed to the constructor.
        val interaction: Interaction = activity.datas[position]
        val nickName: String = interaction.getNickName()
        helper.setText(R.id.name, nickName)
        Glide.with(activity.mContext as Activity).load(interaction.getHeadImage())
            .into(helper.getView<ImageView>(R.id.headImage))
        helper.getView<ImageView>(R.id.headImage)
            .setOnClickListener(InteractionActivityInitViewConvertClosure5x1(this, interaction))
        helper.setText(com.seul8660.ysl.R.id.follow_count, "关注  " + interaction.getFollowNum())
        helper.setText(oa.R.id.comment_count, "" + interaction.getCmtNum())
        helper.setText(com.seul8660.ysl.R.id.agree_count, "" + interaction.getLikeNum())
        val itaContent: String = interaction.getItaContent()
        helper.setText(base.R.id.content, itaContent)
        val userId: String? = interaction.getUserId()
        val user: User = User.get()
        // String equality, which is null-safe. If the item has no userId and the current user has
        // one, the button stays hidden.
        if (userId == user.getUserId()) {
            helper.getView<RTextView>(R.id.del_btn).setVisibility(View.VISIBLE)
            // The lambda captures the position at bind time, and that index is what activity.del
            // later receives.
            helper.getView<RTextView>(R.id.del_btn).setOnClickListener {
                XDialog.getInstance(activity.mContext)
                    .setWarm("确定删除这条动态及其评论？")
                    .setOnBtnClick(object : CBDialogBuilder.onDialogbtnClickListener {

                        override fun onDialogbtnClick(context: Context?, dialog: Dialog, index: Int) {
                            // Only the dialog button at index 0 leads to deletion.
                            if (index == 0) {
                                activity.del(position)
                            }
                        }
                    }).show()
            }
        } else {
            helper.getView<RTextView>(R.id.del_btn).setVisibility(View.GONE)
        }
        val agreeCount: RTextView = helper.getView(com.seul8660.ysl.R.id.agree_count)
        agreeCount.setText("" + interaction.getLikeNum())
        // Liked items get the red colour and the filled icon, others grey and the outline icon.
        // Normal and pressed states get the same value, so pressing does not change the look.
        if (interaction.isLike()) {
            agreeCount.getHelper().setTextColorNormal(Color.parseColor("#FF5148"))
            agreeCount.getHelper().setPressedTextColor(Color.parseColor("#FF5148"))
            agreeCount.getHelper()
                .setIconNormal(activity.getResources().getDrawable(R.drawable.icon_group_like))
            agreeCount.getHelper()
                .setIconPressed(activity.getResources().getDrawable(R.drawable.icon_group_like))
        } else {
            agreeCount.getHelper().setTextColorNormal(Color.parseColor("#999999"))
            agreeCount.getHelper().setPressedTextColor(Color.parseColor("#999999"))
            agreeCount.getHelper()
                .setIconNormal(activity.getResources().getDrawable(R.drawable.icon_group_unlike))
            agreeCount.getHelper()
                .setIconPressed(activity.getResources().getDrawable(R.drawable.icon_group_unlike))
        }
        agreeCount.setOnClickListener { activity.setLike(position) }
        var recyclerView: RecyclerView = helper.getView(R.id.imageLayout)
        var imageView: ImageView = helper.getView(R.id.imageView)
        var videoLayout: ViewGroup = helper.getView(R.id.videoLayout)
        var videoImage: ImageView = helper.getView(R.id.videoImage)
        // All three media views start hidden, so a reused row never keeps the previous item's
        // media. Types other than 1 and 2 show none.
        recyclerView.setVisibility(View.GONE)
        imageView.setVisibility(View.GONE)
        videoLayout.setVisibility(View.GONE)
        when (interaction.getItaType()) {
            // Exactly one image uses the single sized ImageView. More than one goes to
            // activity.loadImages in the nested list. Zero shows nothing.
            1 -> if (interaction.getImages().size() == 1) {
                imageView.setVisibility(View.VISIBLE)
                // The small dimensions are doubled. A null first entry throws here through !!.
                var width: Int = interaction.getImages().get(0)?.getInt("smallWidth")!! * 2
                var height: Int = interaction.getImages().get(0)?.getInt("smallHeight")!! * 2
                // A missing or zero size falls back to the full window width and 174 passed
                // through value2dp.
                if (height <= 0 || width <= 0) {
                    width = activity.getWindowWidth()
                    height = XUtils.value2dp(174)
                } else if (width > activity.getWindowWidth()) {
                    height = height * activity.getWindowWidth() / width
                    width = activity.getWindowWidth()
                }
                imageView.setLayoutParams(LinearLayout.LayoutParams(width, height))
                // Puts a one-element list holding bigImg under "images", then opens
                // ImageScanActivity.
                imageView.setOnClickListener {
                    val images: ArrayList<String> = ArrayList()
                    images.add(interaction.getImages().get(0)?.getString("bigImg")!!)
                    XSPUtils.put("images", images)
                    activity.turnTo(ImageScanActivity::class.java)
                }
                // The thumbnail shows a loading placeholder while fetching and an error drawable
                // if loading fails.
                Glide.with(activity.mContext as Activity)
                    .load(interaction.getImages().get(0)?.getString("smallImg"))
                    .placeholder(R.drawable.icon_generic_loading_grey)
                    .error(R.drawable.icon_pic_error)
                    .into(imageView)
            } else if (interaction.getImages()
                            .size() > 1
            ) activity.loadImages(
                interaction.getImages(),
                recyclerView
            )
            // Uses the same sizing rules as the single image, taken from the videoImg width and
            // height.
            2 -> {
                videoLayout.setVisibility(View.VISIBLE)
                var width: Int = interaction.getVideoImg().getInt("width") * 2
                var height: Int = interaction.getVideoImg().getInt("height") * 2
                if (height <= 0 || width <= 0) {
                    width = activity.getWindowWidth()
                    height = XUtils.value2dp(174)
                } else if (width > activity.getWindowWidth()) {
                    height = height * activity.getWindowWidth() / width
                    width = activity.getWindowWidth()
                }
                videoImage.setLayoutParams(FrameLayout.LayoutParams(width, height))
                Glide.with(activity.mContext as Activity).load(interaction.getVideoImg().getString("url"))
                    .into(videoImage)
                // Stores the videoImg "video" URL under "videoPlayUrl", then opens
                // VideoPlayActivity.
                videoLayout.setOnClickListener {
                    XSPUtils.put(
                        "videoPlayUrl",
                        interaction.getVideoImg().getString("video")
                    )
                    activity.turnTo(VideoPlayActivity::class.java)
                }
            }
        }
    }
}
