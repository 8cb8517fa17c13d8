/*
 * Shows a part-shadow popup listing the chosen goods, with add and remove counters for each. The
 * caller passes its list through setItem before showing the popup. Each onShow rebuilds the rows
 * from goods whose count is nonzero. The buttons change Goods.count in place, so the caller's list
 * sees every change, and each change fires callBack.onItemNotify. The layout field is set in
 * onCreate and must exist before onShow runs.
 */
package oa.fragment.buyer

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView

import com.base.utils.XUtils
import com.base.utils.XViewHelper
import com.lxj.xpopup.impl.PartShadowPopupView

import oa.R
import oa.bean.Goods

class OaBuyerPopupLayout(context: Context) : PartShadowPopupView(context) {
    override fun getImplLayoutId(): Int {
        return R.layout.popup_layout_oa_buyer
    }

    lateinit var layout: LinearLayout
    override fun onCreate() {
        super.onCreate()
        layout = findViewById(R.id.content_layout)
        val title = findViewById<TextView>(R.id.title)
        title.text = "采购申请清单"
    }

    private var datas: ArrayList<Goods> = ArrayList()

    fun setItem(data: ArrayList<Goods>) {
        // Keeps the caller's list reference rather than a copy, so count edits are shared.
        datas = data
    }

    override fun onShow() {
        super.onShow()
        layout.removeAllViews()
        for (item in datas) {
            // Goods with a zero count get no row. A good lowered to zero stays visible until the
            // next show.
            if (item.count != 0) {
                val helper = XViewHelper(context, R.layout.popup_layout_oa_buyer_item)
                helper.setText(R.id.name, item.goodName)

                helper.setText(R.id.count, XUtils.convertToStr(item.count))
                helper.setOnClickListener(R.id.add) {
                    item.count += 1
                    helper.setText(R.id.count, XUtils.convertToStr(item.count))
                    callBack?.also { it.onItemNotify() }
                }
                helper.setOnClickListener(R.id.remove) {
                    // Count never goes below zero, and no notification fires when it is already
                    // zero.
                    if (item.count > 0) {
                        item.count -= 1
                        helper.setText(R.id.count, XUtils.convertToStr(item.count))
                        callBack?.also { it.onItemNotify() }
                    }
                }
                layout.addView(helper.convertView)
            }
        }
    }

    private var callBack: CallBack? = null

    fun setOnCallBack(callBack: CallBack) {
        this.callBack = callBack
    }

    interface CallBack {
        fun onItemNotify()
    }


}
