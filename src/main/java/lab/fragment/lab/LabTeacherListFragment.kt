/*
 * Lets the user search users by work number or name and pick one or more of them from a paged
 * list, while a row of chips shows the current picks. The picks start from the hosting activity's
 * "selectUser" value and change when a list row is tapped or a chip's close icon is pressed.
 * Confirm posts the whole selection on EventBus and goes back. Each change to the picks refreshes
 * both the list and the chip row, because the list's check icons and the chips both come from
 * selectUser.
 */
package lab.fragment.lab

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import base.base.BaseFragment
import base.bean.user.User
import base.http.Https
import base.http.OnOkGo
import base.utils.PageRefreshLayout

import com.afollestad.ason.Ason
import com.base.utils.XAsonUtils
import com.base.utils.XViewHelper
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import lab.R

import org.greenrobot.eventbus.EventBus

class LabTeacherListFragment : BaseFragment(){

    /**
     * Rows shown by the adapter; a response for page 1 replaces them, any later page appends to
     * them.
     */
    val datas = ArrayList<User>()

    /**
     * Picked users; they are matched by membercode, not object equality, so a user from a new
     * search matches one seeded from the activity.
     */
    private var selectUser = ArrayList<User>()

    private val adapter by lazy {
        object : BaseQuickAdapter<User, BaseViewHolder>(R.layout.item_teacher_list, datas) {
            override fun convert(holder: BaseViewHolder, t: User) {
                // The check icon is worked out again on every bind, so the adapter must be
                // refreshed after each change to the picks.
                if (hasSelect(t)){
                    holder.getView<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_generic_check)
                }else{
                    holder.getView<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_generic_uncheck)
                }
                holder.setText(R.id.member_name,t.membername)
                holder.setText(R.id.member_sex,"性别："+t.sex)
                holder.setText(R.id.member_code,"工号："+t.membercode)
            }
        }
    }

    /**
     * 透传一个标志给请求
     */
    private var showDialog = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_teacher_list)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }

        requireView().findViewById<TextView>(R.id.title_text).apply {
            text = "选择指导老师"
        }

        // 下拉刷新
        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).init(adapter, LinearLayoutManager(context), object : PageRefreshLayout.Opt{
            // Called by the refresh layout for pull-down and paging; it turns off the request
            // dialog first.
            override fun loadData() {
                showDialog = false
                initData()
            }
        })
        // Before any search the empty view shows a prompt to type a work number or name; the first
        // successful response replaces it.
        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).textEmpty.visibility = View.VISIBLE
        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).textEmpty.setText("请输入工号或姓名进行搜索")

        adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                // Tapping a row toggles it: a picked user is removed by membercode, any other is
                // appended.
                if (hasSelect(datas[i])){
                    deleteUser(datas[i])
                } else {
                    selectUser.add(datas[i])
                }
                adapter.notifyDataSetChanged()
                notifySelectsViews()
            }

        }

        requireView().findViewById<Button>(R.id.room_btn_order).setOnClickListener {
            // A new search starts again from page 1, so onSuccess clears the old rows instead of
            // adding to them.
            requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex = 1
            initData()
        }
        requireView().findViewById<Button>(R.id.btn_confirm).setOnClickListener { 
            // Posts the selection list itself, so subscribers receive every picked user in one
            // event.
            EventBus.getDefault().post(selectUser)
            backTo()
        }

        // Adds the activity's saved picks to the selection, using an empty list when nothing was
        // saved.
        selectUser.addAll(mActivity.get("selectUser", arrayListOf<User>()))
        adapter.notifyDataSetChanged()
        notifySelectsViews()
    }

    internal fun hasSelect(item: User) : Boolean {
        for (i in selectUser){
            // Linear scan; it returns on the first membercode match.
            if (item.membercode == i.membercode){
                return true
            }
        }
        return false
    }

    private fun deleteUser(item: User) {
        selectUser.run {
            val it = iterator()
            // The iterator allows removal while looping, and every entry with a matching
            // membercode is removed, not only the first.
            while (it.hasNext()){
                val i = it.next()
                if (i.membercode == item.membercode){
                    it.remove()
                }
            }
        }
    }

    private fun notifySelectsViews(){
        // The chip row is rebuilt from scratch, one chip per picked user in selection order.
        requireView().findViewById<LinearLayout>(R.id.teacher_select_list).removeAllViews()
        selectUser.forEach {user->
            val helper = XViewHelper(context, R.layout.item_teacher_select_list)
            helper.setText(R.id.member_name, user.membername)
            helper.getView<ImageView>(R.id.close).setOnClickListener {
                // Closing a chip removes that user and refreshes both the chips and the list check
                // icons.
                deleteUser(user)
                notifySelectsViews()
                adapter.notifyDataSetChanged()
            }
            requireView().findViewById<LinearLayout>(R.id.teacher_select_list).addView(helper.convertView)
        }
    }

    override fun initData() {
        // Blank search text sends no request.
        if (requireView().findViewById<EditText>(R.id.search_text).text.toString()==""){
            return
        }
        val queryParam = Ason().apply {
            put("fuzzy",requireView().findViewById<EditText>(R.id.search_text).text.toString())
        }
        // Requests rows sorted by MemberCode ascending, paged by the layout's pageIndex and
        // pageSize, filtered by the fuzzy search text.
        Https.getInstance(mActivity).setDefaultDialog(showDialog)
            .setParams("sort",XAsonUtils.getArray().add(XAsonUtils.getAson().put("sortField","MemberCode").put("sortOrder","asc").toAson()).toString())
            .setParams("paging",XAsonUtils.getAson().put("enable",true).put("pageIndex",requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex).put("pageSize",requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageSize).toString())
            .setParams("queryParam",queryParam.toString())
            .executeData("/zxs/getlist/10006",object : OnOkGo<Ason>(){
                override fun onSuccess(result: Ason) {
                    // Example: a search on page 1 replaces the rows; loading page 2 then appends
                    // its rows after them.
                    if (requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex == 1){
                        datas.clear()
                    }
                    datas.addAll(Ason.deserializeList(result.getJsonArray("rows"), User::class.java))
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).textEmpty.setText("暂无数据")
                    // Hands the server's total, or 0 when it is missing, to the layout.
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).success(result.getInt("total",0))
                }

                override fun onError(error: String) {
                    // Marks the load as failed and shows the error text in a toast.
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).fail()
                    XToast.normal(error)
                }
            })
    }
}
