/*
 * On click, opens the date picker on the fragment's activity and passes a
 * CardPowerOfAllFragmentInitViewClosure3x1 that wraps this listener.
 */
package card

import android.view.View
import base.utils.SelectDialogHelper

class CardPowerOfAllFragmentInitViewClosure3(val fragment: CardPowerOfAllFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        SelectDialogHelper.showDateSelect(fragment.mActivity
                ,CardPowerOfAllFragmentInitViewClosure3x1(this))
    }

}
