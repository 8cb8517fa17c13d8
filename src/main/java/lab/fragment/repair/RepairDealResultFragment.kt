/*
 * Shows one repair record taken from the host activity and lets the user send a result for it to
 * the server. initData reads the record and fills the title, content, image, room and reporter
 * views, while initView wires the back button, a character counter and a submit button that opens
 * a dialog with an explanation field. The dialog's two result buttons call confirm or refuse,
 * which post the same fields to the same endpoint and differ only in the status value, 4 or 5. On
 * success the server's reply is toasted and the fragment goes back after 500 ms. Both requests
 * read the shared repair field with !!, so they depend on initData having set it.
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

class RepairDealResultFragment : BaseFragment() {

    /**
     * Set only in initData, and stays null when the activity has nothing stored under
     * "repairItem".
     */
    private var repair: Repair? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_lab_repair_reviews_detail)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                backTo()
            }
        })
        requireView().findViewById<TextView>(R.id.title_text).setText("维护反馈")
        requireView().findViewById<TextView>(R.id.repair_request_content).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // Only displays the count and does not limit input; for example, 37 characters gives
            // "37/200".
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                requireView().findViewById<TextView>(R.id.repair_request_limit).setText(s.length.toString() + "/200")
            }

        })
        requireView().findViewById<Button>(R.id.repair_request_submit).setText("维护反馈")
        requireView().findViewById<Button>(R.id.repair_request_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Builds the dialog content from its layout each time submit is pressed, so the
                // explanation field starts empty on every opening.
                with(XViewHelper(mActivity, R.layout.layout_dialog_reviews)) {
                    setText(R.id.title, "维护反馈")
                    setText(R.id.confirm, "维护成功")
                    setText(R.id.refuse, "维护失败")
                    val desc = getView(R.id.desc) as EditText
                    desc.setHint("维护说明")
                    setOnClickListener(R.id.cancel, object : View.OnClickListener {
                        override fun onClick(v: View) {
                            XDialog.dismiss()
                        }
                    })
                    setOnClickListener(R.id.confirm, object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // The check is an exact comparison with the empty string, so text made
                            // only of spaces is accepted; on empty text the dialog stays open.
                            if (desc.text.toString() == "") {
                                XToast.normal("请输入维护说明")
                            } else {
                                // Closes the dialog before the request starts, so it is gone by
                                // the time the result arrives.
                                XDialog.dismiss()
                                confirm(desc.text.toString())
                            }
                        }
                    })
                    setOnClickListener(R.id.refuse, object : View.OnClickListener {
                        override fun onClick(v: View) {
                            if (desc.text.toString() == "") {
                                XToast.normal("请输入维护说明")
                            } else {
                                XDialog.dismiss()
                                refuse(desc.text.toString())
                            }
                        }
                    })
                    // Cancel, confirm and refuse all close the dialog through the static
                    // XDialog.dismiss, not through this builder.
                    XDialog.getInstance(mActivity).setCustomView(convertView).setWidth(0.7f).show()
                }
            }
        })
    }

    /**
     * Sends the record id, the explanation as "solutions" and status 4 as a JSON string in the
     * "pnRepair" parameter.
     */
    fun confirm(desc: String) {
        HttpHelper.getInstance(mActivity)
            .setParams("pnRepair", XAsonUtils.getAson().put("pnRepairId", repair!!.pnRepairId).put("solutions", desc).put("status", 4).toString())
            .executeOpt("optdata/P3021_4", object : OnOkGo<String>() {
                override fun onSuccess(result: String) {
                    XToast.normal(result)
                    // Leaves the screen 500 ms after showing the reply instead of at once.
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

    /**
     * Same request as confirm, except that status is 5.
     */
    fun refuse(desc: String) {
        HttpHelper.getInstance(mActivity)
            .setParams("pnRepair", XAsonUtils.getAson().put("pnRepairId", repair!!.pnRepairId).put("solutions", desc).put("status", 5).toString())
            .executeOpt("optdata/P3021_4", object : OnOkGo<String>() {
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
        // Uses null as the default, so a missing record ends the method after the toast and leaves
        // every view unfilled.
        repair = mActivity.get("repairItem", null)
        if (repair == null) {
            XToast.normal("系统出错")
            return
        }
        requireView().findViewById<TextView>(R.id.repair_request_title).setText(repair!!.reason)
        requireView().findViewById<TextView>(R.id.repair_request_content).setText(repair!!.memo)
        // The URL is the tenant's sysUri joined directly to imgurl, with no separator added; the
        // placeholder shows until the image loads.
        Glide.with(this).load(User.get().tenant.sysUri+repair!!.imgurl).placeholder(R.drawable.icon_pic_no_data)
            .into(requireView().findViewById<ImageView>(R.id.repair_request_image))
        requireView().findViewById<TextView>(R.id.repair_request_room).setText(repair!!.roomname)
        requireView().findViewById<TextView>(R.id.repair_request_reporter).setText(repair!!.linkman)
    }
}
