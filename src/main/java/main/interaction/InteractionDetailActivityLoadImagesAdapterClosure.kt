/*
 * Binds an image grid cell from an Ason object. It loads the "smallImg" thumbnail with Glide and
 * shows the gif marker only when the "bigImg" URL contains ".gif".
 */
package main.interaction

import android.view.View
import android.widget.ImageView

import com.afollestad.ason.Ason
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import netdev.R

class InteractionDetailActivityLoadImagesAdapterClosure(private val imageDatas: ArrayList<Ason>, layoutResId: Int, data: MutableList<Ason>?) : BaseQuickAdapter<Ason?, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: Ason?) {
        Glide.with(mContext).load(item!!.getString("smallImg")).into(helper.getView<ImageView>(R.id.image))
        val imgUrl = item.getString("bigImg")!!
        // This is a substring match anywhere in the URL, so "a.gif?w=1" also counts as a gif.
        if (imgUrl.contains(".gif")) {
            helper.getView<ImageView>(main.R.id.gif).visibility = View.VISIBLE
        } else {
            helper.getView<ImageView>(main.R.id.gif).visibility = View.GONE
        }
    }
}
