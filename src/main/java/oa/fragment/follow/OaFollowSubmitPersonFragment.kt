/*
 * Shows the contact persons of one client, lets the user pick one and returns the pick through
 * EventBus. initData builds a query from the current user's tenant, the activity's clientId value
 * and any search text. It fetches one page from /crm/listClientPerson and refills the shared datas
 * list that backs the adapter. Tapping a row posts that row's FollowClient on the default
 * EventBus, then leaves the screen with backTo.
 */
package oa.fragment.follow

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import base.base.BaseFragment
import base.bean.main.User
import base.http.Https
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import oa.R
import oa.bean.FollowClient

import org.greenrobot.eventbus.EventBus

class OaFollowSubmitPersonFragment : BaseFragment() {

    /**
     * Backing list handed to the adapter; it is cleared and refilled in place, so the adapter
     * keeps seeing the same list object.
     */
    val datas = ArrayList<FollowClient>()

    val adapter: BaseQuickAdapter<FollowClient, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<FollowClient, BaseViewHolder>(
            R.layout.layout_oa_follow_submit_client,
            datas
        ) {
            override fun convert(helper: BaseViewHolder, item: FollowClient) {
                helper.setText(R.id.text, item.relationPersonName)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_follow_submit_person)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
        requireView().findViewById<TextView>(R.id.title_text).text = "选择联系人"
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(mActivity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // position indexes datas directly, which holds because the adapter shows datas in order;
        // the event is posted before backTo so it goes out while this screen is still open.
        adapter.setOnItemClickListener { adapter, view, position ->
            EventBus.getDefault().post(datas[position])
            backTo()
        }
    }

    override fun initData() {
        val queryParam = Ason()
            .put("tenantId", User.get().tenant.tenantId)
            .put("clientId", mActivity.get("clientId", 0))
        // The person filter is sent only when the search box is not empty; text made only of
        // spaces still counts as a filter.
        if (requireView().findViewById<EditText>(R.id.search_text).text.toString() != "") {
            queryParam.put("person", requireView().findViewById<EditText>(R.id.search_text).text.toString())
        }
        // Paging is fixed to the first page of 1000 rows, so rows beyond that are never fetched.
        val paging = Ason()
            .put("pageIndex", 1).put("pageSize", 1000)
        Https.getInstance(mActivity)
            .setParams("queryParam", queryParam.toString())
            .setParams("paging", paging.toString())
            .executeData("/crm/listClientPerson", object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    datas.clear()
                    result.getJsonArray("rows").forEach { it ->
                        val entry = FollowClient()
                            .apply {
                                backType = 2
                                relationPersonId = it.getInt("id")
                                // The !! throws if a row has no person value, which stops the rest
                                // of the rows from loading.
                                relationPersonName = it.getString("person")!!
                            }
                        datas.add(entry)
                    }
                    // The empty label shows only when the response had zero rows.
                    if (datas.size == 0) {
                        requireView().findViewById<TextView>(R.id.empty).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<TextView>(R.id.empty).visibility =
                            View.GONE
                    }
                    adapter.notifyDataSetChanged()
                }

                // On failure the error text is shown as a toast, and datas keeps whatever the last
                // successful load put there.
                override fun onError(error: String) {
                    XToast.normal(error)
                }
            })
    }
}
