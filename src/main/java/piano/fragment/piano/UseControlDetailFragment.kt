/*
 * Shows a list of piano room records in one of two modes. It lists current play sessions when the
 * host activity's useControlType is 0, and reservations otherwise. initView reads the mode, sets
 * the title and binds a list adapter over a mutable list. initData then sends sort and paging
 * parameters to one of two list endpoints. On success it refills that list in place, toggles the
 * empty-state text and notifies the adapter, so initData relies on initView having already set
 * type, datas and adapter.
 */
package piano.fragment.piano

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import base.base.BaseFragment
import base.bean.piano.PianoRecord
import base.http.HttpHelper
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.adapter.CommonAdapter
import com.base.adapter.ViewHolder
import com.base.utils.XAsonUtils
import com.base.utils.XDateUtils

import java.util.Date

import piano.R

class UseControlDetailFragment : BaseFragment() {

	// 0 lists current play sessions, anything else lists reservations
	private var type = 0
	/**
	 * Backing list handed to the adapter; each successful load clears and refills it rather than
	 * replacing the reference.
	 */
	private var datas: MutableList<PianoRecord>? = null
	private var adapter: CommonAdapter<PianoRecord>? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.fragment_piano_use_control_detail)
	}

	override fun initView() {
		// When the activity holds no useControlType value, the screen falls back to 0 and shows
		// play sessions.
		type = mActivity!!["useControlType", 0]
		requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
		(requireView().findViewById<TextView>(R.id.title_text)).text = if (type == 0) "当前上琴" else "当前预约"
		datas = mutableListOf()
		// One row layout serves both modes: convert fills the same five key/value slots with
		// different labels and fields depending on type.
		adapter = object : CommonAdapter<PianoRecord>(mActivity, datas, R.layout.layout_item_piano_record) {
			override fun convert(helper: ViewHolder, item: PianoRecord) {
				if (type == 0) {
					helper.setText(R.id.piano_record_name, item.pnRoomname)
					// A status of 0 maps to the application label, and any other value maps to the
					// in-use label.
					helper.setText(R.id.piano_record_status, if (item.status === 0) "琴房申请中" else "正在上琴")
					helper.setText(R.id.piano_record_key_0, "琴房编号：")
					helper.setText(R.id.piano_record_value_0, item.pnRoomId)
					// The device row appears only when devicename is non-null, non-empty and not
					// "0". It is hidden otherwise, so a recycled row does not keep a previous
					// item's device.
					if (item.devicename != null && item.devicename != "" && item.devicename != "0") {
						helper.getView<View>(R.id.piano_record_layout_1).visibility = View.VISIBLE
						helper.setText(R.id.piano_record_key_1, "设备名称：")
						helper.setText(R.id.piano_record_value_1, item.devicename)
					} else {
						helper.getView<View>(R.id.piano_record_layout_1).visibility = View.GONE
					}
					helper.setText(R.id.piano_record_key_2, "上琴时间：")
					// starttime is passed to Date as epoch milliseconds, and a null starttime
					// throws here.
					helper.setText(R.id.piano_record_value_2, XDateUtils.getFormatDateTime(Date(item.starttime!!), "yyyy-MM-dd HH:mm:ss"))
					helper.setText(R.id.piano_record_key_3, "上琴时长：")
					helper.setText(R.id.piano_record_value_3, "" + item.maxtimelong)
					helper.setText(R.id.piano_record_key_4, "是否计时：")
					helper.setText(R.id.piano_record_value_4, if (item.usedcount === 1) "是" else "否")
				} else {
					// Remaining time until reservetimespot is shown in the status slot; a null
					// reservetimespot throws.
					val time = XDateUtils.getRemainDate(item.reservetimespot!!)
					val status = "剩余$time"
					helper.setText(R.id.piano_record_name, item.pnRoomname)
					helper.setText(R.id.piano_record_status, status)
					helper.setText(R.id.piano_record_key_0, "琴房编号：")
					helper.setText(R.id.piano_record_value_0, item.pnRoomId)
					if (item.devicename != null && item.devicename != "" && item.devicename != "0") {
						helper.getView<View>(R.id.piano_record_layout_1).visibility = View.VISIBLE
						helper.setText(R.id.piano_record_key_1, "设备名称：")
						helper.setText(R.id.piano_record_value_1, item.devicename)
					} else {
						helper.getView<View>(R.id.piano_record_layout_1).visibility = View.GONE
					}
					helper.setText(R.id.piano_record_key_2, "预约时间：")
					helper.setText(R.id.piano_record_value_2, XDateUtils.getFormatDateTime(Date(item.reservetimespot!!), "yyyy-MM-dd HH:mm:ss"))
					helper.setText(R.id.piano_record_key_3, "预约状态：")
					helper.setText(R.id.piano_record_value_3, if (item.reservestatus === 0) "审批中" else "预约成功")
					helper.setText(R.id.piano_record_key_4, "预约时长：")
					// The duration gets a minutes suffix, so a reservetimelong of 30 is shown as
					// "30分钟".
					helper.setText(R.id.piano_record_value_4, item.reservetimelong.toString() + "分钟")
				}
			}
		}
		requireView().findViewById<ListView>(R.id.listView).adapter = adapter
	}

	override fun initData() {
		if (type == 0) {
			val params1 = XAsonUtils.getArray()
					.add(XAsonUtils.getAson().put("sortField", "StartTime").put("sortOrder", "desc").toAson())
			val params2 = XAsonUtils.getAson()
					.put("enable", true)
					.put("pageIndex", 0)
					.put("pageSize", 1000)
			HttpHelper
					.getInstance(mActivity)
					.setParams("sort", params1.toString())
					.setParams("paging", params2.toString())
					.executeData("getlist/P1007", object : OnOkGo<Ason>() {
						override fun onSuccess(result: Ason) {
							datas!!.clear()
							// A response without rows falls back to an empty AsonArray, which
							// leaves the list empty and shows the empty label.
							datas!!.addAll(Ason.deserializeList(result.get("rows", AsonArray()), PianoRecord::class.java))
							if (datas!!.size == 0) {
								requireView().findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
							} else {
								requireView().findViewById<TextView>(R.id.empty).visibility = View.GONE
							}
							adapter!!.notifyDataSetChanged()
						}

						// Failures are ignored, so the list and the empty label keep whatever the
						// previous load left.
						override fun onError(s: String) {}
					})
		} else {
			val params1 = XAsonUtils.getArray()
					.add(XAsonUtils.getAson().put("sortField", "ReserveTimeSpot").put("sortOrder", "desc").toAson())
			val params2 = XAsonUtils.getAson()
					.put("enable", true)
					.put("pageIndex", 0)
					.put("pageSize", 1000)
			HttpHelper
					.getInstance(mActivity)
					.setParams("sort", params1.toString())
					.setParams("paging", params2.toString())
					.executeData("getlist/P1009", object : OnOkGo<Ason>() {
						override fun onSuccess(result: Ason) {
							datas!!.clear()
							datas!!.addAll(Ason.deserializeList(result.get("rows", AsonArray()), PianoRecord::class.java))
							if (datas!!.size == 0) {
								requireView().findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
							} else {
								requireView().findViewById<TextView>(R.id.empty).visibility = View.GONE
							}
							adapter!!.notifyDataSetChanged()
						}

						override fun onError(s: String) {}
					})
		}
	}
}
