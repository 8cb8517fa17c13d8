/*
 * Shows a study item's HTML content as styled text. initData takes the item from the activity key
 * "LearnMaterialsWordFragment", turns its dataContent into a Spannable with HtmlSpanner and puts
 * that into a TextView. initView sets the title and the back button.
 */
package piano.fragment.course

import android.os.Bundle
import android.text.Spannable
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment
import base.bean.piano.ListStudyData

import net.nightwhistler.htmlspanner.HtmlSpanner

import piano.R

class LearnMaterialsWordFragment : BaseFragment() {

    private var repair: ListStudyData? = null

    private var searchText: String = ""

    override fun initView() {

        val title = view.findViewById<TextView>(R.id.title_text)

        title.text = "文章"

        view.findViewById<LinearLayout>(R.id.title_back).setOnClickListener {

            backTo()

        }

    }

    override fun initData() {

        // The key is not cleared here, and repair!! below throws a NullPointerException if no item
        // was stored under it.
        repair = mActivity!!["LearnMaterialsWordFragment",null]


        val spanner = HtmlSpanner()

        val spannable: Spannable = spanner.fromHtml(repair!!.dataContent)

        view.findViewById<TextView>(R.id.security_learn_materiaals_word).text = spannable

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.layout_learn_materiaals_word_fragment)

    }


}
