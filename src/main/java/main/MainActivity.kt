/*
 * Hosts three tab pages, FirstFragment, NoticeFragment and UserFragment, in R.id.frame and
 * switches between them through BaseActivity's toggleTo. onCreate first sizes a bottom spacer view
 * to the navigation bar height and then calls initView. initView registers the fragment classes,
 * shows the first one, builds the bottom tab bar and starts a version-update prompt chosen by
 * CheckVersionUtils.updateType. Scan results that reach onActivityResult are passed on to the
 * current fragment. The back key removes fragments pushed over a tab page, or on a tab page falls
 * back to exitBy2Click.
 */
package main

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View

import base.base.BaseActivity
import base.views.FastTabItem
import base.views.FastTabLayout
import base.utils.AndroidWorkaround

import com.base.utils.XUtils
import com.lzy.okgo.OkGo

import main.main.FirstFragment
import main.notice.NoticeFragment
import main.tools.CheckVersionUtils
import main.user.UserFragment

/**
 * 主界面
 */
class MainActivity : BaseActivity() {
    val TAG = "MainAc"

    /**
     * The order of this list must match the order in which tab items are added below, because a
     * tab click uses its index i to pick the fragment class.
     */
    private val fragments = mutableListOf<Class<*>>()
    lateinit var fastTabLayout: FastTabLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        //根据导航栏控制底部布局高度
        if (AndroidWorkaround.checkDeviceHasNavigationBar(this)) AndroidWorkaround.assistActivity(findViewById(android.R.id.content))
        // The spacer takes the navigation bar height when MyApplication reports one, and 0
        // otherwise so that it takes up no space.
        val params = findViewById<View>(R.id.navigationBar).layoutParams
        if (MyApplication.isNavigationBarExist) {
            params.height = XUtils.getNavigationBarHeight(mContext)
        } else {
            params.height = 0
        }

        initView()
    }

    /**
     * 初始化控件
     */
    private fun initView() {
        fragments += FirstFragment::class.java
        fragments += NoticeFragment::class.java
        fragments += UserFragment::class.java
        setContainerView(R.id.frame)
        // Shows the first page's fragment before the tab bar is built, so the frame is filled from
        // the start.
        toggleTo(fragments[0])
        findViewById<FastTabLayout>(R.id.bottom_tab_layout)
                .setActiveColor(Color.parseColor("#1E92E7"))
                .setInActiveColor(Color.parseColor("#999999"))
                .addItem(FastTabItem("首页", R.drawable.icon_bottom_main_normal, R.drawable.icon_bottom_main_press))
                .addItem(FastTabItem("公告", R.drawable.icon_bottom_notice_normal, R.drawable.icon_bottom_notice_press))
                .addItem(FastTabItem("我的", R.drawable.icon_bottom_user_normal, R.drawable.icon_bottom_user_press))
                .setOnItemClick(object : FastTabLayout.OnItemClick {
                    override fun onClick(i: Int) {
                        val c = fragments[i]
                        // Before switching pages, cancels any OkGo requests tagged with this
                        // activity's simple class name.
                        OkGo.getInstance().cancelTag(mContext.javaClass.simpleName)
                        toggleTo(c)
                    }
                }).initialise()

        //版本更新
        fastTabLayout = findViewById(R.id.bottom_tab_layout)
        // An updateType of 1 starts the small-version update and 2 the big-version update; any
        // other value shows no prompt.
        if (CheckVersionUtils.updateType == 1) {
            CheckVersionUtils.smallVersionUpdate(mContext)

        } else if (CheckVersionUtils.updateType == 2) {
            CheckVersionUtils.bigVersionUpdate(mContext)
        }
    }


    /**
     * 二维码 子fragment调用
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is forwarded only when it carries a "codedContent" extra; any other result
        // goes no further than super.
        if (data?.getStringExtra("codedContent") != null) {
            val scanResult = data.getStringExtra("codedContent")
            Log.i("扫描结果为:", scanResult!!)
            curFragment.onActivityResult(requestCode, resultCode, data)
        }

    }

    /**
     * 按键事件
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On any fragment other than the three tab pages, back removes the last fragment; on a
            // tab page it calls exitBy2Click. In both cases the event is consumed by returning
            // true.
            if (curFragment !is FirstFragment && curFragment !is NoticeFragment && curFragment !is UserFragment) {
                removeLastFragment()

            } else {
                exitBy2Click()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {

        @JvmField
        var isShowFirstFragment = true
    }
}
