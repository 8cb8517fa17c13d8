/*
 * Shows one repair request and lets the user accept it. initData pulls the Repair that the list
 * screen stored under "repairItem" and fills the title, content, image, room and reporter views.
 * The submit button posts that repair's id with the tenant's member name. On success it shows the
 * server's message and goes back after 500 ms. A watcher on the content view keeps a character
 * counter in "n/200" form.
 */
package piano.fragment.repair

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment
import base.bean.main.User
import base.bean.piano.Repair
import base.http.HttpHelper
import base.http.OnOkGo

import com.base.utils.XAsonUtils
import com.base.utils.XHandler
import com.base.views.XToast
import com.bumptech.glide.Glide

import piano.R

/**
 * 接收维护
 */
class RepairDealReceiveFragment : BaseFragment() {

    /**
     * Set in initData. confirm dereferences it unconditionally, so submitting assumes an item was
     * found.
     */
    private var repair: Repair? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_piano_repair_reviews_detail)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        requireView().findViewById<TextView>(R.id.title_text).text = "接收维护"

        requireView().findViewById<TextView>(R.id.repair_request_content).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The counter only displays the length, for example 35 characters gives "35/200".
                // It does not block longer text.
                requireView().findViewById<TextView>(R.id.repair_request_limit).text = "${s.length}/200"
            }
        })

        requireView().findViewById<Button>(R.id.repair_request_submit).text = "接收维护"
        requireView().findViewById<Button>(R.id.repair_request_submit).setOnClickListener { confirm() }
    }

    private fun confirm() {
        HttpHelper.getInstance(mActivity)
                .setParams("pnRepair", XAsonUtils.getAson().put("pnRepairId", repair!!.pnRepairId)
                        .put("membername", User.get().tenant.memberName).toString())
                .executeOpt("optdata/P3021_3", object : OnOkGo<String>() {
                    override fun onSuccess(result: String) {
                        XToast.normal(result)
                        // Going back is delayed by 500 ms, so the toast appears while this screen
                        // is still shown.
                        XHandler.get().putTask(500) { backTo() }
                    }

                    override fun onError(error: String) {

                    }
                })
    }

    override fun initData() {
        // If no item was stored under "repairItem", this returns null and only an error toast is
        // shown.
        repair = mActivity.get("repairItem", null)
        if (repair == null) {
            XToast.normal("系统出错")
        } else {
            requireView().findViewById<TextView>(R.id.repair_request_title).text = repair!!.reason
            requireView().findViewById<TextView>(R.id.repair_request_content).text = repair!!.memo
            // The image URL is built the same way as in the list: tenant base URI plus relative
            // imgurl.
            Glide.with(this).load(User.get().tenant.sysUri + repair!!.imgurl)
                    .placeholder(R.drawable.icon_pic_no_data)
                    .into(requireView().findViewById<ImageView>(R.id.repair_request_image))
            requireView().findViewById<TextView>(R.id.repair_request_room).text = repair!!.roomname
            requireView().findViewById<TextView>(R.id.repair_request_reporter).text = repair!!.linkman
        }
    }
}
