/*
 * Builds the list adapter for the purchase-add screen over the fragment's own goods list, showing
 * each item's name, offer price and count. The add and remove buttons change the Goods object's
 * count directly, redraw the rows from that item onward and then call fragment.updateCount.
 * Tapping the count opens the fragment's number-edit dialog for that item.
 */
package oa.fragment.buyer

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.base.utils.XUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import oa.R
import oa.bean.Goods

/**
 * Builds the goods list adapter backed by the fragment's data list.
 */
internal class OaBuyerAddFragmentAdapterClosure2(val fragment: OaBuyerAddFragment) : () -> BaseQuickAdapter<Goods, BaseViewHolder> {

    override fun invoke(): BaseQuickAdapter<Goods, BaseViewHolder> {
        return object : BaseQuickAdapter<Goods, BaseViewHolder>(R.layout.layout_oa_buyer_add, fragment.datas) {

            override fun convert(helper: BaseViewHolder, item: Goods) {
                helper.setText(R.id.name, item.goodName)
                helper.setText(R.id.desc, "价格：" + item.offerPrice)
                val count = helper.getView<TextView>(R.id.count)
                count.text = XUtils.convertToStr(item.count)
                // At count 0 the remove button is made INVISIBLE rather than GONE, so the row
                // layout keeps its space while nothing can be decremented; any count of 1 or more
                // shows it again.
                if (item.count == 0) {
                    helper.getView<ImageView>(R.id.remove).visibility = View.INVISIBLE
                } else {
                    helper.getView<ImageView>(R.id.remove).visibility = View.VISIBLE
                }
                helper.getView<ImageView>(R.id.add).setOnClickListener {
                    ++item.count
                    // The position is looked up by equality in fragment.datas when the click
                    // happens, not captured at bind time, because a recycled holder may now show a
                    // different row.
                    val indexOf = fragment.datas.indexOf(item)
                    notifyItemChanged(indexOf)
                    val indexOf2 = fragment.datas.indexOf(item)
                    val size = fragment.datas.size
                    // The list size is passed as the item count, so every row from this item to
                    // the end is redrawn; for item 2 of 5 that covers positions 2 to 6.
                    notifyItemRangeChanged(indexOf2, size)
                    fragment.updateCount()
                }
                helper.getView<ImageView>(R.id.remove).setOnClickListener {
                    // This guard keeps the count from going below zero.
                    if (item.count != 0) {
                        --item.count
                        val indexOf = fragment.datas.indexOf(item)
                        notifyItemChanged(indexOf)
                        val indexOf2 = fragment.datas.indexOf(item)
                        val size = fragment.datas.size
                        notifyItemRangeChanged(indexOf2, size)
                        fragment.updateCount()
                    }
                }
                helper.getView<TextView>(R.id.count).setOnClickListener { fragment.showNumEditDialog(item) }
            }

        }
    }


}
