/*
 * Shows one repair request for review and sends the reviewer's decision to the server. initData
 * reads the Repair that the list screen stored in the activity under "repairItem" and fills the
 * title, content, image, room and reporter views. initView wires the back button, a live character
 * counter and a submit button that opens a dialog with a note field. The dialog's approve and
 * reject buttons both need a non-empty note, then call confirm or refuse. Those two methods post
 * the same request to "optdata/P3021_2", differing only in status (1 or 2), and on success toast
 * the reply and go back after 500 ms.
 */
package lab.fragment.repair

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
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
import com.base.utils.XViewHelper
import com.base.views.XDialog
import com.base.views.XToast
import com.bumptech.glide.Glide
import lab.R

class RepairReviewsDetailFragment : BaseFragment() {
    /**
     * Set only by initData; confirm and refuse dereference it with !!, so they need initData to
     * have found a non-null item first.
     */
    private var repair: Repair? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_lab_repair_reviews_detail)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View?) {
                    backTo()
                }
            }
        )
        requireView().findViewById<TextView>(R.id.title_text).setText("报修审核")

        requireView().findViewById<TextView>(R.id.repair_request_content).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Runs on every text change, including setText calls, so loading the memo also
                // updates the counter once the watcher is attached; e.g. a 37-character memo shows
                // "37/200".
                requireView().findViewById<TextView>(R.id.repair_request_limit).setText("${s.length}/200")
            }

        })

        var button = requireView().findViewById<Button>(R.id.repair_request_submit)
        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // A new dialog layout is inflated on each submit click, so the note field starts
                // empty every time.
                var helper: XViewHelper = XViewHelper(mActivity, R.layout.layout_dialog_reviews)
                // Looked up once and captured by both the confirm and refuse handlers below.
                var desc = helper.getView(R.id.desc) as EditText?
                helper.setOnClickListener(R.id.cancel, object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        XDialog.dismiss()
                    }

                })
                helper.setOnClickListener(R.id.confirm, object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // The note is compared untrimmed, so only a truly empty note is rejected;
                        // a note of spaces passes.
                        if (desc!!.text.toString().equals("")) {
                            XToast.normal("请输入审核说明")
                        } else {
                            // The dialog is closed before the request starts, so it is gone even
                            // while the request is still pending.
                            XDialog.dismiss()
                            confirm(desc!!.text.toString())
                        }

                    }
                })
                helper.setOnClickListener(R.id.refuse, object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        if (desc!!.text.toString().equals("")) {
                            XToast.normal("请输入审核说明")
                        } else {
                            XDialog.dismiss()
                            refuse(desc!!.text.toString())
                        }

                    }

                })
                XDialog.getInstance(mActivity)
                    .setCustomView(helper.convertView)
                    .setWidth(0.7F)
                    .show()
            }
        })
    }

    /**
     * Posts "pnRepair" as JSON holding the repair id, the note as checkmemo and status 1, e.g.
     * {"pnRepairId":…,"checkmemo":"ok","status":1}.
     */
    fun confirm(desc: String) {
        HttpHelper.getInstance(mActivity)
            .setParams(
                "pnRepair",
                XAsonUtils.getAson().put("pnRepairId", repair!!.pnRepairId).put("checkmemo", desc).put("status", 1)
                    .toString()
            )
            .executeOpt("optdata/P3021_2", object : OnOkGo<String>() {
                override fun onSuccess(result: String) {
                    XToast.normal(result)
                    // The fragment leaves 500 ms after success through an XHandler delayed task,
                    // after the reply has been toasted.
                    XHandler.get().putTask(500, object : XHandler.CallBack {
                        override fun onBack() {
                            backTo()
                        }

                    })
                }

                // On error nothing is shown and the fragment stays open.
                override fun onError(error: String) {
                }
            })
    }

    /**
     * Same request as confirm, differing only in status 2.
     */
    fun refuse(desc: String) {
        HttpHelper.getInstance(mActivity)
            .setParams(
                "pnRepair",
                XAsonUtils.getAson().put("pnRepairId", repair!!.pnRepairId).put("checkmemo", desc).put("status", 2)
                    .toString()
            )
            .executeOpt("optdata/P3021_2", object : OnOkGo<String>() {
                override fun onSuccess(result: String) {
                    XToast.normal(result)
                    XHandler.get().putTask(500, object : XHandler.CallBack {
                        override fun onBack() {
                            backTo()
                        }

                    })
                }

                override fun onError(error: String) {
                }
            })
    }

    override fun initData() {
        // On a missing item a toast is shown and the method returns, so the views stay unfilled.
        repair = mActivity.get("repairItem", null)
        if (repair == null) {
            XToast.normal("系统出错")
            return
        }
        var repairitem = repair

        requireView().findViewById<TextView>(R.id.repair_request_title).setText(repairitem?.reason)
        requireView().findViewById<TextView>(R.id.repair_request_content).setText(repairitem?.memo)

        // The image URL is the tenant's sys URI joined directly to imgurl; the placeholder shows
        // while the image loads.
        Glide.with(this)
            .load(User.get().tenant.getSysUri() + repairitem?.imgurl)
            .placeholder(R.drawable.icon_pic_no_data)
            .into(requireView().findViewById<ImageView>(R.id.repair_request_image))

        requireView().findViewById<TextView>(R.id.repair_request_room).setText(repairitem?.roomname)
        requireView().findViewById<TextView>(R.id.repair_request_reporter).setText(repairitem?.linkman)


    }

}
