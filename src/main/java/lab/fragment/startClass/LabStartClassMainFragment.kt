/*
 * Lists lab course sessions fetched from the server, filtered by an entry status, a start/end date
 * range and an optional course-name search, and lets the user fill in each session's record in a
 * dialog and submit it. initView wires the refresh layout, the search key listener and the filter
 * controls, and seeds both dates with today. The refresh layout's loadData callback and the Enter
 * key both lead into initData, which posts paging and query parameters and fills datas.
 * showCourseInput builds the form into viewHelper, which the EventBus handler onReceive later
 * updates with a chosen device text, and commitCourse sends the edited item. The fragment
 * registers with EventBus in onStart and unregisters in onFinish.
 */
package lab.fragment.startClass

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import base.base.BaseFragment
import base.bean.user.Param
import base.http.Https
import base.http.OnOkGo
import base.utils.PageRefreshLayout

import com.afollestad.ason.Ason
import com.base.utils.XDateUtils
import com.base.utils.XViewHelper
import com.base.views.XDialog
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import lab.R
import lab.fragment.lab.LabOrderDeviceSelectView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LabStartClassMainFragment : BaseFragment() {
    /**
     * Sent as openType in initData. It starts at 0, which matches the option built as selected by
     * default in initView.
     */
    var selectType = 0
    /**
     * Holds the form of the most recently opened input dialog. It stays null until showCourseInput
     * runs, and onReceive only writes into it once it is set.
     */
    internal var viewHelper: XViewHelper? = null
    /**
     * Date strings in XDateUtils.FORMAT_DATE form, seeded with today in initView and sent as
     * addTimeStart and addTimeEnd.
     */
    var selectTimeStart = ""
    var selectTimeEnd = ""
    /**
     * Backing rows for the list: cleared on page 1 and appended to on later pages in initData's
     * success callback.
     */
    val datas = ArrayList<LabStartClassBean>()
    val adapter: BaseQuickAdapter<LabStartClassBean, BaseViewHolder> by lazy(LabStartClassMainFragmentAdapterClosure2(this))
    /**
     * Passed to setDefaultDialog on the next request. Layout-driven loads set it to false, and an
     * Enter search sets it back to true.
     */
    internal var showDialog = true
    /**
     * Created lazily the first time the device field of an input dialog is tapped.
     */
    private val labOrderDeviceSelectView: LabOrderDeviceSelectView by lazy(LabStartClassMainFragmentLabOrderDeviceSelectViewClosure2(this))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_lab_start_class_main)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back)!!
            .setOnClickListener(View.OnClickListener { v: View? -> backTo() })
        val textView = requireView().findViewById<TextView>(R.id.title_text)
        textView.setText("课程开课")
        // With a page size of 1000, up to 1000 rows come back per request.
        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout)!!.setPageSize(1000)
        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout)!!.init(
            adapter,
            LinearLayoutManager(mActivity),
            object : PageRefreshLayout.Opt {
                // Called by the refresh layout for its loads, which run without the default
                // dialog.
                override fun loadData() {
                    showDialog = false
                    initData()
                }
            })

        val inputManager =
            mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        requireView().findViewById<EditText>(R.id.search_text)!!.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // Only ACTION_DOWN is handled, so one Enter press triggers one refresh rather than
                // one each for the key down and key up events.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (inputManager.isActive) inputManager.hideSoftInputFromWindow(
                        requireView().findViewById<EditText>(R.id.search_text).applicationWindowToken,
                        0
                    )
                    showDialog = true
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout)!!.refresh()
                }
            }
            // Returning false leaves the key event unconsumed, so the EditText still handles it
            // too.
            false
        })
        // Options for the type filter. Id 0 is marked selected, which matches selectType's initial
        // value of 0.
        val parmvalues2 = ArrayList<Param>()
        parmvalues2.add(Param(true, 0, "全部"))
        parmvalues2.add(Param(false, 1, "已录入"))
        parmvalues2.add(Param(false, 2, "未录入"))
        requireView().findViewById<TextView>(R.id.select_type)!!
            .setOnClickListener(LabStartClassMainFragmentInitViewClosure4(this, parmvalues2))
        // Both ends of the range start at today, so the first query covers a single day until the
        // user picks other dates.
        selectTimeStart = XDateUtils.getDateToString(System.currentTimeMillis(), XDateUtils.FORMAT_DATE)
        requireView().findViewById<TextView>(R.id.select_date_start)!!.setText(selectTimeStart)
        requireView().findViewById<TextView>(R.id.select_date_start)!!
            .setOnClickListener(LabStartClassMainFragmentInitViewClosure5(this))
        selectTimeEnd = XDateUtils.getDateToString(System.currentTimeMillis(), XDateUtils.FORMAT_DATE)
        requireView().findViewById<TextView>(R.id.select_date_end)!!.setText(selectTimeEnd)
        requireView().findViewById<TextView>(R.id.select_date_end)!!
            .setOnClickListener(LabStartClassMainFragmentInitViewClosure6(this))
    }

    /**
     * Builds the paging JSON from the layout's current page index and size, and the query JSON
     * from the filters. Both are sent as strings.
     */
    public override fun initData() {
        val params = Ason()
            .put("enable", true)
            .put(
                "pageIndex",
                requireView().findViewById<PageRefreshLayout>(R.id.pageLayout)!!.pageIndex
            )
            .put(
                "pageSize",
                requireView().findViewById<PageRefreshLayout>(R.id.pageLayout)!!.pageSize
            ).toString()

        val queryparams = Ason()
            .put("openType", selectType)
            .put("addTimeStart", selectTimeStart)
            .put("addTimeEnd", selectTimeEnd)
        // coursesName is only added when the search box is non-empty, so an empty box sends no
        // name filter.
        if (requireView().findViewById<EditText>(R.id.search_text)!!.text.toString() != "")
            queryparams.put(
                "coursesName",
                requireView().findViewById<EditText>(R.id.search_text)!!.text.toString()
            )

        Https.getInstance(mActivity)
            .setDefaultDialog(showDialog)
            .setParams("paging", params)
            .setParams("queryParam", queryparams.toString())
            .executeData(
                "/zxs/getlist/courseInfo",
                object : OnOkGo<Ason>() {
                    // On page 1 the list is replaced; on a higher page index the new rows are
                    // appended, e.g. page 2's rows follow page 1's. The server's total is then
                    // handed to the layout's success.
                    override fun onSuccess(result: Ason) {
                        if (requireView().findViewById<PageRefreshLayout>(R.id.pageLayout)!!
                                .getPageIndex() == 1
                        ) datas.clear()
                        datas.addAll(
                            Ason.deserializeList(
                                result.getJsonArray("rows"),
                                LabStartClassBean::class.java
                            )
                        )
                        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout)!!
                            .success(result.getInt("total"))
                    }

                    // Marks the load as failed on the layout and shows the returned message.
                    override fun onError(info: String) {
                        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout)!!.fail()
                        XToast.normal(info)
                    }
                })
    }

    /**
     * Each call creates a new form and replaces viewHelper, then fills it from item. Numeric
     * fields holding 0 are shown empty, so the user sees a blank rather than "0".
     */
    internal fun showCourseInput(item: LabStartClassBean) {
        viewHelper = XViewHelper(mActivity, R.layout.dialog_input_start_class_info)
        if (viewHelper != null) {
            (viewHelper!!.getView(R.id.class_content_1) as EditText).setText(item.getLabContent())
            (viewHelper!!.getView(R.id.class_content_2) as EditText).setText(if (item.getActually() == 0) "" else item.getActually().toString())
            (viewHelper!!.getView(R.id.class_content_3) as EditText).setText(if (item.getTodd() == 0) "" else item.getTodd()
                .toString())
            (viewHelper!!.getView(R.id.class_content_4) as EditText).setText(item.getUseGoods())
            (viewHelper!!.getView(R.id.class_content_5) as TextView).setText(item.getDevStatus())
            (viewHelper!!.getView(R.id.class_content_6) as EditText).setText(item.getRemark1())
            (viewHelper!!.getView(R.id.class_content_7) as EditText).setText(if (item.getGroupNum() == 0) "" else item.getGroupNum()
                .toString())
            (viewHelper!!.getView(R.id.class_content_5) as TextView).setOnClickListener(View.OnClickListener { v: View? ->
                labOrderDeviceSelectView.showWithRoomID(
                    item.getRoomId()
                )
            })
            // Buttons do not dismiss automatically and outside taps are ignored, so the dialog
            // stays open while validation fails. Index 0 is treated as the confirm action; any
            // other index just closes the dialog.
            XDialog.getInstance(mActivity)
                .setCustomView(viewHelper!!.convertView)
                .setCancelBtn("取消")
                .setConfirmBtn("确定")
                .setBtnClickDismiss(false)
                .setOutSideClickDismiss(false)
                .setOnBtnClick { context: Context?, dialog: Dialog?, index: Int ->
                    if (index == 0) {
                        // Required fields are checked in this order: content, actual count, group
                        // size, expected count, consumables. Only the first empty one is reported.
                        // The device and remark fields are not required.
                        if ((viewHelper!!.getView(R.id.class_content_1) as EditText).text.toString() == "") XToast.normal(
                            "实验内容为必填项"
                        )
                        else if ((viewHelper!!.getView(R.id.class_content_2) as EditText).text.toString() == "") XToast.normal(
                            "实到人数为必填项"
                        )
                        else if ((viewHelper!!.getView(R.id.class_content_7) as EditText).text.toString() == "") XToast.normal(
                            "每组人数为必填项"
                        )
                        else if ((viewHelper!!.getView(R.id.class_content_3) as EditText).text.toString() == "") XToast.normal(
                            "应到人数为必填项"
                        )
                        else if ((viewHelper!!.getView(R.id.class_content_4) as EditText).text.toString() == "") XToast.normal(
                            "使用耗材为必填项"
                        )
                        else {
                            // The dialog is dismissed before the fields are read. The views stay
                            // reachable through viewHelper, so their text is still available
                            // afterward.
                            XDialog.dismiss()
                            val labContent =
                                (viewHelper!!.getView(R.id.class_content_1) as EditText).text.toString()
                            val actually =
                                (viewHelper!!.getView(R.id.class_content_2) as EditText).text.toString()
                            val todd =
                                (viewHelper!!.getView(R.id.class_content_3) as EditText).text.toString()
                            val useGoods =
                                (viewHelper!!.getView(R.id.class_content_4) as EditText).text.toString()
                            val devStatus =
                                (viewHelper!!.getView(R.id.class_content_5) as TextView).text.toString()
                            val remark1 =
                                (viewHelper!!.getView(R.id.class_content_6) as EditText).text.toString()
                            val groupNum =
                                (viewHelper!!.getView(R.id.class_content_7) as EditText).text.toString()
                            // Writes the form back into the same item instance that datas holds,
                            // then submits it.
                            item.setLabContent(labContent)
                            item.setActually(actually.toInt())
                            // todd and groupNum fall back to 0 when empty. After the checks above
                            // both are non-empty, so the fallback only comes into play if
                            // validation changes.
                            item.setTodd(if (todd != "") todd.toInt() else 0)
                            item.setUseGoods(useGoods)
                            item.setDevStatus(devStatus)
                            item.setRemark1(remark1)
                            item.setGroupNum(if (groupNum != "") groupNum.toInt() else 0)
                            commitCourse(item)
                        }
                    } else XDialog.dismiss()
                }.show()
        }
    }

    /**
     * Sends the item's id and edited fields as one JSON string under courseOpenInfo. The response
     * goes to LabStartClassMainFragmentCommitCourseClosure.
     */
    private fun commitCourse(item: LabStartClassBean) {
        val courseparams = Ason()
            .put("id", item.getId())
            .put("labContent", item.getLabContent())
            .put("actually", item.getActually())
            .put("todd", item.getTodd())
            .put("useGoods", item.getUseGoods())
            .put("devStatus", item.getDevStatus())
            .put("remark1", item.getRemark1())
            .put("groupNum", item.getGroupNum())
        Https.getInstance(mActivity)
            .setParams("courseOpenInfo", courseparams.toString())
            .executeData("/zxs/optdata/courseInput", LabStartClassMainFragmentCommitCourseClosure(this))
    }

    override fun onFinish() {
        super.onFinish()
        // Pairs with the registration in onStart.
        EventBus.getDefault().unregister(this)
    }

    override fun onStart() {
        super.onStart()
        // The isRegistered check avoids registering a second time, which EventBus rejects, when
        // onStart runs again.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    /**
     * Runs on the main thread so it can touch views. Any posted Param writes its name into the
     * device field of the latest dialog form.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceive(devNames: Param) {
        if (viewHelper != null) {
            (viewHelper!!.getView(R.id.class_content_5) as TextView).setText(devNames.getParamname())
        }
    }
}
