/*
 * Lets the user pick people from the tenant's departments. initData requests the department list
 * and adds one clickable row per department to a side column. Tapping a row highlights it and
 * calls getMan, which loads that department's members once, caches them in allDatas, and copies
 * them into manDatas, the list behind the adapter. Tapping a member toggles it in selectManDatas,
 * which is limited by selectLimit and is kept when the user switches departments. The confirm
 * button posts the selection on EventBus and leaves the screen.
 */
package oa.fragment.follow

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import base.base.BaseFragment
import base.bean.main.User
import base.bean.user.Param
import base.http.Https
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.utils.XUtils
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import oa.R

import org.greenrobot.eventbus.EventBus
import org.json.JSONArray

class OaFollowSubmitUpmanFragment
    : BaseFragment() {
    // Read once from the host activity. A value of 0 means there is no limit, so any positive
    // number caps how many members can be picked.
    val selectLimit by lazy { mActivity.get("select_limit", 0) }
    // Holds the departments in the order the server returns them. It is rebuilt on every
    // successful department request.
    val partDatas = ArrayList<Param>()
    // The adapter is built on this same list object, so getMan must clear and refill it in place,
    // never replace it.
    private val manDatas = ArrayList<Param>()
    // Holds the selection across all departments. The adapter checks it to choose each row's check
    // icon, so a member picked in one department still shows as checked when that department is
    // opened again.
    private val selectManDatas = ArrayList<Param>()
    // Members already loaded, per department
    private val allDatas = HashMap<Param, ArrayList<Param>>()

    private val adapter by lazy {
        object : BaseQuickAdapter<Param, BaseViewHolder>(R.layout.layout_oa_follow_submit_upman, manDatas) {
            override fun convert(helper: BaseViewHolder, item: Param) {
                helper.setText(R.id.text, item.paramname)
                (helper.getView<ImageView>(R.id.checkbox)).apply {
                    // The check icon is set on every bind because views are recycled and may carry
                    // the last row's icon.
                    if (selectManDatas.contains(item))
                        setImageResource(R.drawable.icon_generic_check)
                    else
                        setImageResource(R.drawable.icon_generic_uncheck)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_follow_submit_upman)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        requireView().findViewById<TextView>(R.id.title_text).text = "选择人员"

        requireView().findViewById<TextView>(R.id.empty).text = "请选择部门"
        requireView().findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mActivity)
        adapter.setOnItemClickListener { adapter, _, position ->
            val param = manDatas[position]
            // Tapping a member that is already picked always removes it, even when the limit has
            // been reached.
            if (selectManDatas.contains(param)) {
                selectManDatas.remove(param)
            } else {
                if (selectLimit == 0)
                    selectManDatas.add(param)
                else {
                    // With selectLimit 3 and three people picked, a fourth tap only shows a toast
                    // and leaves the selection as it is.
                    if (selectManDatas.size >= selectLimit!!) {
                        XToast.normal("最多只能选择${selectLimit}个人员")
                    } else {
                        selectManDatas.add(param)
                    }
                }
            }

            // Joins the picked names in selection order with the separator, so picking A, then B,
            // then C gives "A、B、C".
            var str = ""
            selectManDatas.forEachIndexed { index, param ->
                str = if (index == 0)
                    str + param.paramname
                else
                    "$str、${param.paramname}"
            }
            requireView().findViewById<TextView>(R.id.bottom_value).text = str

            // Refreshes the tapped row and the rows after it so their check icons match
            // selectManDatas.
            adapter.notifyItemChanged(position)
            adapter.notifyItemRangeChanged(position, manDatas.size)
        }
        requireView().findViewById<TextView>(R.id.bottom_confirm).setOnClickListener {
            // Posts the selection list object itself, not a copy.
            EventBus.getDefault().post(selectManDatas)
            backTo()
        }
    }

    override fun initData() {
        // One shared height for every department row, built before the request so each row in the
        // callback reuses it.
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, XUtils.value2dp(50))
        Https.getInstance(mActivity)
                .setParams("td", Ason().put("tenantId", User.get().tenant.tenantId).toString())
                .executeData("/zxs/tenantDept_1", object : OnOkGo<JSONArray>() {
                    override fun onSuccess(result: JSONArray) {
                        // Clears both the data and the views first, so a repeated load does not
                        // stack a second copy of the department rows.
                        partDatas.clear()
                        requireView().findViewById<LinearLayout>(R.id.layout_part).apply {
                            removeAllViews()
                        }
                        AsonArray<Ason>(result.toString()).forEach { ason ->
                            val param = Param()
                            param.paramId = ason.getInt("id")
                            param.paramname = ason.getString("name")
                            partDatas.add(param)

                            val textView = TextView(mActivity)
                            textView.layoutParams = params
                            textView.gravity = Gravity.CENTER
                            textView.background = resources.getDrawable(R.drawable.icon_generic_input_background)
                            textView.text = param.paramname

                            textView.setOnClickListener {
                                requireView().findViewById<LinearLayout>(R.id.layout_part).apply {
                                    (1..childCount).forEach {
                                        getChildAt(it - 1).background = this@OaFollowSubmitUpmanFragment.resources.getDrawable(R.drawable.icon_generic_input_background)
                                    }
                                }
                                textView.setBackgroundColor(Color.parseColor("#f0f0f0"))
                                getMan(param)
                            }
                            requireView().findViewById<LinearLayout>(R.id.layout_part).addView(textView)
                        }
                    }

                    override fun onError(error: String) {
                        XToast.normal(error)
                    }
                })
    }

    fun getMan(param: Param) {
        // A key already in the map, even one whose request is still pending, is shown from the
        // cache without another network call. A pending key shows as an empty list with the
        // no-data text.
        if (allDatas.containsKey(param)) {
            manDatas.clear()
            manDatas.addAll(allDatas[param]!!)

            if (manDatas.size == 0) {
                requireView().findViewById<TextView>(R.id.empty).text = "暂无数据"
                requireView().findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.empty).visibility = View.GONE
            }

            adapter.notifyDataSetChanged()
        } else {
            // An empty placeholder is stored before the request so that repeated taps do not start
            // duplicate requests. The success callback fills this same list object.
            val tempData = ArrayList<Param>()
            allDatas[param] = tempData

            val ason = Ason().put("deptId", param.paramId)
                    .put("tenantId", User.get().tenant.tenantId)
                    .put("isDel", false)
            Https.getInstance(mActivity)
                    .setParams("ts", ason.toString())
                    .executeData("/zxs/folUpPeop_1", object : OnOkGo<JSONArray>() {
                        override fun onSuccess(result: JSONArray) {
                            AsonArray<Ason>(result.toString()).forEach {
                                val p = Param()
                                p.setId(it.getString("userId"))
                                p.paramname = it.getString("realName")
                                p.isdefault = false
                                tempData.add(p)
                            }

                            manDatas.clear()
                            // Reads the list back through the map, which is the tempData filled
                            // above, and copies it into the adapter's list.
                            manDatas.addAll(allDatas[param]!!)
                            if (manDatas.size == 0) {
                                requireView().findViewById<TextView>(R.id.empty).text = "暂无数据"
                                requireView().findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                            } else {
                                requireView().findViewById<TextView>(R.id.empty).visibility = View.GONE
                            }
                            adapter.notifyDataSetChanged()
                        }

                        override fun onError(error: String) {
                            // Drops the placeholder so that the next tap on this department
                            // requests it again instead of showing an empty cached list.
                            allDatas.remove(param)
                            XToast.normal(error)
                        }
                    })
        }
    }
}
