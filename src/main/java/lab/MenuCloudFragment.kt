/*
 * Shows one menu entry's web page. The menu stored under "menuItem" in the activity supplies the
 * title text and the URL that AgentWeb loads into the menus_cloud_layout container. The title
 * bar's back button calls backTo.
 */
package lab

import android.os.Bundle
import android.widget.LinearLayout
import base.base.BaseFragment
import base.bean.piano.Menu
import com.just.agentweb.AgentWeb
import android.widget.TextView

class MenuCloudFragment : BaseFragment() {

    override fun initView() {
        val menu = mActivity.get("menuItem", Menu())
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo()
        }

        requireView().findViewById<TextView>(R.id.title_text).text = menu.name

        // The two -1 values are MATCH_PARENT, so the web view fills the container.
        val mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(requireView().findViewById<LinearLayout>(R.id.menus_cloud_layout), LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .createAgentWeb()
                .ready()
                .go(menu.url)
        // These settings are applied after go(url) has already started loading. They enable pinch
        // zoom with the on-screen buttons hidden, a wide viewport fitted to overview, DOM storage,
        // and JavaScript that may open windows.
        val webSettings = mAgentWeb.agentWebSettings.webSettings
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true)
        webSettings.displayZoomControls = false
        webSettings.useWideViewPort = true
        webSettings.setLoadWithOverviewMode(true)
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
