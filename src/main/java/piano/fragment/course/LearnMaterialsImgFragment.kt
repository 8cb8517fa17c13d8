/*
 * Opens the image viewer for one study item and then leaves. initData takes the ListStudyData that
 * mActivity holds under this fragment's name and prefixes the tenant's system URI to its fileUrl.
 * It saves the resulting list under "images" in XSPUtils, starts LearningImageScanActivity and
 * calls backTo. With no stored item, the fragment stays on its titled screen.
 */
package piano.fragment.course

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment
import base.bean.main.User
import base.bean.piano.ListStudyData

import com.base.utils.XAct
import com.base.utils.XSPUtils

import piano.R

class LearnMaterialsImgFragment : BaseFragment() {
    private var repair: ListStudyData? = null
    /**
     * This is a field, so if initData runs twice on the same instance the list keeps the earlier
     * URL as well.
     */
    private val dataUrls: MutableList<String> = java.util.ArrayList<String>()
    private val dataContent: List<String> = java.util.ArrayList<String>()

    override fun initView() {
        view!!.findViewById<TextView>(R.id.title_text).text = "图片"
        view!!.findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
    }

    override fun initData() {
        repair = mActivity.get("LearnMaterialsImgFragment", null)
        if (repair != null) {
            dataUrls.add(User.get().getTenant().getSysUri() + repair!!.fileUrl)
            XSPUtils.put("images", dataUrls)
            XAct.turnTo(LearningImageScanActivity::class.java)
            backTo()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_learn_materiaals_word_fragment)
    }
}
