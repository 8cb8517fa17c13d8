/*
 * Shows one issue and its comment thread, and lets the signed-in member post, delete and vote on
 * comments. The issue arrives as a sticky EventBus event once the fragment registers in onStart.
 * onReceice stores it, fills the header and calls initData, which loads the comments newest first
 * into datas. CommentAdapter reads datas and calls del, agree and unAgree on taps, while the popup
 * editor's send calls comment. Each request edits datas in place on success and then notifies the
 * adapter, and every request carries the member and tenant from User.get().
 */
package oa.fragment.comment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import base.base.BaseFragment
import base.bean.main.User
import base.http.Https
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.utils.XDateUtils
import com.base.views.XToast
import com.lxj.xpopup.XPopup

import oa.R
import oa.bean.Issue
import oa.bean.IssueComment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray

class OaIssueDetailFragment : BaseFragment() {
    private var issue: Issue? = null
    /**
     * Built on first access, which happens in initView when its callback is set. The same popup
     * instance is shown on every tap.
     */
    private val commentPopupEditText: CommentPopupEditText by lazy { CommentPopupEditText(mActivity) }
    private var showDialog = true
    /**
     * The adapter is built over this same list, so every update changes it in place (clear,
     * addAll, add, remove) and then notifies the adapter instead of assigning a new list.
     */
    internal val datas = ArrayList<IssueComment>()
    private val adapter: CommentAdapter by lazy { CommentAdapter(this, datas) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_issue_detail)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        requireView().findViewById<TextView>(R.id.title_text).text = "焦点评论"
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mActivity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).animation = null

        commentPopupEditText.setCallBack(object : CommentPopupEditText.CallBack {
            override fun onSend(result: String) {
                this@OaIssueDetailFragment.comment(result)
            }
        })
        requireView().findViewById<TextView>(R.id.comment_text).setOnClickListener {
            XPopup.Builder(mActivity)
                    .autoOpenSoftInput(true)
                    .asCustom(commentPopupEditText)
                    .show()
        }
    }

    override fun initData() {
        // Returns at once until onReceice has stored an issue, so any earlier call loads nothing
        // and the real load happens from onReceice.
        if (issue == null) return
        val ason = Ason()
        ason.put("tenantId", User.get().tenant.tenantId)
        ason.put("issueSn", issue?.issueSn)
        val sort = AsonArray<Ason>()
        // Sends the sort as a one-element array, serialized as
        // [{"sortField":"add_time","sortOrder":"desc"}], so the newest comment comes first.
        sort.add(Ason()
                .put("sortField", "add_time")
                .put("sortOrder", "desc")
        )
        Https.getInstance(mActivity)
                .setParams("queryParam", ason.toString())
                .setParams("sort", sort.toString())
                .setDefaultDialog(showDialog)
                .executeData("/project/listComment", object : OnOkGo<JSONArray>() {
                    override fun onSuccess(t: JSONArray) {
                        datas.clear()
                        datas.addAll(Ason.deserializeList(t.toString(), IssueComment::class.java))
                        // Toggles the empty-state text. The list is fully replaced above, so a
                        // refresh that returns no rows shows the text again.
                        if (datas.size == 0) {
                            requireView().findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                        } else {
                            requireView().findViewById<TextView>(R.id.empty).visibility = View.GONE
                        }
                        adapter.notifyDataSetChanged()
                    }

                    override fun onError(msg: String) {
                        XToast.normal(msg)
                    }
                })
    }

    override fun onStart() {
        super.onStart()
        // The isRegistered check keeps a repeated onStart from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onFinish() {
        super.onFinish()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Because the subscription is sticky, the last Issue posted is delivered as soon as this
     * fragment registers, even if it was posted earlier. Delivery is on the main thread, so the
     * views can be set directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onReceice(data: Issue) {
        issue = data
        requireView().findViewById<TextView>(R.id.issue_date).text = XDateUtils.getDateToString(data.addTime, "yyyy-MM-dd HH:mm:ss")
        requireView().findViewById<TextView>(R.id.issue_content).text = issue?.issueContent
        initData()
    }

    fun del(item: IssueComment) {
        val ason = Ason()
        ason.put("id", item.id)
        ason.put("doDelete", true)
        Https.getInstance(mActivity)
                .setParams("discussVo", ason.toString())
                .executeData("/project/removeComment", object : OnOkGo<String>() {
                    override fun onSuccess(t: String) {
                        XToast.normal(t)

                        // Drops the row locally once the server confirms, without reloading the
                        // list. The item is found for removal by equality.
                        datas.remove(item)
                        adapter.notifyDataSetChanged()
                    }

                    override fun onError(msg: String) {
                        XToast.normal(msg)
                    }
                })
    }

    fun agree(item: IssueComment) {
        val ason = Ason()
        ason.put("discussSn", item.discussSn)
        // upDown 0 records an agree vote. unAgree sends 1 to the same endpoint.
        ason.put("upDown", 0)
        ason.put("addPersonName", User.get().tenant.memberName)
        ason.put("addPersonId", User.get().tenant.memberId)
        ason.put("tenantId", User.get().tenant.tenantId)
        Https.getInstance(mActivity)
                .setParams("discussUpdownVo", ason.toString())
                .executeData("/project/addUpOrDown", object : OnOkGo<Ason>() {
                    override fun onSuccess(t: Ason) {
                        // The response carries both updated vote arrays, so the item's lists are
                        // replaced rather than patched. Then its row and the rows after it are
                        // rebound.
                        item.discussUps = t.getJsonArray("discussUps")
                        item.discussDowns = t.getJsonArray("discussDowns")

                        adapter.notifyItemChanged(datas.indexOf(item))
                        adapter.notifyItemRangeChanged(datas.indexOf(item), datas.size)
                    }

                    // Failures are ignored: the row keeps its old votes and no message is shown.
                    override fun onError(msg: String) {

                    }
                })
    }

    fun unAgree(item: IssueComment) {
        val ason = Ason()
        ason.put("discussSn", item.discussSn)
        // Same request as agree, but with upDown 1, a disagree vote.
        ason.put("upDown", 1)
        ason.put("addPersonName", User.get().tenant.memberName)
        ason.put("addPersonId", User.get().tenant.memberId)
        ason.put("tenantId", User.get().tenant.tenantId)
        Https.getInstance(mActivity)
                .setParams("discussUpdownVo", ason.toString())
                .executeData("/project/addUpOrDown", object : OnOkGo<Ason>() {
                    override fun onSuccess(t: Ason) {

                        item.discussUps = t.getJsonArray("discussUps")
                        item.discussDowns = t.getJsonArray("discussDowns")

                        adapter.notifyItemChanged(datas.indexOf(item))
                        adapter.notifyItemRangeChanged(datas.indexOf(item), datas.size)

                    }

                    override fun onError(msg: String) {

                    }
                })
    }

    fun comment(value: String) {
        val ason = Ason()
        // issueSn is null if no issue has been received yet.
        ason.put("issueSn", issue?.issueSn)
        ason.put("addPersonId", User.get().tenant.memberId)
        ason.put("addPersonName", User.get().tenant.memberName)
        ason.put("discussContent", value)
        ason.put("tenantId", User.get().tenant.tenantId)
        Https.getInstance(mActivity)
                .setParams("discussVo", ason.toString())
                .executeData("/project/addComment", object : OnOkGo<Ason>() {
                    override fun onSuccess(t: Ason) {
                        // The created comment is put at index 0 to match the newest-first order
                        // that initData requests, instead of reloading the list.
                        datas.add(0, Ason.deserialize(t, IssueComment::class.java))
                        // After an insert the list cannot be empty, so this branch always hides
                        // the empty-state text.
                        if (datas.size == 0) {
                            requireView().findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                        } else {
                            requireView().findViewById<TextView>(R.id.empty).visibility = View.GONE
                        }
                        adapter.notifyDataSetChanged()
                    }

                    override fun onError(msg: String) {
                        XToast.normal(msg)
                    }
                })
    }
}
