/*
 * Shows piano rooms in a grid with each room's lock state, filtered by a chosen state and a
 * room-name search. initView sets up the title, the state options, pull-to-refresh, the state
 * picker, the Enter key in the search field, the grid adapter and a back-to-top button. Each of
 * these reloads data through initData, except the back-to-top button. initData sends the current
 * filters, replaces the shared datas list with the returned rows and notifies the adapter. Because
 * initData uses the adapter, and the adapter is only assigned in initView, initView must run
 * first.
 */
package piano.fragment.piano

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment
import base.bean.piano.PianoRoom
import base.bean.user.Param
import base.http.HttpHelper
import base.http.OnOkGo
import base.utils.SelectDialogHelper

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.adapter.CommonAdapter
import com.base.adapter.ViewHolder
import com.base.utils.XAsonUtils
import com.base.views.XToast
import com.ruffian.library.widget.RTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import piano.R

class PianoRoomLockMainFragment : BaseFragment() {

    private var titleText = "锁状态";

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_piano_room_lock_main);
    }

    internal val statusList by lazy { ArrayList<Param>() };
    /**
     * A paramId of -1 means no state filter, as the check in initData shows.
     */
    internal var selectStatus = Param(true, -1, "所有状态");

    override fun initView() {

        requireView().findViewById<TextView>(R.id.title_text).setText(titleText);
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        };
        // The paramIds are -1, 1, 2, 3 and 0. The picker returns a position in this list, so the
        // order here decides which filter each choice applies.
        statusList.add(Param(true, -1, "所有状态"));
        statusList.add(Param(false, 1, "开"));
        statusList.add(Param(false, 2, "关"));
        statusList.add(Param(false, 3, "不在线"));
        statusList.add(Param(true, 0, "未知"));

        // Pull-to-refresh reloads the data with the current name and state filters.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { initData() }

        requireView().findViewById<RTextView>(R.id.select_type).setOnClickListener {
            //弹出选择的状态
            SelectDialogHelper.showCustomSelect(mActivity, statusList, "", object : SelectDialogHelper.ObjectBack {
                override fun onBack(`object`: String, position: Int) {
                    requireView().findViewById<RTextView>(R.id.select_type).text = `object`;
                    // The returned position indexes statusList directly. For example, position 2
                    // gives paramId 2.
                    selectStatus = statusList[position];
                    initData();
                }

            })

        }

        //监听软键盘回车
        val manager: InputMethodManager = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager;
        // Only the ACTION_DOWN of Enter hides the keyboard and reloads, so one key press causes
        // one request.
        requireView().findViewById<EditText>(R.id.search_text).setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    //隐藏输入法
                    if (manager.isActive)
                        manager.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.search_text).applicationWindowToken, 0)
                    initData();
                }
            }
            // Returning false does not consume the event, so the EditText still gets its default
            // key handling.
            return@setOnKeyListener false
        };

        // The adapter is bound to datas, so it shows changes after notifyDataSetChanged.
        adapter = object : CommonAdapter<PianoRoom>(mActivity, datas, R.layout.layout_item_piano_room) {
            override fun convert(helper: ViewHolder, item: PianoRoom) {
                helper.setText(R.id.name, item.roomname);
                when (item.state) {
                    1 -> {
                        helper.setText(R.id.type, "开")
                        helper.setImageResource(R.id.image, R.drawable.icon_room_lock_state_1)
                    }
                    2 -> {
                        helper.setText(R.id.type, "关")
                        helper.setImageResource(R.id.image, R.drawable.icon_room_lock_state_2)
                    }
                    3 -> {
                        helper.setText(R.id.type, "不在线")
                        helper.setImageResource(R.id.image, R.drawable.icon_room_lock_state_3)
                    }
                    else -> {
                        helper.setText(R.id.type, "未知")
                        helper.setImageResource(R.id.image, R.drawable.icon_room_lock_state_0)
                    }
                }

            }

        }


        requireView().findViewById<GridView>(R.id.gridView).adapter = adapter;
        requireView().findViewById<GridView>(R.id.gridView).setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {

            }

            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                // The button shows once the first visible item index reaches 20. For example, 20
                // shows it and 19 hides it.
                if (firstVisibleItem >= 20) {
                    //如果当前的item大于第20条的数据
                    //让"返回顶部"按钮显示出来
                    requireView().findViewById<ImageView>(R.id.backTop).visibility = View.VISIBLE
                } else {
                    //反之隐藏"返回顶部"按钮
                    requireView().findViewById<ImageView>(R.id.backTop).visibility = View.GONE
                }
            }

        });
        requireView().findViewById<ImageView>(R.id.backTop).setOnClickListener {
            requireView().findViewById<GridView>(R.id.gridView).smoothScrollToPositionFromTop(0, 0)
        }
    }

    /**
     * This list is shared with the adapter and is refilled in place, so the adapter keeps the same
     * reference.
     */
    private val datas: ArrayList<PianoRoom> = ArrayList();
    private lateinit var adapter: CommonAdapter<PianoRoom>;
    override fun initData() {
        var ason = XAsonUtils.getAson();

        // The room name from the search field is sent on every request, even when no state filter
        // is set.
        ason.put("roomname", requireView().findViewById<EditText>(R.id.search_text).text.toString())

        // The state is sent only for a real choice. For example, choosing paramId 0 sends "0",
        // while -1 sends no state key.
        if (selectStatus.paramId != -1) {
            ason.put("state", selectStatus.paramId.toString())
        }

        //获取房间信息
        HttpHelper.getInstance(mActivity)
                .setParams("paging", XAsonUtils.getAson().put("enable", true).put("pageIndex", 0).put("pageSize", 1000).toString())
                .setParams("queryParam", ason.toString())
                .executeData("getlist/10037_1", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        // finishRefresh(500) ends the refresh animation after a 500 ms delay. It
                        // is called on both success and error so the spinner never stays open.
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(500)
                        // The list is cleared before new rows are added, so a reload replaces the
                        // old rows instead of adding to them.
                        datas.clear();
                        datas.addAll(Ason.deserializeList(result["rows"] as AsonArray<Ason>, PianoRoom::class.java));
                        adapter.notifyDataSetChanged();
                    }

                    override fun onError(s: String) {
                        // On error the old rows stay on screen and the server message is shown as
                        // a toast.
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(500)
                        XToast.normal(s)
                    }

                })


    }

}
