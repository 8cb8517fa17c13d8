/*
 * Lists published messages newest first, each row having a swipe-out delete button. initView
 * creates the adapter over datas, which initData later refills, so initView must run first.
 * Deleting posts the message id to optdata/70022 and, on success, reloads the whole list through
 * initData. The add icon stores "messageIn" as true in the host activity and switches to
 * MessageSubmitFragment.
 */
package lab.fragment.notice

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import base.base.BaseFragment
import base.bean.main.Notice
import base.http.HttpHelper
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.base.adapter.CommonAdapter
import com.base.adapter.ViewHolder
import com.base.utils.XAsonUtils
import com.base.utils.XDateUtils
import com.base.views.XToast
import com.mcxtzhang.swipemenulib.SwipeMenuLayout

import java.util.ArrayList
import java.util.Date

import lab.R

class MessageMainFragment : BaseFragment() {

    /**
     * Row binder created in initView; initData and del rely on it being set.
     */
    private var adapter: CommonAdapter<Notice>? = null
    /**
     * Backing list for the adapter; it is cleared and refilled in place on every load.
     */
    private var datas: MutableList<Notice>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_lab_message_main)
    }

    override fun initView() {
        getView().findViewById<TextView>(R.id.title_text).text = "消息发布"
        getView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        getView().findViewById<ImageView>(R.id.title_add).setOnClickListener {
            // The flag is stored before switching fragments so that it is already present when
            // MessageSubmitFragment is shown.
            mActivity.put("messageIn", true)
            toggleTo(MessageSubmitFragment::class.java)
        }
        datas = ArrayList()
        adapter = object : CommonAdapter<Notice>(mActivity, datas, R.layout.layout_item_message) {
            override fun convert(helper: ViewHolder, item: Notice) {
                val view0 = helper.getView<SwipeMenuLayout>(R.id.swipeLayout)
                val view1 = helper.getView<Button>(R.id.del)


                helper.setText(R.id.text, item.msgcontent)
                // addtime is read as epoch milliseconds and shown to the minute.
                helper.setText(R.id.desc, "发布时间："+XDateUtils.getFormatDateTime(Date(item.addtime), "yyyy-MM-dd HH:mm"))

                // The listener is set again on each bind, so a recycled row deletes the item it
                // currently shows. The swipe menu is closed right away, without waiting for the
                // server.
                view1.setOnClickListener {
                    del(item)
                    view0.quickClose()
                }
            }
        }
        getView().findViewById<ListView>(R.id.listView).adapter = adapter
    }

    /**
     * Sends a one-element id array, then shows a toast and reloads from the server instead of
     * removing the row locally. On error nothing changes.
     */
    fun del(item : Notice){
        HttpHelper.getInstance(mActivity)
                .setParams("msgIds", XAsonUtils.getArray().add(item.msgId).toString())
                .executeOpt("optdata/70022", object : OnOkGo<String>() {
                    override fun onSuccess(result: String) {
                        XToast.normal("删除成功")
                        initData()
                    }

                    override fun onError(error: String) {

                    }
                })
    }

    override fun initData() {
        HttpHelper.getInstance(mActivity)
                .setParams("queryParam", XAsonUtils.getAson().toString())
                .setParams("sort", XAsonUtils.getArray().add(XAsonUtils.getAson()
                        .put("sortField", "AddTime")
                        .put("sortOrder", "desc")
                        .toAson())
                        .toString())
                .setParams("paging", XAsonUtils.getAson()
                        .put("enable", true)
                        .put("pageIndex", 0)
                        .put("pageSize", 1000)
                        .toString())
                .executeData("getlist/10022_1", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        datas!!.clear()
                        // The "rows" array from the response is turned into Notice objects that
                        // replace the old contents.
                        val list = Ason.deserializeList(result.getJsonArray("rows"), Notice::class.java)
                        datas!!.addAll(list)
                        // The empty label is shown only when the response had no rows.
                        if (datas!!.size == 0) {
                            getView().findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                        } else {
                            getView().findViewById<TextView>(R.id.empty).visibility = View.GONE
                        }
                        adapter!!.notifyDataSetChanged()
                    }

                    override fun onError(error: String) {

                    }
                })
    }
}
