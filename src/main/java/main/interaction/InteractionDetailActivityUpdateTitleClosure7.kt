/*
 * Builds pill-shaped tag chips for a flow layout. Each call makes a new RTextView with a light
 * blue background, blue 12sp centred text and 10dp horizontal padding.
 */
package main.interaction

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import com.base.utils.XUtils
import com.example.library.FlowAdapter
import com.ruffian.library.widget.RTextView

class InteractionDetailActivityUpdateTitleClosure7(private val activity: InteractionDetailActivity, private val layoutParams: ViewGroup.MarginLayoutParams, private val tagDatas: ArrayList<String?>, datas: MutableList<String?>?) : FlowAdapter<String>(datas) {
    override fun getView(position: Int): View {
        val tv: RTextView = RTextView(activity.mContext)
        // The same MarginLayoutParams instance is set on every chip, so all chips share the same
        // margins.
        tv.layoutParams = layoutParams
        tv.helper.setBackgroundColorNormal(Color.parseColor("#D4EEFF"))
        tv.helper.setCornerRadius(50f)
        tv.textSize = 12f
        tv.setPadding(XUtils.value2dp(10), 0, XUtils.value2dp(10), 0)
        tv.gravity = Gravity.CENTER
        tv.helper.setTextColorNormal(Color.parseColor("#29ACFE"))
        // The text is read from tagDatas by position, not from the list passed to FlowAdapter.
        tv.text = tagDatas.get(position)
        return tv
    }
}
