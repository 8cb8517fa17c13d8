/*
 * Lets the user pick target classes for a message from a list fetched from the server, working on
 * a copy of a selection shared through the host activity. initView reads the stored "selectClass"
 * list and copies it into tempClass, and the row checkboxes and the select-all box edit only
 * tempClass. initData loads all classes into allClass and calls setData to build one checkbox row
 * per class. Only the confirm button writes tempClass back under "selectClass", so leaving with
 * the back button drops any changes.
 */
package piano.fragment.notice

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

import piano.R

class MessageClassFragment : BaseFragment() {
    /**
     * Selection last confirmed, read from and written to the activity store under "selectClass".
     */
    private var selectClass: MutableList<String>? = null
    /**
     * Working copy edited by the checkboxes; it becomes selectClass only on confirm.
     */
    private var tempClass: MutableList<String>? = null
    /**
     * Classes returned by the server, in the same order their rows are added to the layout.
     */
    private var allClass: MutableList<Param>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_piano_message_class)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
        requireView().findViewById<TextView>(R.id.title_text).text = "选择班级"

        selectClass = mActivity.get("selectClass",ArrayList<String>())
        tempClass = ArrayList<String>()
        // Copying instead of aliasing keeps edits out of the stored list until confirm.
        tempClass!!.addAll(selectClass!!)

        requireView().findViewById<RTextView>(R.id.confirm).setOnClickListener {
            selectClass = tempClass
            mActivity.put("selectClass",selectClass)
            backTo()
        }

        // Rebuilds tempClass from scratch: checking adds every class id and unchecking leaves it
        // empty. Row i is matched to allClass[i] because setData adds rows in allClass order.
        requireView().findViewById<CheckBox>(R.id.all_check).setOnClickListener {
            var check =  requireView().findViewById<CheckBox>(R.id.all_check).isChecked
            tempClass!!.clear()
            for (i in 0 until requireView().findViewById<LinearLayout>(R.id.layout).childCount){
                val view = requireView().findViewById<LinearLayout>(R.id.layout).getChildAt(i) as ViewGroup
                val checkbox = view.findViewById<CheckBox>(R.id.checkbox)
                checkbox.isChecked = requireView().findViewById<CheckBox>(R.id.all_check).isChecked
                if(check){
                    tempClass!!.add(allClass!![i].id)
                }
            }
        }
    }

    /**
     * Needs tempClass and selectClass, which initView sets. The select-all box is ticked when the
     * counts match, for example 3 classes with 3 selected; with 2 of 3 it is cleared.
     */
    private fun setData() {
        if(allClass!!.size == tempClass!!.size){
            requireView().findViewById<CheckBox>(R.id.all_check).isChecked = true
        }else{
            requireView().findViewById<CheckBox>(R.id.all_check).isChecked = false
        }

        // Clearing first stops rows from doubling if the data is loaded again.
        requireView().findViewById<LinearLayout>(R.id.layout).removeAllViews()
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, XUtils.value2dp(50))
        for (item in allClass!!) {
            val vh = XViewHelper(mActivity, R.layout.layout_item_class)
            vh.convertView.layoutParams = params
            var checkBox = vh.getView<CheckBox>(R.id.checkbox)
            // The starting state comes from selectClass, which tempClass still equals at this
            // point.
            if(selectClass!!.contains(item.id)){
                checkBox.isChecked = true
            }
            checkBox.text = item.label
            checkBox.setOnClickListener {
                if(checkBox.isChecked){
                    tempClass!!.add(item.id)
                }else{
                    tempClass!!.remove(item.id)
                }
                // Keeps select-all in step: ticking the last unchecked row of 3 brings tempClass
                // to 3 and ticks it, and unticking any row clears it.
                if(allClass!!.size == tempClass!!.size){
                    requireView().findViewById<CheckBox>(R.id.all_check).isChecked = true
                }else{
                    requireView().findViewById<CheckBox>(R.id.all_check).isChecked = false
                }
            }
            requireView().findViewById<LinearLayout>(R.id.layout).addView(vh.convertView)
        }
    }

    override fun initData() {
        allClass = ArrayList<Param>()
        // Asks for the class list sorted by Class_Id in descending order.
        HttpHelper.getInstance(mActivity)
            .setParams("sort",XAsonUtils.getArray().add(XAsonUtils.getAson().put("sortField","Class_Id").put("sortOrder","desc").toAson()).toString())
            .executeList("getlist/10003_1",object : OnOkGo<AsonArray<*>>(){
                override fun onSuccess(result: AsonArray<*>) {
                    allClass = Ason.deserializeList(result, Param::class.java)
                    setData()
                }

                override fun onError(error: String) {
                }

            })

    }
}
