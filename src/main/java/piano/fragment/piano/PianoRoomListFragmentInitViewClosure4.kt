/*
 * Click handler that does nothing when statusList is empty, otherwise shows a string picker over
 * it, writes the chosen string into select_type and then reloads through initData.
 */
package piano.fragment.piano

import android.view.View
import base.utils.SelectDialogHelper
import com.ruffian.library.widget.RTextView
import piano.R

internal class PianoRoomListFragmentInitViewClosure4(val fragment: PianoRoomListFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (fragment.statusList.size == 0) return
        SelectDialogHelper.showStringSelect(fragment.mActivity, fragment.statusList, "", SelectDialogHelper.ObjectBack { obj, _ ->
            val tv = fragment.view!!.findViewById<RTextView>(R.id.select_type)
            tv.text = obj
            fragment.initData()
        })
    }
}
