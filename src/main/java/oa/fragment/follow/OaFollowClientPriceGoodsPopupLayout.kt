/*
 * Shows a shadowed popup listing the goods handed to setItem, one row per item with a nonzero
 * count, where the user can raise or lower the count and type a new price. Every edit writes
 * straight into the Goods objects of the caller's list and then calls CallBack.onItemNotify, so
 * the owner can recompute totals from that same list. Rows are rebuilt in onShow, so setItem must
 * run before the popup is shown, and onCreate must already have bound the content layout.
 */
package oa.fragment.follow

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.base.utils.XUtils
import com.base.utils.XViewHelper
import com.lxj.xpopup.impl.PartShadowPopupView

import oa.R
import oa.bean.Goods

class OaFollowClientPriceGoodsPopupLayout(context: Context) : PartShadowPopupView(context) {

    /**
     * Assigned in onCreate and used by onShow, so onShow must not run before onCreate.
     */
    lateinit var layout: LinearLayout
    private var callBack: CallBack? = null;
    /**
     * setItem stores the caller's list itself, so count and price edits below are visible to
     * whoever passed it in.
     */
    private var datas: ArrayList<Goods> = ArrayList()

    override fun getImplLayoutId(): Int {
        return R.layout.popup_layout_oa_buyer
    }

    override fun onCreate() {
        super.onCreate()
        layout = findViewById(R.id.content_layout)
        findViewById<TextView>(R.id.title).text = "客户报价清单"
    }

    fun setItem(data: ArrayList<Goods>) {
        this.datas = data
    }

    override fun onShow() {
        super.onShow()
        // Clearing first keeps repeated shows from stacking duplicate rows.
        layout.removeAllViews()

        datas.forEach {item ->
            if (item.count == 0) {
                return@forEach
            }

            val helper = XViewHelper(context, R.layout.popup_layout_oa_client_price_goods_item)
            helper.setText(R.id.name, item.goodName)
            helper.setText(R.id.count, XUtils.convertToStr(item.count))

            helper.setOnClickListener(R.id.add, object : View.OnClickListener {
                override fun onClick(view: View?) {
                    item.count++
                    helper.setText(R.id.count, XUtils.convertToStr(item.count))
                    if (callBack != null) {
                        callBack?.onItemNotify()
                    }
                }
            })

            helper.setOnClickListener(R.id.remove, object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // This guard keeps the count from going below 0, and no callback fires at 0.
                    if (item.count > 0) {
                        item.count--
                        helper.setText(R.id.count, XUtils.convertToStr(item.count))
                        if (callBack != null) {
                            callBack?.onItemNotify()
                        }
                    }
                }
            })

            val price = (helper.getView(R.id.price) as EditText)
            // The initial price is set before the watcher is attached, so filling the field does
            // not trigger onItemNotify.
            price.setText(XUtils.convertToStr(item.price))
            price.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Every keystroke re-parses the whole field and notifies, so typing "12" sets
                    // the price to 1 and then to 12.
                    item.price = XUtils.convertToDouble(s.toString())
                    if (callBack != null) {
                        callBack?.onItemNotify()
                    }
                }
            })

            layout.addView(helper.convertView)
        }
    }

    fun setOnCallBack(callBack: CallBack) {
        this.callBack = callBack;
    }

    interface CallBack {
        fun onItemNotify();
    }
}
