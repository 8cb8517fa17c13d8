/*
 * Fills the fragment's shared typeDatas list from the response rows, with "乐器类型" always first,
 * then opens a string selection dialog over that list, passing a callback built from this object;
 * errors only show a toast.
 */
package piano.fragment.piano

import base.http.OnOkGo
import base.utils.SelectDialogHelper

import com.afollestad.ason.Ason
import com.base.views.XToast

class PianoFaceFragmentShowPianoTypeClosure(val fragment: PianoFaceFragment) : OnOkGo<Ason>() {
    override fun onSuccess(result: Ason) {
        fragment.typeDatas.clear()
        fragment.typeDatas.add("乐器类型")
        result.getJsonArray("rows").forEach {
            // Rows without paramname add an empty string.
            fragment.typeDatas.add((it as Ason).get("paramname", ""))
        }
        SelectDialogHelper.showStringSelect(fragment.mActivity, fragment.typeDatas, "乐器类型", PianoFaceFragmentShowPianoTypeOnSuccessClosure1x1(this))

    }

    override fun onError(error: String) {
        XToast.normal(error)
    }

}
