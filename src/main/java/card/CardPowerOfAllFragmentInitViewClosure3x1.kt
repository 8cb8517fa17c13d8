/*
 * Dialog callback for the end-date picker that writes the chosen date string into the fragment's
 * end-date label.
 */
package card

import base.utils.SelectDialogHelper

import com.ruffian.library.widget.RTextView

internal class CardPowerOfAllFragmentInitViewClosure3x1 constructor(private val outer: CardPowerOfAllFragmentInitViewClosure3) : SelectDialogHelper.ObjectBack {

    override fun onBack(`object`: String, index: Int) {
        outer.fragment.requireView().findViewById<RTextView>(R.id.select_date_end).text = `object`
    }
}
