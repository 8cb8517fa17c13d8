/*
 * Collects and submits a new project. Clicks on the parent and manager fields navigate to other
 * fragments, whose results come back as EventBus events and are written into projectBean. The
 * dates are picked in place and read back from the TextViews. submit validates the fields, posts
 * them to /project/addProject and, on success, hands the server's bean to OaProjectAddStepFragment
 * as a sticky event.
 */
package oa.fragment.project

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment
import base.bean.main.User
import base.bean.user.Param
import base.http.Https
import base.http.OnOkGo
import base.picker.SelectTimeHelper

import com.afollestad.ason.Ason
import com.base.utils.XDateUtils
import com.base.utils.XUtils
import com.base.views.XToast

import java.util.ArrayList

import oa.R
import oa.fragment.follow.OaFollowSubmitUpmanFragment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OaProjectAddMainFragment : BaseFragment() {

    /**
     * Accumulates the parent and manager choices between events; on success it is replaced by the
     * bean the server returns.
     */
    var projectBean = ProjectBean()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_project_add_main)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
        requireView().findViewById<TextView>(R.id.title_text).text = "添加项目"
        requireView().findViewById<TextView>(R.id.select_parent).setOnClickListener {
            toggleTo(OaProjectAddParentFragment::class.java)
        }
        requireView().findViewById<TextView>(R.id.select_person).setOnClickListener {
            // The picker is limited to one person, matching the size-1 check in
            // onSubscribe(ArrayList).
            mActivity.put("select_limit", 1)
            toggleTo(OaFollowSubmitUpmanFragment::class.java)
        }
        requireView().findViewById<TextView>(R.id.select_date_start).setOnClickListener {
            // The chosen date is stored only as the TextView text, in yyyy-MM-dd HH:mm:ss, which
            // submit later sends verbatim.
            SelectTimeHelper.timePicker(context, 31) { _, date ->
                requireView().findViewById<TextView>(R.id.select_date_start).text = XDateUtils.dateToString(date, "yyyy-MM-dd HH:mm:ss")
            }
        }
        requireView().findViewById<TextView>(R.id.select_date_end).setOnClickListener {
            SelectTimeHelper.timePicker(context, 31) { _, date ->
                requireView().findViewById<TextView>(R.id.select_date_end).text = XDateUtils.dateToString(date, "yyyy-MM-dd HH:mm:ss")
            }
        }
        requireView().findViewById<Button>(R.id.proj_next).setOnClickListener {
            submit()
        }
    }

    /**
     * Checks run in field order and stop at the first empty one with a toast; projManageId 0
     * counts as no manager chosen.
     */
    fun submit() {
        if (requireView().findViewById<EditText>(R.id.proj_name).text.toString() == "") {
            XToast.normal("请输入项目名称")
            return
        }
        if (projectBean.projManageId == 0) {
            XToast.normal("请选择负责人")
            return
        }
        if (requireView().findViewById<EditText>(R.id.proj_content).text.toString() == "") {
            XToast.normal("请输入项目内容")
            return
        }
        if (requireView().findViewById<TextView>(R.id.select_date_start).text.toString() == "") {
            XToast.normal("请选择项目起始时间")
            return
        }
        if (requireView().findViewById<TextView>(R.id.select_date_end).text.toString() == "") {
            XToast.normal("请选择项目结束时间")
            return
        }
        val ason = Ason().apply {
            put("projName", requireView().findViewById<EditText>(R.id.proj_name).text.toString())
            put("projManageId", projectBean.projManageId)
            put("projManageName", projectBean.projManageName)
            // A parentId of 0 means no parent was picked, so -1 is sent and parentName is omitted.
            if (projectBean.parentId == 0) {
                put("parentId", -1)
            } else {
                put("parentId", projectBean.parentId)
                put("parentName", projectBean.parentName)
            }
            put("startTime", requireView().findViewById<TextView>(R.id.select_date_start).text.toString())
            put("endTime", requireView().findViewById<TextView>(R.id.select_date_end).text.toString())
            // Tenant and creator details come from the current User's tenant, not from the form.
            put("tenantId", User.get().tenant.tenantId)
            put("addPersonId", User.get().tenant.memberId)
            put("addPersonName", User.get().tenant.memberName)
        }
        Https.getInstance(mActivity).setParams("projectVo", ason.toString()).executeData("/project/addProject", object : OnOkGo<Ason>() {
            override fun onSuccess(result: Ason) {
                XToast.normal("添加成功")
                projectBean = Ason.deserialize(result, ProjectBean::class.java)
                // Unregistering before posting keeps this fragment's own ProjectBean subscriber
                // from receiving the new bean and overwriting parentId with the project's own id.
                // The sticky post lets OaProjectAddStepFragment receive it after it registers.
                EventBus.getDefault().unregister(this@OaProjectAddMainFragment)
                EventBus.getDefault().postSticky(projectBean)
                toggleToWithFinish(OaProjectAddStepFragment::class.java)
            }

            override fun onError(error: String) {
                XToast.normal(error)
            }
        })
    }

    override fun onFinish() {
        super.onFinish()
        // Covers leaving without a successful submit, since the success path unregisters on its
        // own.
        EventBus.getDefault().unregister(this)
    }

    override fun onStart() {
        super.onStart()
        // onStart runs again on each return from the picker fragments, and EventBus rejects
        // registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribe(value: ProjectBean) {
        // The picked project's id becomes this project's parent; its name is kept for display and
        // for parentName in submit.
        projectBean.parentId = value.id
        projectBean.parentName = value.projName
        requireView().findViewById<TextView>(R.id.select_parent).text = value.projName
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribe(upMan: ArrayList<Param>) {
        // Any list other than exactly one person is ignored, leaving the previous manager in
        // place.
        if (upMan.size != 1) {
            return
        }
        requireView().findViewById<TextView>(R.id.select_person).text = upMan[0].paramname
        projectBean.projManageName = upMan[0].paramname
        projectBean.projManageId = XUtils.convertToInt(upMan[0].id)
    }

    override fun initData() {

    }

}
