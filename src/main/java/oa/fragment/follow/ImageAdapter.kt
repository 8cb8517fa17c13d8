/*
 * Renders the fragment's image picker rows. Each string is either an image source loaded with a
 * visible delete button, or the placeholder "0", shown as an add icon with delete hidden. Delete
 * clicks hand the row's string back to the fragment's imageRemove.
 */
package oa.fragment.follow

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import com.base.utils.XUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import oa.R

class ImageAdapter(private val fragment: OaFollowLogFragment, layoutResId: Int, data: List<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {


    override fun convert(helper: BaseViewHolder, item: String) {

        val layout = helper.getView<FrameLayout>(R.id.layout);
        // -1 is MATCH_PARENT, so each row fills the width at a fixed 50dp height.
        layout.setLayoutParams(LinearLayout.LayoutParams(-1,XUtils.value2dp(50)))

        // "0" is the placeholder item showing the add button
        if (item.equals("0")) {
            val delImg = helper.getView<ImageView>(R.id.del)
            delImg.visibility = View.GONE

            Glide.with(mContext).load(R.drawable.icon_generic_add)
                .into(helper.getView<ImageView>(R.id.image))
        } else {
            val delImg = helper.getView<ImageView>(R.id.del)
            delImg.visibility = View.VISIBLE
            Glide.with(mContext).load(item)
                .into(helper.getView<ImageView>(R.id.image))
        }

        // Attached on every row, including the placeholder, where the delete view is only hidden.
        helper.getView<ImageView>(R.id.del).setOnClickListener{
            fragment.imageRemove(item)
        }
    }
}
