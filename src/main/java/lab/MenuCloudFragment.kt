package lab

import android.os.Bundle
import android.widget.LinearLayout
import base.base.BaseFragment
import base.bean.piano.Menu
import com.just.agentweb.AgentWeb
import kotlinx.android.synthetic.main.fragment_menu_cloud.*

class MenuCloudFragment : BaseFragment() {

    override fun initView() {
        val menu = mActivity.get("menuItem", Menu())
        title_back.setOnClickListener { backTo()
        }

        title_text.text = menu.name

        val mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(menus_cloud_layout, LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .createAgentWeb()
                .ready()
                .go(menu.url)
        val webSettings = mAgentWeb.agentWebSettings.webSettings
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true)
        webSettings.displayZoomControls = false
        webSettings.useWideViewPort = true
        webSettings.setLoadWithOverviewMode(true)
        webSettings.setAppCacheEnabled(true)
        webSettings.domStorageEnabled = true
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
    }

    override fun initData() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_menu_cloud)
    }


}
