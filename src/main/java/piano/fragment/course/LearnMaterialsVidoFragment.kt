/*
 * Hands one study item's video to the player and then leaves. initData reads the ListStudyData
 * that mActivity holds under this fragment's name and saves the tenant's system URI plus its
 * fileUrl under "videoPlayUrl" in XSPUtils. It then starts VideoPlayActivity and calls backTo. A
 * stored item is required, because repair!! throws NullPointerException when none is present.
 */
package piano.fragment.course

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment
import base.bean.main.User
import base.bean.piano.ListStudyData
import base.views.VideoPlayActivity

import com.base.utils.XAct
import com.base.utils.XSPUtils

import piano.R

class LearnMaterialsVidoFragment : BaseFragment() {
    private var repair: ListStudyData? = null

    override fun initView() {
        view!!.findViewById<TextView>(R.id.title_text).text = "视频"
        view!!.findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
    }

    override fun initData() {
        repair = mActivity.get("LearnMaterialsVidoFragment", null)
        XSPUtils.put(
            "videoPlayUrl",
            User.get().getTenant().getSysUri() + repair!!.fileUrl
        )
        XAct.turnTo(VideoPlayActivity::class.java)
        backTo()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_learn_materiaals_vido_fragment)
    }
}
