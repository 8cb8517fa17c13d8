/*
 * Handles taps on the activity's media grid: a "0" placeholder starts picking images or recording
 * video, while a real item opens the image viewer, or records again when type is not 1.
 */
package main.interaction

import android.view.View
import base.views.ImageScanActivity
import com.base.utils.XSPUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class InteractionSubmitActivityInitViewClosure internal constructor(internal val activity: InteractionSubmitActivity) : BaseQuickAdapter.OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
        //可选图片
        if (activity.datas[position] == "0") {
            if (activity.type == 1)
                // Asks only for the remaining slots; with maxSize 9 and 3 files, at most 6 can be
                // picked.
                activity.photoUtils.takePicWithMulti(activity.maxSize - activity.files.size)
            else {
                activity.photoUtils.takeVideo()
            }
        } //预览视频或者图片
        else {
            if (activity.type == 1) {
                val large = ArrayList<Any>()
                val small = ArrayList<Any>()
                // index also counts placeholders, so it lines up with position; items before the
                // tapped one move to the end, so [a, b, c, "0"] at position 1 gives [b, c, a].
                var index = 0
                for (obj in activity.datas) {
                    if (obj != "0") {
                        if (index < position)
                            small.add(obj)
                        else
                            large.add(obj)
                    }

                    index++
                }
                large.addAll(small)
                XSPUtils.put("images", large)
                activity.turnTo(ImageScanActivity::class.java)

            } else {
                activity.photoUtils.takeVideo()
            }
        }
        // Set after either branch, so it runs on every tap.
        activity.progressPopupView.setOnClose(InteractionSubmitActivityInitViewClosure1x1(this))
    }
}
