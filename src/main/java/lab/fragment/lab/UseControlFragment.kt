/*
 * Builds a summary screen: one request to "getdata/PI100_2" fills eight count views with integers
 * from the response. Four of those counts also act as links that switch to other fragments through
 * toggleTo. The links work even before data arrives, because they are wired in initView,
 * independent of the request.
 */
package lab.fragment.lab

import android.os.Bundle
import android.view.View
import android.widget.TextView
import base.base.BaseFragment
import base.http.HttpHelper
import base.http.OnOkGo
import com.afollestad.ason.Ason
import com.base.utils.XUtils
import lab.R

class UseControlFragment : BaseFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_lab_use_control)
    }

    override fun initView() {
        view!!.findViewById<View>(R.id.title_back).setOnClickListener { v: View? -> backTo() }
        (view!!.findViewById<View>(R.id.title_text) as TextView).text = "使用情况查询"
        (view!!.findViewById<View>(R.id.room_use) as TextView).setOnClickListener { v: View? -> toggleTo(UseControlPianoPlay::class.java) }
        (view!!.findViewById<View>(R.id.count_use) as TextView).setOnClickListener { v: View? -> toggleTo(UseControlPlayToday::class.java) }
        (view!!.findViewById<View>(R.id.count_order) as TextView).setOnClickListener { v: View? -> toggleTo(UseControlOrderToday::class.java) }
        (view!!.findViewById<View>(R.id.count_history) as TextView).setOnClickListener { v: View? -> toggleTo(UseControlPlayHistory::class.java) }
    }

    override fun initData() {
        HttpHelper.getInstance(mActivity)
                .executeData("getdata/PI100_2", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        (view!!.findViewById<View>(R.id.room_all) as TextView).text = XUtils.convertToStr(result.getInt("allRoom"))
                        (view!!.findViewById<View>(R.id.room_use) as TextView).text = XUtils.convertToStr(result.getInt("usingRoom"))
                        (view!!.findViewById<View>(R.id.room_free) as TextView).text = XUtils.convertToStr(result.getInt("freeRoom"))
                        (view!!.findViewById<View>(R.id.room_order) as TextView).text = XUtils.convertToStr(result.getInt("reservRoom"))
                        (view!!.findViewById<View>(R.id.room_other) as TextView).text = XUtils.convertToStr(result.getInt("other"))
                        (view!!.findViewById<View>(R.id.count_use) as TextView).text = XUtils.convertToStr(result.getInt("todayUseCount"))
                        (view!!.findViewById<View>(R.id.count_order) as TextView).text = XUtils.convertToStr(result.getInt("todayReserveCount"))
                        (view!!.findViewById<View>(R.id.count_history) as TextView).text = XUtils.convertToStr(result.getInt("oldUseCount"))
                    }

                    // Errors are ignored, so on failure the count views keep the text they had
                    // from the layout.
                    override fun onError(error: String) {}
                })
    }
}
