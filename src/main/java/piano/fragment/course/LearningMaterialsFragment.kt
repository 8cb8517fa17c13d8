/*
 * Shows a paged, filterable list of study materials and opens a detail screen that matches each
 * item's file type. initView wires up the list, the search box, pull-to-refresh, load-more and two
 * filter buttons. Each of these resets or advances pageIndex and calls initData, which posts the
 * chosen filters, a newest-first AddTime sort and paging to getlist/P1047. Results build up in
 * temp, and dealData copies the entries that match the search text into datas, which is the list
 * the adapter shows. The filter buttons fetch option lists from getlist/10014, show a selection
 * dialog and store the pick in selectTopic or selectType for the next request.
 */
package piano.fragment.course

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import base.base.BaseFragment
import base.bean.piano.ListStudyData
import base.bean.piano.SelectType
import base.http.HttpHelper
import base.http.OnOkGo
import base.utils.SelectDialogHelper

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.utils.XAsonUtils
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.base.utils.XDateUtils
import com.ruffian.library.widget.RTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import piano.R

class LearningMaterialsFragment : BaseFragment() {
    /**
     * Backing list of the adapter; it is only cleared and refilled in place, so the adapter keeps
     * seeing the same list object.
     */
    lateinit var datas:MutableList<ListStudyData>
    private lateinit var selectTopics:MutableList<SelectType>
    private lateinit var  selectTypes:MutableList<SelectType>
    /**
     * 1-based page number sent with each request; a value of 1 also tells onSuccess to drop
     * earlier pages.
     */
    private var pageIndex = 1
    private var pageSize = 20
    /**
     * Created on first access, so datas must already be assigned when initView sets it on the
     * RecyclerView.
     */
    val adapter : BaseQuickAdapter<ListStudyData,BaseViewHolder> by lazy {
        object : BaseQuickAdapter<ListStudyData, BaseViewHolder>(R.layout.layout_item_security_learn_materials, datas) {
            override fun convert(helper: BaseViewHolder, item: ListStudyData) {

                // Tapping a row stores the item on mActivity under a key, then switches to the
                // detail fragment for its fileTypeName; a type that matches no branch does
                // nothing.
                helper.getView<LinearLayout>(R.id.item_security_learn_materials_ll).setOnClickListener {
                    when {
                        item.fileTypeName == "文字" -> {
                            mActivity.put("LearnMaterialsWordFragment",item)
                            toggleTo(LearnMaterialsWordFragment::class.java)
                        }
                        item.fileTypeName =="图片" -> {
                            mActivity.put("LearnMaterialsImgFragment",item)
                            toggleTo(LearnMaterialsImgFragment::class.java)
                        }
                        item.fileTypeName =="网页" -> {
                            mActivity.put("LearnMaterialsWebFragment",item)
                            toggleTo(LearnMaterialsWebFragment::class.java)                        }
                        item.fileTypeName =="视频" -> {
                            mActivity.put("LearnMaterialsVidoFragment",item)
                            toggleTo(LearnMaterialsVidoFragment::class.java)
                        }
                        item.fileTypeName == "文档" -> {
                            // This branch stores the item under a different key than the "网页"
                            // branch but opens the same fragment class.
                            mActivity.put("LearnTasksDetailsFragmentWeb",item)
                            toggleTo(LearnMaterialsWebFragment::class.java)                        }
                    }
                }
                helper.setText(R.id.item_security_learn_materials_dataName,item.fileName)
                helper.setText(R.id.item_security_learn_materials_dataTopic,item.fileDirectoryName)
                helper.setText(R.id.item_security_learn_materials_dataTypeName,item.fileTypeName)
                // With no addtime, the date view is not set for this row.
                if (item.addtime != null){
                    helper.setText(
                        R.id.item_security_learn_materials_addTime,
                        XDateUtils.getDateToString(item.addtime,"yyyy-MM-dd"))
                }
            }
        }
    }
    /**
     * Current filter choices; they start as fresh SelectType objects and are replaced only by a
     * dialog pick.
     */
    private var selectTopic = SelectType()
    private var selectType = SelectType()
    override fun initView() {
        requireView().findViewById<TextView>(R.id.title_text).text = "资源文件"

        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
        datas = mutableListOf()
        selectTopics = mutableListOf()
        selectTypes = mutableListOf()
        // Reading adapter here triggers its lazy creation, which is why datas is assigned on the
        // line above first.
        requireView().findViewById<RecyclerView>(R.id.security_learn_materiaals_recyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.security_learn_materiaals_recyclerView).layoutManager = LinearLayoutManager(mActivity)

        //获取输入法控制类
        val manager = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //编辑框输入监听
        requireView().findViewById<EditText>(R.id.security_learn_materiaals_search).setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                //判断是否已经输入完毕（按下回车按键）
                if (event.action == KeyEvent.ACTION_DOWN) {
                    //强制关闭输入法
                    if (manager.isActive) {
                        // This line takes effect only on ACTION_DOWN, so one Enter press, which
                        // also sends an up event, reloads just once.
                        manager.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.security_learn_materiaals_search).applicationWindowToken, 0)
                    }
                    // The search text is applied on the client in dealData, so a new search
                    // restarts from page 1 and refetches.
                    pageIndex = 1
                    initData()
                }
            }
            // Returning false leaves the key event unconsumed, so the EditText still handles it.
            false
        }
        // Pull-to-refresh goes back to page 1; because initData is asynchronous, the refresh
        // indicator is closed before new rows arrive.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout_security_learn_materiaals_recyclerView).setOnRefreshListener { refreshLayout ->
            pageIndex = 1
            initData()
            adapter.notifyDataSetChanged()
            refreshLayout.finishRefresh(true)
        }
        // Load-more asks for the next page; if the request fails, onError undoes this increment.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout_security_learn_materiaals_recyclerView).setOnLoadMoreListener { refreshLayout ->
            pageIndex++
            initData()
            refreshLayout.finishLoadMore(true)
        }
        requireView().findViewById<RTextView>(R.id.security_learn_materiaals_knowledge).setOnClickListener {
            getSelectTopic()
        }
        requireView().findViewById<RTextView>(R.id.security_learn_materiaals_type).setOnClickListener {
            getSelectType()
        }

    }

    /**
     * Adds a filter id to queryParam only when the matching selection's paramname is non-empty, so
     * no filter is sent until a dialog pick has been made.
     */
    override fun initData() {
        val aason = Ason()
        if (selectType.paramname != ""){
            aason.put("fileTypeId",selectType.paramId)
        }
        if (selectTopic.paramname != ""){
            aason.put("fileDirectoryId",selectTopic.paramId)
        }
        HttpHelper.getInstance(mActivity)
            .setParams("queryParam",aason.toString())
            .setParams("sort",XAsonUtils.getArray().add(XAsonUtils.getAson().put("sortField","AddTime").put("sortOrder","desc").toAson()).toString())
            .setParams("paging",XAsonUtils.getAson().put("enable",true).put("pageIndex",pageIndex).put("pageSize",pageSize).toString())
            .executeData("getlist/P1047",object :OnOkGo<Ason>(){
                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(result: Ason) {
                    // Page 1 replaces everything fetched so far, and later pages append. For
                    // example, pages 1 and 2 of 20 rows each leave 40 rows in temp.
                    if (pageIndex == 1)temp.clear()
                    // A response with no "rows" key is read as an empty array.
                    temp.addAll(Ason.deserializeList(result.get("rows", AsonArray())!!, ListStudyData::class.java))
                    dealData()
                }

                override fun onError(s: String) {
                    // Rolls back a failed load-more so that the next attempt asks for the same
                    // page again. For example, if page 3 fails, pageIndex returns to 2 and the
                    // next load-more requests 3.
                    if (pageIndex > 1) pageIndex--
                    XToast.normal(s)
                }
            })
    }
    /**
     * Every row fetched so far, across pages and before the search filter; dealData derives datas
     * from it.
     */
    private val temp = ArrayList<ListStudyData>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_learn_materiaals_fragment)
    }
    @SuppressLint("NotifyDataSetChanged")

    private fun dealData(){
        // Rebuilds the visible list from temp using a substring match on fileName. For example,
        // the search text "C" keeps "C major" and drops "Scales", and empty text keeps all rows.
        datas.clear()
        for (i in temp){
            if (requireView().findViewById<EditText>(R.id.security_learn_materiaals_search).text.toString() != ""
                && !i.fileName.contains(requireView().findViewById<EditText>(R.id.security_learn_materiaals_search).text.toString())){
                continue
            }
            datas.add(i)
        }
        // Shows the empty-state view when nothing passes the search filter.
        if (datas.size == 0){
            requireView().findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
        }else{
            requireView().findViewById<TextView>(R.id.empty).visibility = View.GONE

        }

        adapter.notifyDataSetChanged()
    }
    private fun getSelectTopic(){//getlist/10014

        // Loads up to 1000 options with paramtype 242 on every tap, replacing the earlier list,
        // and opens the dialog only after the load succeeds.
        HttpHelper.getInstance(mActivity)
            .setParams("queryParam",XAsonUtils.getAson().put("paramtype",242).toString())
            .setParams("sort",XAsonUtils.getArray().add(XAsonUtils.getAson().put("sortField","ParamType").put("sortOrder","desc").toAson()).toString())
            .setParams("paging",XAsonUtils.getAson().put("enable",true).put("pageIndex",0).put("pageSize",1000).toString())
            .executeData("getlist/10014",object :OnOkGo<Ason>(){
                override fun onSuccess(result: Ason) {
                    selectTopics.clear()
                    // Each row is copied field by field into a new SelectType, taking only paramId
                    // and paramname.
                    for (i in result.getJsonArray("rows")){
                        val s = SelectType()
                        s.paramId= i.getInt("paramId")
                        s.paramname= i.getString("paramname")
                        selectTopics.add(s)
                    }
                    showSelectTopic()
                }

                override fun onError(s: String) {
                    XToast.normal(s)
                }
            })

    }
    @SuppressLint("SetTextI18n")
    private fun showSelectTopic(){
        // The index returned by the dialog is used to look up selectTopics, so the list must not
        // change while the dialog is open.
        SelectDialogHelper.showCustomSelect(mActivity,selectTopics,"选择知识点",object :SelectDialogHelper.ObjectBack{
            override fun onBack(objJs: String?, index: Int) {
                requireView().findViewById<RTextView>(R.id.security_learn_materiaals_knowledge).text = objJs
                selectTopic = selectTopics[index]
                // A new topic filter restarts paging, and the page-1 response then clears the
                // previously loaded rows.
                pageIndex = 1
                initData()
            }

        })
    }

    private fun getSelectType(){//getlist/10014

        // Same request as getSelectTopic but with paramtype 243; here the rows are deserialized
        // straight into SelectType objects.
        HttpHelper.getInstance(mActivity)
            .setParams("queryParam",XAsonUtils.getAson().put("paramtype",243).toString())
            .setParams("sort",XAsonUtils.getArray().add(XAsonUtils.getAson().put("sortField","ParamType").put("sortOrder","desc").toAson()).toString())
            .setParams("paging",XAsonUtils.getAson().put("enable",true).put("pageIndex",0).put("pageSize",1000).toString())
            .executeData("getlist/10014",object :OnOkGo<Ason>(){
                override fun onSuccess(result: Ason) {
                    selectTypes.clear()
                    selectTypes.addAll(Ason.deserializeList(result.getJsonArray("rows"), SelectType::class.java))

                    showSelectType()
                }

                override fun onError(s: String) {
                    XToast.normal(s)
                }
            })

    }
    @SuppressLint("SetTextI18n")
    private fun showSelectType(){
        // Shows the type options; the chosen label replaces the button text.
        SelectDialogHelper.showCustomSelect(mActivity,selectTypes,"选择类型",object :SelectDialogHelper.ObjectBack{
            override fun onBack(objJs: String?, index: Int) {
                requireView().findViewById<RTextView>(R.id.security_learn_materiaals_type).text = objJs
                // A new type filter restarts paging, so the next page-1 response replaces earlier
                // results.
                selectType = selectTypes[index]
                pageIndex = 1
                initData()
            }

        })
    }
}
