/*
 * Shows the advice entries attached to one follow-up record and lets the entry's charger answer
 * them. The record arrives as a sticky EventBus event once onStart has registered the fragment;
 * the handler stores it and calls initData. initData posts the record's followSn to
 * /crm/listFollowlist, newest first, and replaces the adapter's list. A successful reply posts to
 * /crm/raiseAdvice and reloads through initData without the loading dialog.
 */
package oa.fragment.follow

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import base.base.BaseFragment
import base.bean.main.User
import base.http.Https
import base.http.OnOkGo
import base.views.ImageScanActivity

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.utils.XAct
import com.base.utils.XDateUtils
import com.base.utils.XSPUtils
import com.base.utils.XUtils
import com.base.views.XToast
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.XPopup

import oa.R
import oa.bean.Follow
import oa.bean.FollowAdvice

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray

class OaFollowAdviceFragment : BaseFragment() {
    var follow : Follow ?= null
    val datas = java.util.ArrayList<FollowAdvice>()
    /**
     * Binds each FollowAdvice row. The reply link and image strip are rebuilt on every bind
     * because holders are recycled.
     */
    val adapter : BaseQuickAdapter<FollowAdvice, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<FollowAdvice, BaseViewHolder>(R.layout.layout_oa_follow_advice,datas){
            override fun convert(helper: BaseViewHolder, item: FollowAdvice) {
                helper.setText(R.id.follow_advice_content,"${item.personName}：${item.description}")
                helper.setText(R.id.follow_advice_desc,item.chargerAdivce)
                helper.setText(R.id.follow_advice_date,XDateUtils.getDateToString(item.addTime,"yyyy-MM-dd HH:mm:ss"))
                helper.setText(R.id.follow_advice_location,item.locationDesc)

                val user = User.get()
                // Shows the reply link only when the logged-in member's id equals the entry's
                // chargeId as a string. INVISIBLE, not GONE, keeps the row layout the same for
                // everyone.
                if(user.tenant.memberId == XUtils.convertToStr(item.chargeId)){
                    helper.getView<TextView>(R.id.follow_advice_reply).visibility = View.VISIBLE
                }else{
                    helper.getView<TextView>(R.id.follow_advice_reply).visibility = View.INVISIBLE
                }
                helper.getView<TextView>(R.id.follow_advice_reply).setOnClickListener {
                    XPopup.Builder(mContext)
                            .asInputConfirm("回复",""
                                    ,""){ text ->
                                if(TextUtils.isEmpty(text)){
                                    XToast.normal("建议不能为空")
                                }else{
                                    reply(item,text)
                                }
                            }
                            .show()
                }
                val imageLayout = helper.getView<LinearLayout>(R.id.imageLayout)
                // Without clearing, a recycled holder would keep the previous row's thumbnails and
                // add new ones after them.
                imageLayout.removeAllViews()

                // One 40dp square params object is shared by every thumbnail in the row.
                val params = LinearLayout.LayoutParams(XUtils.value2dp(40),XUtils.value2dp(40))

                item.urls.forEachIndexed{ position,s ->
                    val image = ImageView(mContext)
                    imageLayout.addView(image)
                    image.layoutParams = params
                    image.scaleType = ImageView.ScaleType.CENTER
                    XUtils.setMargins(image,0,0,XUtils.value2dp(10),0)

                    Glide.with(mContext)
                            .load(s)
                            .into(image)

                    image.setOnClickListener {
                        // Start the preview at the tapped image, skipping "0" placeholders
                        val list = ArrayList<String>()
                        val list1 = ArrayList<String>()
                        // Rotates the list so the tapped image comes first and earlier ones wrap
                        // to the end. For example, urls [a, "0", b, c] with position 2 gives list
                        // [b, c] and list1 [a], so the result is [b, c, a].
                        item.urls.forEachIndexed{ index, url ->
                            if(url != "0"){
                                if(index < position){
                                    list1.add(url)
                                }else{
                                    list.add(url)
                                }
                            }
                        }
                        list.addAll(list1)
                        // The ordered list is handed over under the key "images" before
                        // ImageScanActivity opens.
                        XSPUtils.put("images",list)
                        XAct.turnTo(ImageScanActivity::class.java)
                    }
                }
            }
        }
    }
    /**
     * Passed to setDefaultDialog on each load. It starts true for the first load, and reply()
     * clears it so later reloads run without the dialog.
     */
    var showDialog = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_follow_advice)
    }

    override fun initView() {
        findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        findViewById<TextView>(R.id.title_text).text = "跟进事件建议"

        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mActivity)
    }

    override fun initData() {
        // Nothing is requested until the sticky Follow event has set follow.
        if(follow == null) return
        val ason = com.afollestad.ason.Ason()
            .put("followSn",follow?.followSn)
        // The sort argument is a JSON array holding one object that sorts on add_time in
        // descending order.
        val array = AsonArray<Any>()
        array.add(
                *arrayOf(
                        com.afollestad.ason.Ason()
                                .put("sortField","add_time")
                                .put("sortOrder","desc")
                )
        )
        Https.getInstance(mActivity)
                .setDefaultDialog(showDialog)
                .setParams("clientfollowListVo",ason.toString())
                .setParams("sort",array.toString())
                .executeData("/crm/listFollowlist",object : OnOkGo<JSONArray>(){
                    override fun onSuccess(result: JSONArray) {
                        // Clearing before adding makes each load replace the list instead of
                        // appending, which matters because initData runs again after every reply.
                        datas.clear()
                        datas.addAll(Ason.deserializeList(AsonArray<Any>(result.toString()),
                                FollowAdvice::class.java))
                        findViewById<TextView>(R.id.empty).text = "暂无建议"
                        // The empty-state text is shown only when the server returns zero entries.
                        findViewById<TextView>(R.id.empty).visibility = if(datas.size == 0) View.VISIBLE else View.GONE
                        adapter.notifyDataSetChanged()
                    }

                    override fun onError(error: String) {
                        XToast.normal(error)
                    }
                })
    }

    /**
     * Sends the entry id with the reply text. On success it toasts the server's message and
     * reloads the whole list to show the saved reply.
     */
    fun reply(item:FollowAdvice,value:String){
        val ason = com.afollestad.ason.Ason()
            .put("id",item.id)
            .put("chargerAdivce",value)
        Https.getInstance(mActivity)
                .setParams("clientfollowListVo",ason.toString())
                .executeData("/crm/raiseAdvice",object : OnOkGo<String>(){
                    override fun onSuccess(result: String) {
                        XToast.normal(result)
                        showDialog = false
                        initData()
                    }

                    override fun onError(error: String) {
                        XToast.normal(error)
                    }
                })
    }

    override fun onFinish() {
        super.onFinish()
        // Balances the registration made in onStart so the fragment stops receiving Follow events
        // once it finishes.
        EventBus.getDefault().unregister(this)
    }

    override fun onStart() {
        super.onStart()
        // The guard prevents registering twice when onStart runs again for the same instance.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
    }
    /**
     * Sticky delivery hands over the last posted Follow even if it was posted before registration.
     * MAIN mode keeps initData and its view access on the UI thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onReceice(item : Follow){
        follow = item
        initData()
    }
}
