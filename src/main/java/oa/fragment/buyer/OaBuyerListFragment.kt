/*
 * Shows the current user's purchase applications in a paged list. Records come from the server,
 * filtered by the search box text as applySn and sorted by apply_date newest first. initView wires
 * the title buttons, the search key and the PageRefreshLayout, whose loadData callback runs
 * initData. initData queries one page and fills datas, which backs the adapter. The showDialog
 * field is shared: it is cleared for paging loads and set for search and post-delete refreshes,
 * and initData reads it. Rows open a detail fragment through a sticky EventBus post, and pending
 * rows can be swiped to delete through del.
 */
package oa.fragment.buyer

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import base.base.BaseFragment
import base.bean.main.User
import base.http.Https
import base.http.OnOkGo
import base.utils.PageRefreshLayout

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.views.XToast
import com.base.utils.XDateUtils
import com.base.views.XDialog
import com.base.utils.XUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import com.ruffian.library.widget.REditText

import oa.R
import oa.bean.GoodsRecord
import oa.fragment.follow.OaBuyerDetailFragment

import org.greenrobot.eventbus.EventBus

/*
	采购申请列表
*/
class OaBuyerListFragment : BaseFragment() {
    /**
     * Read by initData to decide whether the request shows its default loading dialog.
     */
    var showDialog: Boolean = true
    val datas = ArrayList<GoodsRecord>()
    /**
     * Lazy, so it is built on first use, bound to the same datas list that initData clears and
     * fills.
     */
    val adapter by lazy {
        object : BaseQuickAdapter<GoodsRecord, BaseViewHolder>(R.layout.layout_oa_buyer_list, datas) {
            override fun convert(helper: BaseViewHolder, item: GoodsRecord) {
                helper.setText(R.id.buyer_id, "编号：${item.applySn}")
                helper.setText(R.id.buyer_name, item.applyPersonName)
                helper.setText(R.id.buyer_part, item.applyDeptName)
                helper.setText(R.id.buyer_amount, XUtils.doubleToString(item.amount))
                helper.setText(R.id.buyer_date,
                               XDateUtils.getDateToString(item.applyDate, "yyyy-MM-dd HH:mm:ss"))


                val status = helper.getView<TextView>(R.id.buyer_status)
                val swipeLayout = helper.getView<SwipeMenuLayout>(R.id.swipeLayout)
                // isCheck 1 and 2 are final states and lock the swipe menu. Any other value,
                // including 0, is treated as pending and stays swipeable, so only pending
                // applications can be deleted.
                when (item.isCheck) {
                    1 -> {
                        status.setTextColor(Color.parseColor("#09BE07"))
                        status.text = "审核通过"
                        // Every branch sets swipe enablement explicitly because view holders are
                        // reused, and a recycled row would otherwise keep the previous item's
                        // setting.
                        swipeLayout.setSwipeEnable(false)
                    }
                    2 -> {
                        status.setTextColor(Color.parseColor("#ff0000"))
                        status.text = "审核拒绝"
                        swipeLayout.setSwipeEnable(false)
                    }
                    else -> {
                        status.setTextColor(Color.parseColor("#1E92E7"))
                        status.text = "审核中"
                        swipeLayout.setSwipeEnable(true)
                    }
                }

                helper.getView<View>(R.id.content).setOnClickListener {
                    // A sticky post keeps the record available to subscribers registered after
                    // this call, so the detail fragment opened next can still receive it along
                    // with the detail fields set in initData.
                    EventBus.getDefault().postSticky(item)
                    toggleTo(OaBuyerDetailFragment::class.java)
                }

                helper.getView<View>(R.id.del).setOnClickListener {
                    // Closes the open swipe menu before the dialog appears, so the row is not left
                    // half-open whichever button is chosen.
                    swipeLayout.quickClose()
                    XDialog.getInstance(mActivity).setWarm("确定删除该申请？").setOnBtnClick { context, dialog, i ->
                        if (i == 0) {
                            del(item)
                        }
                    }.show()
                }
            }
        }
    }

    /**
     * Runs super first, then sets the layout; let only sequences the two calls and returns Unit.
     */
    override fun onCreate(savedInstanceState: Bundle?) = super.onCreate(savedInstanceState).let {
        setContentView(R.layout.fragment_oa_buyer_list)
    }

    override fun initView() {
        view.findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
        view.findViewById<TextView>(R.id.title_text).text = "申请采购"
        view.findViewById<ImageView>(R.id.title_func).visibility = View.VISIBLE
        view.findViewById<ImageView>(R.id.title_func).setOnClickListener {
            toggleTo(OaBuyerAddFragment::class.java)
        }

        // Paging loads triggered by the layout set showDialog to false before initData, so
        // scrolling and pulling do not show the blocking dialog.
        view.findViewById<PageRefreshLayout>(R.id.pageLayout).init(adapter,
                                                                   LinearLayoutManager(mActivity),
                                                                   object : PageRefreshLayout.Opt {
                                                                       override fun loadData() {
                                                                           showDialog = false
                                                                           initData()
                                                                       }
                                                                   })

        val manager = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The listener receives both the down and up events for Enter, so acting only on
        // ACTION_DOWN gives one search per key press. Returning false leaves the event unconsumed.
        view.findViewById<REditText>(R.id.search_text).setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (manager.isActive) {
                        manager.hideSoftInputFromWindow(view.findViewById<REditText>(R.id.search_text).applicationWindowToken,
                                                        0)
                    }
                    // Search is an explicit user action, so the reload shows the loading dialog.
                    showDialog = true
                    view.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                }
            }
            false
        }
    }

    /**
     * Sends a single id as a JSON array. For example, id 42 is sent as ids "[42]". On success it
     * toasts the server's message and reloads the list with the dialog shown. On error it only
     * toasts.
     */
    fun del(item: GoodsRecord) {
        val applys = AsonArray<Int>()
        applys.add(item.id)
        Https.getInstance(mActivity).setParams("ids", applys.toString())
                .executeData("/eims/eimsOfferApply_4",
                             object :
                                     OnOkGo<String>() {
                                 override fun onSuccess(result: String) {
                                     XToast.normal(result)

                                     showDialog = true
                                     view.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                                 }

                                 override fun onError(error: String) {
                                     XToast.normal(error)
                                 }
                             })
    }

    override fun initData() {
        // The query combines the logged-in tenant's department, member and tenant fields with the
        // search text. An empty search box sends applySn as an empty string.
        val project = Ason().put("applyDeptName", User.get().tenant.deptName)
                .put("applyPersonId", User.get().tenant.memberId)
                .put("applyPersonName", User.get().tenant.memberName)
                .put("tenantId", User.get().tenant.tenantId)
                .put("applySn", view.findViewById<REditText>(R.id.search_text).text.toString())


        // Paging values are read from the layout at call time, so the page requested is whatever
        // pageIndex the layout currently holds.
        val page = Ason().put("pageIndex", view.findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex)
                .put("pageSize", view.findViewById<PageRefreshLayout>(R.id.pageLayout).pageSize)

        val sorts = AsonArray<Ason>()
        sorts.add(Ason().put("sortField", "apply_date").put("sortOrder", "desc"))

        Https.getInstance(mActivity).setDefaultDialog(showDialog).setParams("queryParam", project.toString())
                .setParams("paging", page.toString()).setParams("sort", sorts.toString())
                .executeData("/eims/eimsOfferApply_1",
                             object :
                                     OnOkGo<Ason>() {
                                 override fun onSuccess(result: Ason) {


                                     // Page 1 replaces the list and later pages append. Without
                                     // the clear, a refresh would duplicate rows.
                                     if (view.findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex == 1) {
                                         datas.clear()
                                     }
                                     val arrays = result.getJsonArray("rows")
                                     for (item in arrays) {
                                         val object1 = item as Ason
                                         val select = Ason.deserialize(object1, GoodsRecord::class.java)
                                         // Each record is tagged with the detail type, parameter
                                         // name and URL it carries into the detail screen through
                                         // the sticky event.
                                         select.detailType = "apply"
                                         select.detailParamName = "applySn"
                                         select.detailUrl = "/eims/eimsOfferApply_6"
                                         datas.add(select)
                                     }
                                     // Passes the server's total row count to the layout after the
                                     // rows are added.
                                     view.findViewById<PageRefreshLayout>(R.id.pageLayout)
                                             .success(result.getInt("total"))
                                 }

                                 override fun onError(error: String) {
                                     // Reports the failure to the layout so its loading state
                                     // ends, then shows the error.
                                     view.findViewById<PageRefreshLayout>(R.id.pageLayout).fail()

                                     XToast.normal(error)
                                 }
                             })
    }
}
