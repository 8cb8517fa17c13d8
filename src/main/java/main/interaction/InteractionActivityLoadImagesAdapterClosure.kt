/*
 * Binds each image entry of a multi-image post. It loads smallImg with an error drawable, and
 * shows the gif marker only when bigImg looks like a gif.
 */
package main.interaction

import android.view.View
import android.widget.ImageView

import com.afollestad.ason.Ason
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import netdev.R

// 简单图片展示方式
class InteractionActivityLoadImagesAdapterClosure(val imageDatas: ArrayList<*>, layoutId: Int, data: List<Ason>?) :
    BaseQuickAdapter<Ason, BaseViewHolder>(layoutId, data) {


    override fun convert(helper: BaseViewHolder, item: Ason) {
        Glide.with(mContext).load(item.getString("smallImg")).error(main.R.drawable.icon_pic_error)
            .into(helper.getView<ImageView>(R.id.image))
        // Substring match, so ".gif" anywhere in the URL counts. A missing bigImg throws through
        // !!.
        if (item.getString("bigImg")!!.contains(".gif")){
            helper.getView<ImageView>(main.R.id.gif).visibility = View.VISIBLE
        }else{
            helper.getView<ImageView>(main.R.id.gif).visibility = View.GONE
        }
    }
}
