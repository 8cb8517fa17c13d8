/*
 * Binds each follow-up record into a list row: the person name and description joined by a
 * full-width colon, the chargerAdivce text, the add time formatted to seconds, the location, and a
 * horizontal strip of 40dp thumbnails built from the record's urls.
 */
package oa.fragment.follow

import android.widget.ImageView
import android.widget.LinearLayout

import com.base.utils.XDateUtils
import com.base.utils.XUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import oa.R
import oa.bean.FollowAdvice

class FollowLogAdapter(layoutResId: Int, data: List<FollowAdvice>) :
    BaseQuickAdapter<FollowAdvice, BaseViewHolder>(layoutResId, data) {


    override fun convert(helper: BaseViewHolder, item: FollowAdvice) {
        helper.setText(R.id.follow_advice_content,item.personName + "：" + item.description)
        helper.setText(R.id.follow_advice_desc,item.chargerAdivce)
        helper.setText(R.id.follow_advice_date, XDateUtils.getDateToString(item.addTime, "yyyy-MM-dd HH:mm:ss"))
        helper.setText(R.id.follow_advice_location,item.locationDesc)

        val llImage = helper.getView<LinearLayout>(R.id.imageLayout)
        // Rows are recycled, so thumbnails from a previously bound record must be cleared first,
        // or a reused row would show old and new images together.
        llImage.removeAllViews()
        val params = LinearLayout.LayoutParams(
            XUtils.value2dp(40),
            XUtils.value2dp(40),
        )
        item.urls.forEachIndexed { index, str ->
            val image = ImageView(mContext)
            llImage.addView(image)
            image.setLayoutParams(params)
            image.setScaleType(ImageView.ScaleType.CENTER)
            val margin = XUtils.value2dp(10)
            XUtils.setMargins(image, 0, 0, margin, 0)

            Glide.with(mContext).load(str).into(image)

            // Each thumbnail's click handler captures the whole record plus its own position, e.g.
            // index 1 for the second url.
            image.setOnClickListener(OaFollowLogFragmentAdapterConvertClosure2x1x1(item, index))

        }
    }
}
