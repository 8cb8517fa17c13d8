/*
 * Shows today's usage records for labs in a list with a fixed title and a back button. initView
 * must run before initData: it creates the datas list and the adapter that initData later
 * dereferences with !!. initData asks the getlist/P1008 endpoint for records whose starttime is
 * today's date, newest first. It then refills datas, toggles the empty-state label and notifies
 * the adapter. Each row shows the lab name, the lab number, an optional device name, the start and
 * end times, the duration in minutes and the member name.
 */
package lab.fragment.lab

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import base.base.BaseFragment
import base.bean.piano.PianoRecord
import base.http.HttpHelper
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.adapter.CommonAdapter
import com.base.adapter.ViewHolder
import com.base.utils.XAsonUtils
import com.base.utils.XDateUtils
import com.base.utils.XHandler
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.util.ArrayList
import java.util.Date

import lab.R

class UseControlPlayToday : BaseFragment() {

    /**
     * Row binder for the ListView; it is created over datas in initView.
     */
    private var adapter: CommonAdapter<PianoRecord>? = null
    /**
     * Backing list for the adapter; initData clears and refills this same instance rather than
     * assigning a new one, then notifies the adapter.
     */
    private var datas: MutableList<PianoRecord>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fragment_lab_use_control_list)

    }

    override fun initView() {
        getView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        getView().findViewById<TextView>(R.id.title_text).text = "今日使用"
        datas = ArrayList()
        // Every row's status is set to the same fixed text, whatever the record holds.
        adapter = object : CommonAdapter<PianoRecord>(mActivity, datas, R.layout.layout_item_lab_record) {
            override fun convert(helper: ViewHolder, item: PianoRecord) {
                helper.setText(R.id.piano_record_name, item.pnRoomname)
                helper.setText(R.id.piano_record_status, "已结束")

                helper.setText(R.id.piano_record_key_0, "实验室编号：")
                helper.setText(R.id.piano_record_value_0, item.pnRoomId)

                // The device row appears only for a name that is non-null, non-empty and not "0";
                // for example, devicename "0" hides it. The else branch is needed because ListView
                // reuses row views, so a row could otherwise keep the visibility left by an
                // earlier record.
                if (item.devicename != null && item.devicename != "" && item.devicename != "0") {
                    helper.getView<View>(R.id.piano_record_layout_1).visibility = View.VISIBLE
                    helper.setText(R.id.piano_record_key_1, "设备名称：")
                    helper.setText(R.id.piano_record_value_1, item.devicename)
                } else {
                    helper.getView<View>(R.id.piano_record_layout_1).visibility = View.GONE
                }

                helper.setText(R.id.piano_record_key_2, "开始时间：")
                // starttime is passed to Date as milliseconds since the epoch and shown to the
                // second; endtime below is handled the same way.
                helper.setText(R.id.piano_record_value_2, XDateUtils.getFormatDateTime(Date(item.starttime), "yyyy-MM-dd HH:mm:ss"))

                helper.setText(R.id.piano_record_key_3, "结束时间：")
                helper.setText(R.id.piano_record_value_3, XDateUtils.getFormatDateTime(Date(item.endtime), "yyyy-MM-dd HH:mm:ss"))

                helper.setText(R.id.piano_record_key_4, "统计时长：")
                // timelong is shown as a number followed by a minutes suffix, with no conversion.
                helper.setText(R.id.piano_record_value_4, item.timelong.toString() + "分钟")

                // This row is set visible every time, so a recycled view never stays hidden here.
                helper.getView<View>(R.id.piano_record_layout_5).visibility = View.VISIBLE
                helper.setText(R.id.piano_record_key_5, "人员名称：")
                helper.setText(R.id.piano_record_value_5, item.membername.toString() + "")
            }
        }
        getView().findViewById<ListView>(R.id.listView).adapter = adapter
    }

    /**
     * The query filters on starttime equal to today's date as "yyyy-MM-dd" and sorts by StartTime
     * descending. It requests one page of at most 1000 rows at index 0, so records beyond the
     * first 1000 are not shown.
     */
    override fun initData() {
        HttpHelper.getInstance(mActivity)
                .setParams("queryParam", XAsonUtils.getAson()
                        .put("starttime", XDateUtils.getFormatDateTime(Date(), "yyyy-MM-dd"))
                        .toString())
                .setParams("sort", XAsonUtils.getArray().add(XAsonUtils.getAson()
                        .put("sortField", "StartTime")
                        .put("sortOrder", "desc")
                        .toAson())
                        .toString())
                .setParams("paging", XAsonUtils.getAson()
                        .put("enable", true)
                        .put("pageIndex", 0)
                        .put("pageSize", 1000)
                        .toString())
                .executeData("getlist/P1008", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        // Ends the load-more animation after the delay given to XHandler; the safe
                        // calls on view mean nothing happens if the fragment's view is gone by
                        // then.
                        XHandler.get().putTask(500, object : XHandler.CallBack{
                            override fun onBack() {
                                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                            }
                        })


                        datas!!.clear()
                        // A missing "rows" key falls back to an empty AsonArray, so the list ends
                        // up empty and the empty label is shown.
                        val list = Ason.deserializeList(result.get("rows", AsonArray<Any>()), PianoRecord::class.java)
                        datas!!.addAll(list)
                        if (datas!!.size == 0) {
                            getView().findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                        } else {
                            getView().findViewById<TextView>(R.id.empty).visibility = View.GONE
                        }
                        adapter!!.notifyDataSetChanged()
                    }

                    // A failed request leaves the current list and the empty label as they were.
                    override fun onError(s: String) {

                    }
                })
    }
}
