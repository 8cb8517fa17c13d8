/*
 * Shows the current user's training records as a paged list, with optional start and end date
 * filters. initView connects a PageRefreshLayout to the adapter. Both the layout's loadData
 * callback and the search button lead to initData. initData builds query and paging JSON from the
 * date fields and the layout's pageIndex and pageSize, then posts them to /hr/getTrainByUserId. On
 * success, page 1 replaces the shared datas list, later pages append to it, and the layout
 * receives the total. Tapping a row posts that record as a sticky event, then switches to the
 * detail fragment.
 */
package oa.fragment.user

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import base.base.BaseFragment
import base.bean.main.User
import base.http.Https
import base.http.OnOkGo
import base.utils.PageRefreshLayout
import base.utils.SelectDialogHelper

import com.afollestad.ason.Ason
import com.base.utils.XDateUtils
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ruffian.library.widget.RTextView

import oa.R
import oa.bean.Train

import org.greenrobot.eventbus.EventBus

class OaUserTrainRecordFragment : BaseFragment() {
    /**
     * True when the search button starts a load, so the default request dialog is shown. Loads
     * started by the layout's loadData set it false, so those run without the dialog.
     */
    var showDialog = true
    /**
     * The adapter's backing list, so changing it in initData changes which rows are shown.
     */
    val datas = ArrayList<Train>()
    val adapter: BaseQuickAdapter<Train, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<Train, BaseViewHolder>(
            R.layout.layout_oa_user_train_record, datas
        ) {
            /**
             * Each row shows the title and addTime formatted as full date and time.
             */
            override fun convert(helper: BaseViewHolder, item: Train) {
                helper.setText(R.id.name, item.trainTitle)
                helper.setText(
                    R.id.date, XDateUtils.getDateToString(
                        item.addTime,
                        "yyyy-MM-dd HH:mm:ss"
                    )
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_user_train_record)
    }

    override fun initView() {
        view!!.findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
        val titleText = view!!.findViewById<TextView>(R.id.title_text)
        titleText.text = "培训记录"
        view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).init(adapter, LinearLayoutManager(mActivity),
            object : PageRefreshLayout.Opt {
                override fun loadData() {
                    showDialog = false
                    initData()
                }
            })
        view!!.findViewById<Button>(R.id.btn_search).setOnClickListener {
            showDialog = true
            view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
        }

        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            // datas[i] indexes the backing list directly, so i must be a data position.
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, i: Int) {
                this@OaUserTrainRecordFragment.view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).reset()
                // Posted as sticky so the detail fragment can still receive the record after it is
                // created.
                EventBus.getDefault().postSticky(datas[i])
                toggleTo(OaUserTrainDetailFragment::class.java)
            }
        })

        view!!.findViewById<RTextView>(R.id.select_date_start).setOnClickListener {
            SelectDialogHelper.showDateSelect(mActivity, object : SelectDialogHelper.ObjectBack {
                override fun onBack(o: String, index: Int) {
                    // The picked date string is written straight into the field; initData reads it
                    // back from this text.
                    view!!.findViewById<RTextView>(R.id.select_date_start).text = o
                }
            })
        }
        view!!.findViewById<RTextView>(R.id.select_date_end).setOnClickListener {
            SelectDialogHelper.showDateSelect(mActivity, object : SelectDialogHelper.ObjectBack {
                override fun onBack(o: String, index: Int) {
                    view!!.findViewById<RTextView>(R.id.select_date_end).text = o
                }
            })
        }
    }

    override fun initData() {
        val paramMap = Ason()
            .put("tenantId", User.get().tenant.tenantId)//租户id
            .put("trainPersonId", User.get().tenant.memberId)//参与人id
        //防止日期选择为空
        if (view!!.findViewById<RTextView>(R.id.select_date_start).text.toString() != "") {
            // A picked day D is sent as "D 00:00:00" so the whole first day is included; an empty
            // field sends no lower bound.
            paramMap.put(
                "trainTimeAfter",
                view!!.findViewById<RTextView>(R.id.select_date_start).text.toString() + " 00:00:00"
            )//培训时间下限
        }
        if (view!!.findViewById<RTextView>(R.id.select_date_end).text.toString() != "") {
            // A picked day D is sent as "D 23:59:59" so the whole last day is included; an empty
            // field sends no upper bound.
            paramMap.put(
                "trainTimeBefore",
                view!!.findViewById<RTextView>(R.id.select_date_end).text.toString() + " 23:59:59"
            )//培训时间上限
        }
        val page = Ason()
            .put("pageIndex", view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex)//页码
            .put("pageSize", view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).pageSize)//页面大小
        // Both JSON objects are sent as strings under the queryParam and paging parameters.
        Https.getInstance(mActivity)
            .setDefaultDialog(showDialog)
            .setParams("queryParam", paramMap.toString())
            .setParams("paging", page.toString())
            .executeData("/hr/getTrainByUserId", object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    // Page 1 means a new query, so old rows are cleared first; page 2 and later
                    // pages append to what is already there.
                    if (view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex == 1)
                        datas.clear()
                    datas.addAll(Ason.deserializeList(result.getJsonArray("rows"), Train::class.java))
                    // The server's total count is passed to the layout together with the rows just
                    // added.
                    view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).success(result.getInt("total"))
                }

                override fun onError(error: String) {
                    // On failure datas is left unchanged, and the error text is shown as a toast.
                    view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).fail()
                    XToast.normal(error)
                }
            })
    }
}
