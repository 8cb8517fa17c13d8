/*
 * Lists daily electricity counts for one room over a date range. The start and end fields begin at
 * today, and each opens a date picker that writes the chosen date back into the field. Confirm
 * runs getData, which reads the range through getDays and refills the list that the adapter
 * renders. Counts are random and the location strings are fixed.
 */
package card

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import card.bean.PowerCount
import com.base.utils.XDateUtils
import com.base.utils.XUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ruffian.library.widget.RTextView
import base.utils.SelectDialogHelper
import java.util.Calendar
import java.util.Random

class CardPowerOfMyFragment :CardBaseFragment(){
    /**
     * The adapter holds this same list, so the list is cleared and refilled in place rather than
     * replaced, and notifyDataSetChanged follows.
     */
    val datas = ArrayList<PowerCount>()
    private val adapter by lazy {
        object : BaseQuickAdapter<PowerCount, BaseViewHolder>(R.layout.layout_card_power_count,datas) {
            override fun convert(helper: BaseViewHolder, item: PowerCount) {
                // The title joins area, building, floor and room with single spaces, and the count
                // gets the 度 unit appended.
                helper.setText(R.id.name,(item.area + " "+item.building+" "+ item.floor +" " + item.room))
                helper.setText(R.id.balance,XUtils.convertToStr(item.count) + "度")
                helper.setText(R.id.date,item.date)
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_card_power_my)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        requireView().findViewById<TextView>(R.id.title_text).text = "个人电量统计"

        // Both fields start as today in the same pattern that getDays parses.
        requireView().findViewById<RTextView>(R.id.select_date_start).text = XDateUtils.getDateToString(System.currentTimeMillis(),"yyyy-MM-dd")
        requireView().findViewById<RTextView>(R.id.select_date_start).setOnClickListener { SelectDialogHelper.showDateSelect(mActivity,object :SelectDialogHelper.ObjectBack{
            override fun onBack(obj: String?, pos: Int) {
                requireView().findViewById<RTextView>(R.id.select_date_start).text = obj
            }
        }) }
        requireView().findViewById<RTextView>(R.id.select_date_end).text = XDateUtils.getDateToString(System.currentTimeMillis(),"yyyy-MM-dd")
        requireView().findViewById<RTextView>(R.id.select_date_end).setOnClickListener { SelectDialogHelper.showDateSelect(mActivity,object :SelectDialogHelper.ObjectBack{
            override fun onBack(obj: String?, pos: Int) {
                requireView().findViewById<RTextView>(R.id.select_date_end).text = obj
            }
        }) }
        requireView().findViewById<RTextView>(R.id.confirm).setOnClickListener { getData() }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mActivity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * Rebuilds the list from scratch on each confirm. nextInt(500) gives counts from 0 to 499, and
     * rows follow getDays' newest-first order.
     */
    fun getData() {
        datas.clear()
        for (date in getDays()){
            val p = PowerCount()
            p.date = date
            p.count = Random().nextInt(500)
            p.area = "学生宿舍"
            p.building = "2#楼"
            p.floor = "4层"
            p.room = "409房间"
            datas.add(p)
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Returns each day from end back to start, inclusive, as yyyy-MM-dd strings. Start moves back
     * one day because the loop needs end to be strictly after it. For days 1 to 3, start becomes
     * day 0 and the loop adds 3, 2, 1. An end before start gives an empty list.
     */
    fun getDays(): ArrayList<String> {
        val days = ArrayList<String>()
        val start = Calendar.getInstance()
        val d1 = XDateUtils.stringToDate(requireView().findViewById<RTextView>(R.id.select_date_start).text.toString(),"yyyy-MM-dd")
        start.time=d1
        val end = Calendar.getInstance()
        val d2 = XDateUtils.stringToDate(requireView().findViewById<RTextView>(R.id.select_date_end).text.toString(),"yyyy-MM-dd")
        end.time = d2
        start.add(Calendar.DATE,-1)
        while (end.after(start)) {
            days.add(XDateUtils.dateToString(end.time, "yyyy-MM-dd"))
            end.add(Calendar.DAY_OF_YEAR, -1)
        }
        return days
    }

    /**
     * Nothing loads on entry, so the list stays empty until confirm is tapped.
     */
    override fun initData() {

    }
}
