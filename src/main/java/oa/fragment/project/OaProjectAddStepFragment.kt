/*
 * Collects a new project phase (name, one manager, start and end times) and posts it to the
 * server. The project id and name come from a sticky ProjectBean event, delivered once the
 * fragment registers with EventBus in onStart. The manager comes from a person list that the
 * picker fragment posts back. submit checks each field in turn and stops at the first empty one
 * with a toast. It then sends every value, plus the current tenant member, as one JSON string and
 * returns to the previous screen on success.
 */
package oa.fragment.project

import android.os.Bundle
import android.view.View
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
import java.util.Date

import oa.R
import oa.fragment.follow.OaFollowSubmitUpmanFragment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jaaksi.pickerview.picker.TimePicker

class OaProjectAddStepFragment : BaseFragment() {
    /**
     * Filled by the two event handlers and read by submit; phaseManageId stays 0 until a manager
     * arrives, and submit treats 0 as not chosen.
     */
    val projectPhaseBean = ProjectPhaseBean()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_project_add_step)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                backTo()
            }
        })

        val title = requireView().findViewById<TextView>(R.id.title_text)
        title.setText("增加阶段")

        requireView().findViewById<TextView>(R.id.select_person).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                // only one person may be picked as phase manager
                mActivity.put("select_limit", 1)
                // The chosen person does not come back here; it arrives later through the
                // ArrayList<Param?> subscriber below.
                toggleTo(OaFollowSubmitUpmanFragment::class.java)
            }
        })

        requireView().findViewById<TextView>(R.id.select_date_start).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                // The label text is the only record of the chosen date: submit reads it back, so
                // an empty label means no date was picked.
                SelectTimeHelper.timePicker(context, 31, object : TimePicker.OnTimeSelectListener {
                    override fun onTimeSelect(picker: TimePicker, date: Date) {
                        val select = requireView().findViewById<TextView>(R.id.select_date_start)
                        select.setText(XDateUtils.dateToString(date, "yyyy-MM-dd HH:mm:ss"))
                    }
                })
            }
        })

        requireView().findViewById<TextView>(R.id.select_date_end).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                SelectTimeHelper.timePicker(context, 31, object : TimePicker.OnTimeSelectListener {
                    override fun onTimeSelect(picker: TimePicker, date: Date) {
                        val select = requireView().findViewById<TextView>(R.id.select_date_end)
                        select.setText(XDateUtils.dateToString(date, "yyyy-MM-dd HH:mm:ss"))
                    }
                })
            }
        })

        requireView().findViewById<Button>(R.id.phase__next).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                submit()
            }
        })
    }

    private fun submit() {
        val phaseName = requireView().findViewById<EditText>(R.id.phase_name)
        // Checks run in form order, so only the first missing field gets a toast and nothing is
        // sent.
        if (phaseName.getText().toString() == "") {
            XToast.normal("请填写阶段名称")
            return
        }

        if (projectPhaseBean.phaseManageId == 0) {
            XToast.normal("请选择阶段负责人")
            return
        }

        val startTime = requireView().findViewById<TextView>(R.id.select_date_start)
        if (startTime.getText().toString() == "") {
            XToast.normal("请选择阶段开始时间")
            return
        }
        val endTime = requireView().findViewById<TextView>(R.id.select_date_end)
        if (endTime.getText().toString() == "") {
            XToast.normal("请选择阶段结束时间")
            return
        }

        // projId and projName are whatever the sticky ProjectBean set, or the bean's defaults if
        // that event never arrived.
        val phaseVo = Ason().put("phaseName", phaseName.getText().toString())
            .put("phaseManageId", projectPhaseBean.phaseManageId)
            .put("phaseManageName", projectPhaseBean.phaseManageName)
            .put("projId", projectPhaseBean.projId).put("projName", projectPhaseBean.projName)
            .put("startTime", startTime.getText().toString())
            .put("endTime", endTime.getText().toString())
            .put("addPersonName", User.get().tenant.memberName)
            .put("addPersonId", User.get().tenant.memberId)
            .put("tenantId", User.get().tenant.tenantId)
        // The whole phase goes as one JSON string under the single key phaseVo, not as separate
        // parameters.
        Https.getInstance(mActivity).setParams("phaseVo", phaseVo.toString())
            .executeData("/project/addPhase", object : OnOkGo<String>() {
                // The server's reply text is shown as is before closing; on error the screen stays
                // open with its input intact.
                override fun onSuccess(result: String) {
                    XToast.normal(result)
                    backTo()
                }

                override fun onError(error: String) {
                    XToast.normal(error)
                }
            })
    }

    override fun initData() {
    }

    override fun onFinish() {
        super.onFinish()
        // Registration lasts from onStart until onFinish, so events can still reach this fragment
        // while it is stopped but not yet finished.
        EventBus.getDefault().unregister(this)
    }

    override fun onStart() {
        super.onStart()
        // onStart can run more than once while the fragment is still registered, and EventBus
        // throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribe(upMan: ArrayList<Param?>) {
        // Lists of any other size are ignored and the earlier manager is kept; for example, an
        // empty list or two people changes nothing.
        if (upMan.size != 1) {
            return
        }
        requireView().findViewById<TextView>(R.id.select_person).setText(upMan.get(0)!!.paramname)
        projectPhaseBean.phaseManageName = upMan.get(0)!!.paramname
        // submit later compares this converted id with 0 to decide whether a manager was picked.
        projectPhaseBean.phaseManageId = XUtils.convertToInt(upMan.get(0)!!.id)
    }

    /**
     * Sticky, so a ProjectBean posted before this fragment registered is still delivered when
     * onStart registers it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onSubscribe(value: ProjectBean) {
        projectPhaseBean.projId = value.id
        projectPhaseBean.projName = value.projName
    }
}
