/*
 * Handles the instrument-type response: it refills the fragment's shared typeDatas list with each
 * row's paramname, then opens a selection dialog whose choice
 * PianoOrderMainFragmentShowPianoTypeOnSuccessClosure1x1 receives.
 */
package piano.fragment.piano


import base.http.OnOkGo
import base.utils.SelectDialogHelper

import com.afollestad.ason.Ason
import com.base.views.XToast

/**
 * 加载乐器类型，并弹出类型选择框
 */
class PianoOrderMainFragmentShowPianoTypeClosure(val fragment: PianoOrderMainFragment) : OnOkGo<Ason>() {

    override fun onSuccess(result: Ason) {
        //加载乐器类型列表
        fragment.typeDatas.clear()
        for (o in result.getJsonArray("rows")) {
            // A row without paramname adds an empty string instead of being skipped.
            fragment.typeDatas.add((o as Ason).get("paramname", ""))
        }

        if (fragment.typeDatas.size == 0) {
            XToast.normal("暂无可选择类型")
            return
        }

        SelectDialogHelper.showStringSelect(fragment.mActivity, fragment.typeDatas, "乐器类型", PianoOrderMainFragmentShowPianoTypeOnSuccessClosure1x1(this))
    }

    override fun onError(error: String) {

    }
}
