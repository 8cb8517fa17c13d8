/*
 * Lists the members of one status type and opens the detail screen for the one tapped. initView
 * reads "reviewsType" from the activity, sets the title and binds an adapter over datas. A tap
 * stores the chosen User under "reviewsItem" before switching to TeacherReviewsDetailFragment.
 * initData fetches rows from "getlist/10006" filtered by that type, refills datas in place and
 * shows or hides the empty label. The query filter reads reviewsType, which initView sets.
 */
package lab.fragment.teacher

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import base.base.BaseFragment
import base.bean.user.User
import base.http.HttpHelper
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.base.adapter.CommonAdapter
import com.base.adapter.ViewHolder
import com.base.utils.XAsonUtils

import lab.R

class TeacherReviewsMainFragment:BaseFragment(){

    private var adapter: CommonAdapter<User>? = null
    private var datas: MutableList<User>? = null
    /**
     * Compared as a string with "92", so an empty value from the activity selects the second
     * title.
     */
    private var reviewsType=""

    override fun initView() {
        reviewsType= mActivity.get("reviewsType","")
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
        requireView().findViewById<TextView>(R.id.title_text).text=if(reviewsType=="92") "班主任审核" else "管理员审核"

        // The adapter keeps this same list instance, so initData clears and refills it instead of
        // assigning a new list; that keeps the ListView in step after notifyDataSetChanged.
        datas = ArrayList()
        adapter =
            object : CommonAdapter<User>(mActivity, datas, R.layout.layout_item_teacher_reviews_main) {
                override fun convert(helper: ViewHolder, item: User) {
                    helper.setText(R.id.member_id,item.memberId)
                    helper.setText(R.id.member_code,item.membercode)
                    helper.setText(R.id.member_name,item.membername)
                    helper.setText(R.id.member_desc,item.classname)
                }
            }
        requireView().findViewById<ListView>(R.id.listView).adapter = adapter
        requireView().findViewById<ListView>(R.id.listView).onItemClickListener = object :
            AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // position indexes datas directly, which matches because no header views are added
                // to this ListView.
                mActivity.put("reviewsItem", datas!![position])
                toggleTo(TeacherReviewsDetailFragment::class.java)
            }
        }
    }

    override fun initData() {
        HttpHelper.getInstance(mActivity).setParams(
            "sort",
            XAsonUtils.getArray()
              .add(XAsonUtils.getAson().put("sortField", "Member_Id").put("sortOrder", "desc").toAson())
              .toString()
        ).setParams("paging", XAsonUtils.getAson().put("enable", true).put("pageIndex", 0)
            .put("pageSize", 1000).toString())
            .setParams("queryParam", XAsonUtils.getAson().put("memberstatustypeId", reviewsType).toString())
            .executeData("getlist/10006", object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    datas!!.clear()
                    datas!!.addAll(Ason.deserializeList(result.getJsonArray("rows"), User::class.java))
                    // The empty label is visible only when zero rows came back, for example after
                    // a reviewed member leaves the list.
                    if(datas!!.size==0)
                        requireView().findViewById<TextView>(R.id.empty).visibility=View.VISIBLE
                    else requireView().findViewById<TextView>(R.id.empty).visibility=View.GONE
                    adapter!!.notifyDataSetChanged()
                }

                // On failure the list and the empty label keep their previous state.
                override fun onError(error: String) {
                }

            })

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_lab_teacher_review_main)
    }
}
