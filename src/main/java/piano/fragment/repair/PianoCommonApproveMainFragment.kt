/*
 * Shows a paged, searchable list of approval records fetched from "getlist/P3033" and opens a
 * detail fragment when a row is tapped. initView wires the back button, the refresh layout, row
 * clicks and the search box. Both the layout's loadData callback and the search field's Enter key
 * lead to initData. initData builds query, sort and paging JSON from the layout's current page and
 * the search text. On success, page 1 replaces datas while later pages append to it, then the
 * layout receives the server's total; on error the layout is marked failed and a toast shows the
 * message.
 */
package piano.fragment.repair

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import base.base.BaseFragment
import base.bean.main.User
import base.http.HttpHelper
import base.http.OnOkGo
import base.utils.PageRefreshLayout

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.utils.XDateUtils
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ruffian.library.widget.REditText

import oa.bean.Approve

import piano.R

class PianoCommonApproveMainFragment : BaseFragment(){
    private val pageLayout get() = requireView().findViewById<PageRefreshLayout>(R.id.pageLayout)
    private val search_text get() = requireView().findViewById<REditText>(R.id.search_text)
    /**
     * The adapter renders from this same list, initData fills it in place, and row clicks index
     * into it by position.
     */
    val datas = ArrayList<Approve>()
    /**
     * Built lazily, on first use in initView, with datas as its backing list.
     */
    val adapter by lazy {
        object :
            BaseQuickAdapter<Approve, BaseViewHolder>(R.layout.layout_item_piano_common_approve, datas) {
            override fun convert(helper: BaseViewHolder, item: Approve) {
                helper.setText(R.id.piano_record_name, item.pnRoomname)
                helper.setText(R.id.piano_record_key_0,"琴房编号" )
                helper.setText(R.id.piano_record_value_0, item.pnRoomId)
                helper.setText(R.id.piano_record_key_1,"预约人员" )
                helper.setText(R.id.piano_record_value_1, item.membername)
              helper.setText(R.id.piano_record_key_2,"预约时间" )
                // reservetimespot is shown as a full date and time down to seconds.
                helper.setText(R.id.piano_record_value_2, XDateUtils.getDateToString(item.reservetimespot, "yyyy-MM-dd HH:mm:ss"))
                helper.setText(R.id.piano_record_key_3,"预约时长" )
                helper.setText(R.id.piano_record_value_3, item.reservetimelong.toString())
            }
        }
    }

    private var approvalUrl = ""
    private var startTimeAfter = ""
    private var startTimeBefore = ""
    private var showDialog = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_piano_progress_approve_main)
    }
    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                backTo()
            }
        })
        requireView().findViewById<TextView>(R.id.title_text).apply {
            text = "预约审批"
        }
        // The refresh layout requests pages through loadData, which goes through initData, so
        // paging state stays in pageLayout.
        pageLayout.init(adapter, LinearLayoutManager(mActivity), object : PageRefreshLayout.Opt{
            override fun loadData() {
                showDialog = false
                initData()
            }

        })
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, pos: Int) {
                pageLayout.reset()
                showDialog = true
                // The tapped record's reserveId is stored on the activity under "reserveId" before
                // switching, so it is already set when the detail fragment is shown.
                mActivity.put("reserveId", datas[pos].reserveId)
                toggleTo(PianoCommonApproveDetailFragment::class.java)
            }

        })
        val inputManager = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        search_text.setOnKeyListener(object : View.OnKeyListener{
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Only Enter's key-down runs a search, so the matching key-up does not refresh a
                // second time; returning false lets other handlers still see the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event?.action == KeyEvent.ACTION_DOWN) {
                        if (inputManager.isActive){
                            inputManager.hideSoftInputFromWindow(search_text.applicationWindowToken, 0)
                        }
                        showDialog = true
                        pageLayout.refresh()
                    }
                }
                return false
            }

        })
    }

    override fun initData() {
        // principalRole from the current user's tenant is always sent; pnRoomname is added only
        // when the search box is non-empty.
        val queryParam = Ason().put("principalRole", User.get().tenant.principalRole)
        val paging = Ason().put("pageIndex", pageLayout.pageIndex)
            .put("pageSize", pageLayout.pageSize)
        // Results come back sorted by EndTime, newest first.
        val sort = AsonArray<Any>().add(Ason().put("sortField", "EndTime").put("sortOrder", "desc"))
        if (search_text.text.toString() != "") {
            queryParam.put("pnRoomname", search_text.text.toString())
        }
        HttpHelper.getInstance(mActivity)
            .setParams("queryParam", queryParam.toString())
            .setParams("sort", sort.toString())
            .setParams("paging", paging.toString())
            .executeData("getlist/P3033", object : OnOkGo<Ason>(){
                override fun onSuccess(result: Ason) {
                    // On page 1 the list is cleared, so a refresh or new search replaces the old
                    // rows; with pageIndex 2, the new rows are appended after those already
                    // loaded.
                    if (pageLayout.pageIndex == 1) {
                        datas.clear()
                    }
                    for (ason in result.getJsonArray("rows")) {
                        val data = Ason.deserialize(ason, Approve::class.java)
                        datas.add(data)
                    }
                    // The server's total is passed to the layout once datas has been updated.
                    pageLayout.success(result.getInt("total"))
                }

                override fun onError(error: String) {
                    // The layout is told that the load failed, so datas keeps whatever it held
                    // before.
                    pageLayout.fail()
                    XToast.normal(error)
                }

            })
    }
}
