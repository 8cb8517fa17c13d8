/*
 * Passes the bean confirmed in the HVAC layout to the fragment's control method.
 */
package piano.fragment.piano

internal class PianoMainFragmentShowControlViewOnSuccessClosure1x1(private val callback: PianoMainFragmentShowControlViewClosure) : PianoHVACLayout.OnConfirmListener {

    override fun onConfirm(bean: PianoHVACBean) {
        callback.fragment.control(bean)
    }

}
