/*
 * Collects three lab reservation choices into text views: a start time from a time picker, an
 * instrument type loaded from the server, and a timing unit from the current user's tenant. When
 * the order button is pressed, it reads back the displayed text of those views and packs it into a
 * ReserveRoom. It then puts that room on the activity under the key "room" and switches to
 * LabOrderMainFragment. The type list is fetched once and cached in typeDatas, so later taps reuse
 * it without a request.
 */
package lab.fragment.lab

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment
import base.bean.labs.ReserveRoom
import base.bean.main.User
import base.http.HttpHelper
import base.http.OnOkGo
import base.picker.SelectTimeHelper
import base.utils.SelectDialogHelper

import com.afollestad.ason.Ason
import com.base.utils.XAsonUtils
import com.base.utils.XDateUtils
import com.base.views.XToast

import java.util.Date

import lab.R

import org.jaaksi.pickerview.picker.TimePicker

class LabOrderFrontFragment : BaseFragment() {
    /**
     * Instrument type names, filled only by a successful request in showPianoType; while it stays
     * empty, every tap on the type field sends the request again.
     */
    var typeDatas = mutableListOf<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_lab_order_front)
    }

    override fun initView() {
        val titleText: TextView? = view?.findViewById(R.id.title_text)
        titleText?.text = "预约实验室"
        view?.findViewById<LinearLayout>(R.id.title_back)?.setOnClickListener(View.OnClickListener { backTo() })
        view?.findViewById<TextView>(R.id.select_date)?.setOnClickListener {
            // 31: picker column type flags
            SelectTimeHelper.timePicker(
                context,
                31, 5
            ) { picker: TimePicker?, date: Date? ->
                view?.findViewById<TextView>(R.id.select_date)?.text = XDateUtils.dateToString(date, "yyyy-MM-dd HH:mm:ss")
                initData()
            }
        }
        view?.findViewById<TextView>(R.id.select_type)?.setOnClickListener { showPianoType() }
        val user = User.get()
        // The timing units are read once, when the views are set up, so later changes to the
        // user's tenant are not seen by this click handler.
        val timeUnits = user.tenant.timeUnit
        view?.findViewById<TextView>(R.id.select_balance)?.setOnClickListener {
            // With no timing units a toast is shown instead of the selection dialog, and the
            // balance field keeps its current text.
            if (timeUnits.size != 0) {
                SelectDialogHelper.showStringSelect(
                    mActivity, timeUnits, "计时选择"
                ) { `object`: String?, position: Int ->
                    view?.findViewById<TextView>(R.id.select_balance)?.text = `object`
                    initData()
                }
            } else {
                XToast.normal("暂无可选择计时")
            }
        }
        view?.findViewById<Button>(R.id.bt_order)?.setOnClickListener(View.OnClickListener {
            val room = ReserveRoom()
            // Each field is copied as displayed, so an unselected field sends whatever placeholder
            // text it shows; if the view is missing, the null text becomes the string "null".
            room.musicaltypename = view?.findViewById<TextView>(R.id.select_type)?.text.toString()
            room.timeUnit = view?.findViewById<TextView>(R.id.select_balance)?.text.toString()
            room.dateTimeStart = view?.findViewById<TextView>(R.id.select_date)?.text.toString()
            // The !! throws if the fragment is not attached to an activity.
            mActivity!!.put("room", room)
            toggleToWithFinish(LabOrderMainFragment::class.java)
        })
    }

    private fun showPianoType() {
        if (typeDatas.size == 0) {
            // Queries rows with paramtype 116 and type name "仪器类型", sorted by ParamType
            // descending, as one page of up to 1000 rows.
            HttpHelper.getInstance(mActivity).setParams(
                "queryParam",
                XAsonUtils.getAson().put("paramtypename", "仪器类型").put("paramtype", 116).toString()
            )
                .setParams(
                    "sort",
                    XAsonUtils.getArray()
                        .add(XAsonUtils.getAson().put("sortField", "ParamType").put("sortOrder", "desc").toAson())
                        .toString()
                )
                .setParams(
                    "paging",
                    XAsonUtils.getAson().put("enable", true).put("pageIndex", 0).put("pageSize", 1000).toString()
                ).executeData("getlist/10014", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        // Clearing first keeps a repeated success from appending duplicate names;
                        // a row without paramname adds an empty string.
                        typeDatas.clear()
                        for (o in result.getJsonArray<Any>("rows")) {
                            typeDatas.add((o as Ason).get("paramname", ""))
                        }
                        // An empty result leaves the cache empty, so the next tap requests again.
                        if (typeDatas.size == 0) {
                            XToast.normal("暂无可选择类型")
                        } else {
                            SelectDialogHelper.showStringSelect(
                                mActivity, typeDatas, "仪器类型"
                            ) { `object`: String?, position: Int ->
                                view?.findViewById<TextView>(R.id.select_type)
                                    ?.text = `object`
                            }
                        }
                    }

                    // On failure nothing is shown and the cache stays as it was, so the next tap
                    // requests again.
                    override fun onError(error: String) {}
                })
        } else {
            SelectDialogHelper.showStringSelect(
                mActivity, typeDatas, "仪器类型"
            ) { `object`: String?, position: Int ->
                view?.findViewById<TextView>(R.id.select_type)
                    ?.text = `object`
            }
        }
    }

    override fun initData() {
    }
}
