/*
 * Lets the user fill three labels (a date-time, an instrument type and a time unit), then packs
 * their texts into a ReserveRoom stored on the activity under "room" and switches to
 * PianoOrderMainFragment. Instrument types are fetched over HTTP on first use and cached in
 * typeDatas, while time units come from the current user's tenant.
 */
package piano.fragment.piano

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import base.base.BaseFragment
import base.bean.main.User
import base.bean.piano.ReserveRoom
import base.http.HttpHelper
import base.http.OnOkGo
import base.picker.SelectTimeHelper
import base.utils.SelectDialogHelper
import com.afollestad.ason.Ason
import com.base.utils.XAsonUtils
import com.base.utils.XDateUtils
import com.base.views.XToast
import org.jaaksi.pickerview.picker.TimePicker
import piano.R

class PianoOrderFrontFragment : BaseFragment() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_piano_order_front)
    }

    override fun initView() {
        view!!.findViewById<TextView>(R.id.title_text).text = "预约"
        view!!.findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        // The picked date is written as yyyy-MM-dd HH:mm:ss, and that exact text is later copied
        // into dateTimeStart.
        view!!.findViewById<TextView>(R.id.select_date).setOnClickListener {
            SelectTimeHelper.timePicker(
                context,
                31,
                5,
                TimePicker.OnTimeSelectListener { picker, date ->
                    view!!.findViewById<TextView>(R.id.select_date).text =
                        XDateUtils.dateToString(date, "yyyy-MM-dd HH:mm:ss")
                    initData()
                })
        }
        view!!.findViewById<TextView>(R.id.select_type).setOnClickListener { showPianoType() }
        // Captured once when the view is set up; the click handler below reuses this reference and
        // shows a toast when it is empty.
        val timeUnit = User.get().tenant!!.timeUnit
        view!!.findViewById<TextView>(R.id.select_balance).setOnClickListener {
            if (timeUnit.size != 0) {
                SelectDialogHelper.showStringSelect(
                    mActivity, timeUnit, "琴时选择"
                ) { s: String?, position: Int ->
                    view!!.findViewById<TextView>(R.id.select_balance).text = s
                    initData()
                }
            } else {
                XToast.normal("暂无可选择琴时")
            }
        }
        // The label texts are copied exactly as displayed, so a field the user never picked
        // carries whatever text the layout gave that label.
        view!!.findViewById<Button>(R.id.bt_order).setOnClickListener {
            val room = ReserveRoom()
            room.musicaltypename = view!!.findViewById<TextView>(R.id.select_type).text.toString()
            room.timeUnit = view!!.findViewById<TextView>(R.id.select_balance).text.toString()
            room.dateTimeStart = view!!.findViewById<TextView>(R.id.select_date).text.toString()
            mActivity.put("room", room)
            toggleToWithFinish(PianoOrderMainFragment::class.java)
        }
    }


    /**
     * Cache of instrument type names; while it is empty, each tap on the type label sends a new
     * request.
     */
    var typeDatas: MutableList<String> = ArrayList()

    //琴型选择
    private fun showPianoType() {
        // For example, the first tap sends the request and shows the dialog once rows arrive;
        // later taps open the dialog straight from the cache.
        if (typeDatas.size == 0) {
            // The query asks for param type 11, sorted by ParamType descending, as a single page 0
            // of up to 1000 rows.
            val queryParam =
                XAsonUtils.getAson().put("paramtypename", "乐器类型").put("paramtype", 11)
            val sort = XAsonUtils.getArray().add(
                XAsonUtils.getAson().put("sortField", "ParamType").put("sortOrder", "desc").toAson()
            )
            val paging = XAsonUtils.getAson().put("enable", true).put("pageIndex", 0).put(
                "pageSize", 1000
            )
            HttpHelper.getInstance(mActivity)
                .setParams("queryParam", queryParam.toString())
                .setParams("sort", sort.toString())
                .setParams("paging", paging.toString())
                .executeData("getlist/10014", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        // Cleared before refilling, so two overlapping requests leave only the
                        // last response's names rather than duplicates.
                        typeDatas.clear()
                        result.getJsonArray<Any>("rows").forEach {
                            // A row without paramname adds an empty string instead of being
                            // skipped.
                            typeDatas.add((it as Ason).get("paramname", ""))
                        }
                        if (typeDatas.size == 0) {
                            XToast.normal("暂无可选择类型")
                        } else {
                            SelectDialogHelper.showStringSelect(
                                mActivity, typeDatas, "乐器类型"
                            ) { s: String?, position: Int ->
                                view!!.findViewById<TextView>(R.id.select_type).text = s
                            }
                        }
                    }

                    // Failures are silent; typeDatas stays empty, so the next tap retries the
                    // request.
                    override fun onError(error: String) {}
                })
        } else {
            SelectDialogHelper.showStringSelect(
                mActivity, typeDatas, "乐器类型"
            ) { s: String?, position: Int ->
                view!!.findViewById<TextView>(R.id.select_type).text = s
            }
        }
    }

    override fun initData() {

    }
}
