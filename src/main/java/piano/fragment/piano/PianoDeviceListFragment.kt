/*
 * Lists piano devices of one type in a paged three-column grid, filtered by search text and room,
 * and sends an on/off control request for a device the user taps and confirms. Sticky EventBus
 * events drive the state. A Menu event sets the device type id, the control type and the open
 * flag, then loads the list. A PianoRoom event sets the room filter and refreshes. initData builds
 * the query, paging and sort JSON for "/zxs/getlist/10007". The click handler builds the control
 * JSON for "/zxs/optdata/eControl".
 */
package piano.fragment.piano

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import base.base.BaseFragment
import base.bean.piano.Menu
import base.bean.piano.PianoDevice
import base.bean.piano.PianoRoom
import base.http.Https
import base.http.OnOkGo
import base.utils.PageRefreshLayout

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.views.XDialog
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ruffian.library.widget.RTextView
import com.zhl.cbdialog.CBDialogBuilder

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import piano.R

class PianoDeviceListFragment : BaseFragment() {
    /**
     * Sent as "type" in the control request. It is 1 or 2 after a recognised Menu event and 0
     * before one.
     */
    var deviceType = 0

    /**
     * While this is 0, initData returns without a request, so the list stays empty until a
     * recognised Menu event arrives.
     */
    private var deviceTypeID = 0
    /**
     * Sent as "isOpen" in the control request. It is true for menu values 40, 42 and 44 and false
     * for 41, 43 and 45.
     */
    var isOpen = false

    /**
     * The adapter's backing list, changed in place by initData. The click position indexes into
     * it.
     */
    val datas = arrayListOf<PianoDevice>()
    private val adapter by lazy {
        object : BaseQuickAdapter<PianoDevice, BaseViewHolder>(
            R.layout.layout_item_piano_room, datas
        ) {

            override fun convert(
                helper: BaseViewHolder,
                item: PianoDevice
            ) {
                helper.setImageResource(R.id.image, R.drawable.ic_piano_organ_blue_24dp)
                helper.setText(R.id.name, item.devicename)
                helper.setText(R.id.type, item.roomname)
            }
        }
    }

    private var showDialog = true
    private var menu = Menu()
    /**
     * Room filter sent as "roomId". Each PianoRoom event replaces it with that room's pnRoomId.
     */
    private var roomId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_piano_device_list)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }

        requireView().findViewById<TextView>(R.id.title_text).text = ""

        requireView().findViewById<RTextView>(R.id.select_area).setOnClickListener {
            // The string is posted as sticky so the room fragment can still receive it when it
            // registers after the switch.
            EventBus.getDefault().postSticky("selectRoom")
            toggleTo(PianoDeviceRoomFragment::class.java)
        }

        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout)
            .init(adapter, GridLayoutManager(mActivity, 3),
                object : PageRefreshLayout.Opt {
                    override fun loadData() {
                        showDialog = false
                        initData()
                    }
                })
        // 21 items fill seven full rows of the three-column grid per page.
        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).setPageSize(21)
        // Index 0 of the confirmation dialog sends the request. After menu "app:menus:42" the body
        // is {"value":deviceId,"type":1,"isOpen":true}. The prompt repeats the current title,
        // which is the menu name.
        adapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { adapter, view, position ->

                XDialog.getInstance(mActivity).setWarm("确定执行 ${requireView().findViewById<TextView>(R.id.title_text).text} 操作？").setOnBtnClick(object : CBDialogBuilder.onDialogbtnClickListener {
                    override fun onDialogbtnClick(
                        context: Context?,
                        dialog: Dialog?,
                        buttonIndex: Int
                    ) {
                        if (buttonIndex == 0) {
                            val value = Ason().put(
                                "value", datas.get(position)!!.deviceId
                            )
                            value.put("type", deviceType)
                                    .put("isOpen", isOpen)
                                .let {
                                    Https.getInstance(mActivity).setParams(
                                        "eControl",
                                        it.toString()
                                    ).executeData("/zxs/optdata/eControl",
                                        object : OnOkGo<String>() {
                                            override fun onSuccess(s: String) {
                                                XToast.normal("执行成功")
                                            }

                                            override fun onError(error: String) {
                                                XToast.normal(error)
                                            }

                                        })
                                }
                        }
                    }

                }).show()

            }

        val inputMethodManager =
            mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        requireView().findViewById<EditText>(R.id.search_text).setOnKeyListener(object :
            View.OnKeyListener {
            override fun onKey(view: View?, keyCode: Int, event: KeyEvent): Boolean {
                // Only ENTER on ACTION_DOWN reloads, so one key press triggers one refresh and not
                // two. Returning false leaves the key to the EditText's own handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        if (inputMethodManager.isActive) {
                            inputMethodManager.hideSoftInputFromWindow(
                                requireView().findViewById<EditText>(
                                    R.id.search_text
                                ).applicationWindowToken, 0
                            )
                        }
                        // The reload goes through the page layout, and initData reads the current
                        // search text when it builds queryParam.
                        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                    }

                }
                return false
            }
        })

    }

    override fun initData() {
        if (deviceTypeID == 0)
            return
        // For search "a" under menu 40 the query is
        // {"query":"a","devicetypeId":17,"roomId":roomId}.
        val queryParam = Ason().put(
            "query",
            requireView().findViewById<EditText>(R.id.search_text).text.toString()
        ).put("devicetypeId", deviceTypeID)
            .put("roomId", roomId)
        // Page index and size come from the layout, for example {"pageIndex":2,"pageSize":21} when
        // loading more.
        val paging = Ason().put(
            "pageIndex",
            requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex
        ).put(
            "pageSize",
            requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageSize
        )
        // A one-entry sort list that orders results by Room_Id, descending.
        val sort = AsonArray<Ason>()
        sort.add(
            Ason()
                .put("sortField", "Room_Id")
                .put("sortOrder", "desc")
        )

        Https.getInstance(mActivity).setDefaultDialog(true).setDisDialog(true).setParams(
            "queryParam",
            queryParam.toString()
        ).setParams("paging", paging.toString())
            .setParams("sort", sort.toString()).executeData(
                "/zxs/getlist/10007",
                object : OnOkGo<Ason>() {
                    override fun onSuccess(ason: Ason) {
                        // Page 1 replaces the list and later pages append, so a refresh discards
                        // earlier results.
                        if (requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex == 1)
                            datas.clear()
                        datas.addAll(
                            Ason.deserializeList(
                                ason.getJsonArray("rows"),
                                PianoDevice::class.java
                            )
                        )
                        // The server's "total" is passed to the layout together with the rows just
                        // added.
                        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout)
                            .success(ason.getInt("total"))
                    }

                    override fun onError(error: String) {
                        XToast.normal(error)
                    }
                })
    }

    override fun onStart() {
        super.onStart()
        // onStart can run more than once, and EventBus rejects a second registration of the same
        // subscriber. Registering also delivers any pending sticky Menu or PianoRoom event.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    override fun onFinish() {
        super.onFinish()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The sticky Menu is removed so that registering again does not apply it twice. Example:
     * "app:menus:45" sets deviceTypeID 254, isOpen false and deviceType 2. An unmatched value
     * keeps the previous settings but still retitles the page and reloads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onReceive(menu: Menu) {
        EventBus.getDefault().removeStickyEvent(menu)
        this.menu = menu
        when (menu.value) {
            "app:menus:40" -> {
                deviceTypeID = 17
                isOpen = true
                deviceType = 1
            }
            "app:menus:41" -> {
                deviceTypeID = 17
                isOpen = false
                deviceType = 1
            }
            "app:menus:42" -> {
                deviceTypeID = 257
                isOpen = true
                deviceType = 1
            }
            "app:menus:43" -> {
                deviceTypeID = 257
                isOpen = false
                deviceType = 1
            }
            "app:menus:44" -> {
                deviceTypeID = 254
                isOpen = true
                deviceType = 2
            }
            "app:menus:45" -> {
                deviceTypeID = 254
                isOpen = false
                deviceType = 2
            }
        }

        // This title text also appears in the confirmation prompt shown before a control request.
        requireView().findViewById<TextView>(R.id.title_text).text = menu.name
        initData()

    }

    /**
     * This sticky event is not removed, so a later registration of this fragment receives the last
     * room again and refreshes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onReceive(pianoRoom: PianoRoom) {
        requireView().findViewById<RTextView>(R.id.select_area).text = pianoRoom.roomname
        roomId = pianoRoom.pnRoomId
        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
    }

}
