/*
 * A bottom popup that loads the equipment for one room from the server, lets the user tick several
 * items, and on confirm passes their names back joined by commas. showWithRoomID shows the popup
 * and stores the room id, and onShow passes that id to initData, which refills datas and reports
 * success or failure to the page layout. Row clicks toggle items in selectDatas and redraw the
 * list, and each row picks its check icon from selectDatas. Dismissing clears both lists.
 */
package lab.fragment.lab

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import base.bean.labs.ReserveEqu
import base.http.Https
import base.http.OnOkGo
import base.utils.PageRefreshLayout

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView

import lab.R

/**
 * 弹出多选底部提示
 */
class LabOrderDeviceSelectView(
    context: Context,
    selectBtnListener: SelectBtnListener
) : BottomPopupView(context) {

    private var mBtnListener: SelectBtnListener? = selectBtnListener
    private var pageLayout: PageRefreshLayout? = null
    val datas = ArrayList<ReserveEqu>()
    /**
     * Items are added in click order and checked with contains, so matching follows ReserveEqu's
     * equals.
     */
    val selectDatas = ArrayList<ReserveEqu>()
    /**
     * The adapter is built on the same datas list, so clearing or refilling datas and then
     * notifying changes what the list shows.
     */
    val adapter by lazy {
        object : BaseQuickAdapter<ReserveEqu, BaseViewHolder>(
            R.layout.layout_lab_order_devices_select, datas
        ) {
            override fun convert(helper: BaseViewHolder, item: ReserveEqu) {
                val imageView = helper.getView<ImageView>(R.id.checkbox)
                // The icon is chosen only here, from selectDatas, so any change to the selection
                // must be followed by a notify to show up.
                if (selectDatas.contains(item)) {
                    imageView.setImageResource(R.drawable.icon_generic_check)
                } else {
                    imageView.setImageResource(R.drawable.icon_generic_uncheck)
                }
                helper.setText(R.id.text, item.equname)


            }
        }
    }
    private var roomID: String = ""

    fun showWithRoomID(roomID: String) {
        XPopup.Builder(context).asCustom(this as BasePopupView).show()
        this.roomID = roomID
    }

    override fun onShow() {
        super.onShow()
        initData(roomID)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_lab_order_devices_select
    }

    override fun initPopupContent() {
        super.initPopupContent()
        this.findViewById<TextView>(R.id.btn_cancel)
            .setOnClickListener(object : OnClickListener {
                override fun onClick(v: View?) {
                    dismiss()
                }
            })
        this.findViewById<TextView>(R.id.btn_confirm)
            .setOnClickListener(object : OnClickListener {
                override fun onClick(v: View?) {
                    dismiss()
                    var resultStr = ""
                    var index = 0
                    // Joins names with commas, with no comma before the first, e.g. picking "A"
                    // then "B" gives "A,B"; an empty selection gives an empty string.
                    selectDatas.forEach {
                        resultStr += (if (index == 0) "" else ",") + it.equname
                        index++
                    }
                    mBtnListener!!.onConfirm(resultStr)
                }

            })

        pageLayout = this.findViewById(R.id.pageLayout)
        pageLayout!!.init(adapter, LinearLayoutManager(context) as RecyclerView.LayoutManager)
        // initData sends this value as the request's pageSize.
        pageLayout!!.setPageSize(1000)
        adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
                // Position i indexes datas directly because datas is the adapter's backing list.
                val item = datas[i]
                if (selectDatas.contains(item)) {
                    selectDatas.remove(item)
                } else {
                    selectDatas.add(item)
                }
                // Redraws every row, since the toggled row's icon is only refreshed through
                // convert.
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * 请求数据
     */
    fun initData(roomID: String) {
        val ason = Ason()
        ason.put("roomId", roomID)

        // 分页
        val paging = Ason()
        // Reads paging from pageLayout, so initData needs initPopupContent to have run first, or
        // the non-null assertion throws.
        paging.put("pageIndex", pageLayout!!.pageIndex)
        paging.put("pageSize", pageLayout!!.pageSize)

        val sort = AsonArray<Ason>()
        // Results are asked for in ascending Equ_Id order.
        sort.add(Ason().put("sortField", "Equ_Id").put("sortOrder", "asc"))

        Https.getInstance(context as Activity)
            .setDefaultDialog(false)
            .setParams("queryParam", ason.toString())
            .setParams("paging", paging.toString())
            .setParams("sort", sort.toString())
            .executeData<Ason>("/zxs/getlist/L1024", object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    // Each success replaces the list rather than appending to it.
                    datas.clear()
                    for (i in result.getJsonArray("rows")) {
                        val reserveEqu = ReserveEqu()
                        reserveEqu.equId = i.getString("equId")
                        reserveEqu.equname = i.getString("equname")
                        datas.add(reserveEqu)
                    }
                    pageLayout!!.success()
                }

                override fun onError(error: String) {
                    XToast.normal(error)
                    pageLayout!!.fail()
                }
            })

    }

    override fun onDismiss() {
        super.onDismiss()
        // Clearing here means the next showing starts with no rows and no leftover selection.
        datas.clear()
        selectDatas.clear()
        adapter.notifyDataSetChanged()
    }


    /**
     * Receives the comma-joined names built in the confirm handler.
     */
    interface SelectBtnListener {
        fun onConfirm(value: String)
    }
}
