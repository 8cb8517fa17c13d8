/*
 * Opens a string picker over the fragment's status list on click, writing the chosen string into
 * select_type before calling initData.
 */
package layout

import android.view.View
import base.utils.SelectDialogHelper
import com.ruffian.library.widget.RTextView
import piano.R

//用电状态筛选
internal class PianoCElectricityFragmentInitViewClosure4(private val fragment: PianoC_ElectricityFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        // An empty status list shows no dialog.
        if (fragment.statusList.size != 0) {
            SelectDialogHelper.showStringSelect(fragment.mActivity, fragment.statusList, "", object : SelectDialogHelper.ObjectBack {
                override fun onBack(s: String, i: Int) {
                    // Index i is ignored; only the text is kept.
                    fragment.requireView().findViewById<RTextView>(R.id.select_type).text = s
                    fragment.initData()
                }
            })
        }
    }
}
