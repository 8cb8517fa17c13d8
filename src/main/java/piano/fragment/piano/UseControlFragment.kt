/*
 * Shows the piano room usage summary and acts as the entry point to the detail screens. initView
 * wires the title and makes four counters clickable, each switching to its own screen through
 * toggleTo. initData fetches one summary object and writes its integer fields into eight counter
 * views.
 */
package piano.fragment.piano

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment
import base.http.HttpHelper
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.base.utils.XUtils

import piano.R

class UseControlFragment : BaseFragment() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.fragment_piano_use_control)
	}

	override fun initView() {
		requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
		(requireView().findViewById<TextView>(R.id.title_text)).text = "使用情况查询"
		// Tapping a counter opens the screen for that figure. The click listeners stay attached
		// when initData later replaces the counter text.
		requireView().findViewById<TextView>(R.id.room_use).setOnClickListener { toggleTo(UseControlPianoPlay::class.java) }
		requireView().findViewById<TextView>(R.id.count_use).setOnClickListener { toggleTo(UseControlPlayToday::class.java) }
		requireView().findViewById<TextView>(R.id.count_order).setOnClickListener { toggleTo(UseControlOrderToday::class.java) }
		requireView().findViewById<TextView>(R.id.count_history).setOnClickListener { toggleTo(UseControlPlayHistory::class.java) }
	}

	override fun initData() {
		HttpHelper
				.getInstance(mActivity)
				.executeData("getdata/PI100_2", object : OnOkGo<Ason>() {
					// Each integer field is converted to text for its counter. room_use,
					// count_use, count_order and count_history are both counters and the click
					// targets set in initView.
					override fun onSuccess(result: Ason) {
						(requireView().findViewById<TextView>(R.id.room_all)).text = XUtils.convertToStr(result.getInt("allRoom"))
						(requireView().findViewById<TextView>(R.id.room_use)).text = XUtils.convertToStr(result.getInt("usingRoom"))
						(requireView().findViewById<TextView>(R.id.room_free)).text = XUtils.convertToStr(result.getInt("freeRoom"))
						(requireView().findViewById<TextView>(R.id.room_order)).text = XUtils.convertToStr(result.getInt("reservRoom"))
						(requireView().findViewById<TextView>(R.id.room_other)).text = XUtils.convertToStr(result.getInt("other"))
						(requireView().findViewById<TextView>(R.id.count_use)).text = XUtils.convertToStr(result.getInt("todayUseCount"))
						(requireView().findViewById<TextView>(R.id.count_order)).text = XUtils.convertToStr(result.getInt("todayReserveCount"))
						(requireView().findViewById<TextView>(R.id.count_history)).text = XUtils.convertToStr(result.getInt("oldUseCount"))
					}

					// Errors are ignored, so the counters keep their text from the layout.
					override fun onError(error: String) {}
				})
	}
}
