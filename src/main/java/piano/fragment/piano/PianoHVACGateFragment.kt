/*
 * Lists devices from a paged server query in a three-column grid, with a search box that filters
 * by device name, and lets the user open a control popup for a tapped device. The
 * PageRefreshLayout drives loading by calling initData, which posts the search text and the
 * layout's page index and size, then fills the shared datas list and reports the total back.
 * Tapping a cell passes that item to one reused PianoHVACLayout popup. Its confirm callback calls
 * control, which posts the edited settings and, on success, reloads the list.
 */
package piano.fragment.piano

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import base.base.BaseFragment
import base.http.Https
import base.http.OnOkGo
import base.utils.PageRefreshLayout
import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.ruffian.library.widget.RTextView
import piano.R

class PianoHVACGateFragment : BaseFragment() {

    /**
     * Backing list handed to the adapter; onSuccess clears or extends it, and the click handler
     * indexes it by adapter position, so both rely on the adapter showing this list in the same
     * order.
     */
    val datas = ArrayList<PianoHVACBean>()

    private val adapter by lazy {
        object :
            BaseQuickAdapter<PianoHVACBean, BaseViewHolder>(R.layout.layout_item_piano_hvac, datas) {
            /**
             * Each cell hides the name and description views and shows only the device name with
             * one fixed icon, so no other field of the item changes how a cell looks.
             */
            override fun convert(helper: BaseViewHolder, item: PianoHVACBean) {
                helper.setVisible(R.id.hvac_name, false)
                helper.setText(R.id.hvac_device, item.devicename)
                helper.getView<RTextView>(R.id.hvac_desc).visibility = View.GONE
                helper.setImageResource(R.id.hvac_image, R.drawable.icon_hvac_normal)
            }
        }
    }
    private var showDialog = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_piano_hvac_gate)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
        requireView().findViewById<TextView>(R.id.title_text).setText("\u7a7a\u8c03\u96c6\u63a7")
        requireView().findViewById<EditText>(R.id.search_text).setHint("\u641c\u7d22")
        // The layout's loadData callback is what triggers initData on refresh or paging, so
        // network loads follow the layout's own page state.
        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).init(
            adapter,
            GridLayoutManager(mActivity, 3),
            object :
                PageRefreshLayout.Opt {
                override fun loadData() {
                    showDialog = false
                    initData()
                }
            })
        // This value is read back in initData and sent as pageSize in the paging parameter.
        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).setPageSize(1000)
        adapter.setOnItemClickListener { adapter, view, position ->
            showControlView(datas[position])
        }

        val inputManager = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Enter key (down) hides the keyboard and reloads the list with the search text
        requireView().findViewById<EditText>(R.id.search_text)
            .setOnKeyListener { view, keyCode, keyEvent ->
                if (keyCode == 66) {
                    if (keyEvent.action == 0) {
                        if (inputManager.isActive) {
                            inputManager.hideSoftInputFromWindow(
                                requireView().findViewById<EditText>(
                                    R.id.search_text
                                ).applicationWindowToken, 0
                            )
                        }
                        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                    }
                }
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // Enter itself after the reload starts.
                return@setOnKeyListener false
            }
    }

    /**
     * Builds three JSON strings (queryParam, paging, sort) from the search box and the layout's
     * current page, then posts them as request parameters.
     */
    override fun initData() {
        val ason = Ason()
        // With an empty search box, devicename is left out, so the query is not filtered by name.
        if (requireView().findViewById<EditText>(R.id.search_text).text.toString() != "") {
            ason.put("devicename", requireView().findViewById<EditText>(R.id.search_text).text.toString())
        }
        ason.put("paramVa", 26)
        val jsonStr2 = Ason()
        jsonStr2.put("pageIndex", requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex)
            .put("pageSize", requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageSize)
        val jsonStr3 = AsonArray<Any>()
        // The sort parameter is an array with a single entry whose sortOrder is desc.
        jsonStr3.add(*arrayOf(Ason().put("sortField", "").put("sortOrder", "desc")))
        Https.getInstance(mActivity).setDefaultDialog(true).setDisDialog(true)
            .setParams("queryParam", ason.toString())
            .setParams("paging", jsonStr2.toString())
            .setParams("sort", jsonStr3.toString())
            .executeData("/zxs/getlist/10007_4",
                object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        // Page 1 replaces the list, while later pages append to it; for example,
                        // loading page 2 adds its rows after those kept from page 1.
                        if (requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex == 1) {
                            datas.clear()
                        }
                        datas.addAll(
                            Ason.deserializeList(
                                result.getJsonArray("rows"),
                                PianoHVACBean::class.java
                            )
                        )
                        // Passes the server's total so the layout can judge whether more pages
                        // remain.
                        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).success(
                            result.getInt("total")
                        )
                    }

                    override fun onError(error: String) {
                        XToast.normal(error)
                        // Calling fail lets the layout leave its loading state after an error
                        // toast.
                        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).fail()
                    }
                })
    }

    /**
     * The popup view is created on the first tap and then reused, and context!! throws if the
     * fragment has no context at that moment.
     */
    private val pianoHVACLayout by lazy {
        PianoHVACLayout(context!!)
    }

    private fun showControlView(item: PianoHVACBean) {
        // setData replaces both the item and the listener on every tap, so confirm always acts on
        // the most recently tapped device.
        pianoHVACLayout.setData(item, object :
            PianoHVACLayout.OnConfirmListener {
            override fun onConfirm(bean: PianoHVACBean) {
                control(bean)
            }
        })
        XPopup.Builder(context)
            .asCustom(pianoHVACLayout)
            .show()

    }

    /**
     * Sends the bean's devicemark plus its switch, mode, temperature and wind-speed values as one
     * JSON string, and on success toasts the server's reply and reloads using the current search
     * text and page index.
     */
    private fun control(item: PianoHVACBean) {
        Https.getInstance(mActivity)
            .setDefaultDialog(true)
            .setDisDialog(true)
            .setParams("deviceMark", item.devicemark)
            .setParams("airConditioningControl", Ason().put("switchButton", item.switchbutton)
                .put("model", item.model)
                .put("temperature", item.temperature)
                .put("windspeed", item.windspeed).toString())
            .setParams("typeNum", 2)
            .executeData("/zxs/optdata/P6006",
                object : OnOkGo<String>() {
                    override fun onSuccess(result: String) {
                        XToast.normal(result)
                        initData()
                    }

                    override fun onError(error: String) {
                        XToast.normal(error)
                    }
                }
            )
    }

}
