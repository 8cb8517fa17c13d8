package card

import android.app.Activity
import android.view.View
import base.utils.SelectDialogHelper

class CardPowerOfAllFragmentInitViewClosure3(val fragment: CardPowerOfAllFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        SelectDialogHelper.showDateSelect(fragment.mActivity as Activity
                ,CardPowerOfAllFragmentInitViewClosure3x1(this))
    }

}
