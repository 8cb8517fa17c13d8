/*
 * Shows one training record, which arrives as a sticky EventBus Train event rather than as a
 * fragment argument. The fragment registers in onStart and unregisters in onFinish. onReceive
 * fills the title, teacher, content, department, time and sign-in views.
 */
package oa.fragment.user

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment

import com.base.utils.XDateUtils

import oa.R
import oa.bean.Train

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OaUserTrainDetailFragment : BaseFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_user_train_detail)
    }

    override fun initView() {
        view!!.findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        view!!.findViewById<TextView>(R.id.title_text).text = "培训详情"
    }

    override fun initData() {}
    override fun onFinish() {
        super.onFinish()
        EventBus.getDefault().unregister(this)
    }

    override fun onStart() {
        super.onStart()
        // The isRegistered check keeps a repeated onStart from registering the same subscriber
        // twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Because the subscription is sticky, a Train posted before this fragment registered is still
     * delivered on registration. MAIN keeps the view updates on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onReceive(item: Train) {
        view!!.findViewById<TextView>(R.id.train_title).text = item.trainTitle
        view!!.findViewById<TextView>(R.id.train_teacher).text = item.trainMaster
        view!!.findViewById<TextView>(R.id.train_content).text = item.trainContent
        view!!.findViewById<TextView>(R.id.train_student).text = item.trainDeptName
        view!!.findViewById<TextView>(R.id.train_date).text = XDateUtils.getDateToString(item.trainTime, "yyyy-MM-dd HH:mm:ss")
        // isAttend chooses between the label for sign-in required and the label for no sign-in
        // needed.
        view!!.findViewById<TextView>(R.id.train_attend).text = (if (item.isAttend) "需要签到" else "无需签到")
    }
}
