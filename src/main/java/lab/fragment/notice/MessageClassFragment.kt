/*
 * Lets the user pick classes from a server list and hands the choice back through the host
 * activity under "selectClass". initView copies the stored selection into tempClass, a working
 * list that the checkboxes edit. Confirm writes tempClass back under the same key and returns;
 * going back any other way leaves the stored selection unchanged. initData fetches every class
 * sorted by Class_Id descending, then setData builds one checkbox row per class. Row i in the
 * layout stays paired with allClass[i], and the select-all handler depends on that pairing.
 */
package lab.fragment.notice

import android.os.Bundle
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment
import base.bean.user.Param
import base.http.HttpHelper
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.utils.XAsonUtils
import com.base.utils.XUtils
import com.base.utils.XViewHelper
import com.ruffian.library.widget.RTextView

import java.util.ArrayList

import lab.R

class MessageClassFragment : BaseFragment() {

    /**
     * Working selection of class ids, edited by row and select-all clicks until confirm.
     */
    private var tempClass : MutableList<String>?=null
    /**
     * Committed selection as read from, and written back to, the activity.
     */
    private var selectClass : List<String>?=null
    /**
     * Full class list from the server; it stays empty until the request succeeds.
     */
    private var allClass: List<Param>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_lab_message_class)
    }

    override fun initView() {
        getView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        getView().findViewById<TextView>(R.id.title_text).text = "选择班级"

        selectClass = mActivity.get("selectClass", ArrayList())
        tempClass = ArrayList()
        // A copy is taken so that edits do not touch the stored list before confirm.
        tempClass!!.addAll(selectClass!!)

        getView().findViewById<RTextView>(R.id.confirm).setOnClickListener {
            selectClass = tempClass
            mActivity.put("selectClass", selectClass)
            backTo()
        }

        // Select-all clears tempClass and sets every row's checkbox to match. If it is checked,
        // every class id is added back; for example, three classes give three ids. Row index i
        // maps to allClass[i] because setData adds rows in allClass order.
        getView().findViewById<CheckBox>(R.id.all_check).setOnClickListener {
            val isCheck = getView().findViewById<CheckBox>(R.id.all_check).isChecked
            tempClass!!.clear()
            val layout = getView().findViewById<LinearLayout>(R.id.layout)
            val childCount = layout.childCount
            for (i in 0 until childCount) {
                val childAt = layout.getChildAt(i) as ViewGroup
                val checkBox = childAt.findViewById<CheckBox>(R.id.checkbox)
                checkBox.isChecked = getView().findViewById<CheckBox>(R.id.all_check).isChecked
                if (isCheck) {
                    tempClass!!.add(allClass!![i].id)
                }
            }
        }
    }

    private fun setData() {
        // The select-all state is judged by count alone: with 5 classes and 5 selected ids it is
        // checked.
        if (allClass!!.size == tempClass!!.size) {
            //全选了
            getView().findViewById<CheckBox>(R.id.all_check).isChecked = true
        } else {
            //没全选
            getView().findViewById<CheckBox>(R.id.all_check).isChecked = false
        }
        // Old rows are removed so that a repeated call does not duplicate them.
        getView().findViewById<LinearLayout>(R.id.layout).removeAllViews()
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, XUtils.value2dp(50))
        for (item in allClass!!) {
            val helper = XViewHelper(mActivity, R.layout.layout_item_class)
            val view = helper.getConvertView()
            view.layoutParams = params
            val checkBox = helper.getView<CheckBox>(R.id.checkbox)
            // The initial check comes from selectClass; at this point tempClass holds the same
            // ids.
            if (selectClass!!.contains(item.id)) {
                checkBox.isChecked = true
            }
            checkBox.text = item.label
            // Each row click adds or removes its own id, then recomputes the select-all box by the
            // same count rule.
            checkBox.setOnClickListener {
                if (checkBox.isChecked) {
                    tempClass!!.add(item.id)
                } else {
                    tempClass!!.remove(item.id)
                }
                if (allClass!!.size == tempClass!!.size) {
                    //全选了
                    getView().findViewById<CheckBox>(R.id.all_check).isChecked = true
                } else {
                    //没全选
                    getView().findViewById<CheckBox>(R.id.all_check).isChecked = false
                }
            }
            getView().findViewById<LinearLayout>(R.id.layout).addView(helper.getConvertView())
        }
    }

    override fun initData() {
        allClass = ArrayList()
        HttpHelper.getInstance(mActivity)
                .setParams("sort", XAsonUtils.getArray().add(XAsonUtils.getAson()
                        .put("sortField", "Class_Id")
                        .put("sortOrder", "desc")
                        .toAson())
                        .toString())
                .executeList("getlist/10003_1", object : OnOkGo<AsonArray<*>>() {
                    override fun onSuccess(result: AsonArray<*>) {
                        // The class list is replaced by the response before the rows are rebuilt
                        // from it.
                        allClass = Ason.deserializeList(result, Param::class.java)
                        setData()
                    }

                    override fun onError(error: String) {

                    }

                })
    }
}
