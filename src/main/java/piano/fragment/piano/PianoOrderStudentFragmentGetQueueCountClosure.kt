/*
 * Handles the server reply to a queue-count request by opening one of three dialogs on the
 * fragment's activity, chosen by flags in the reply. Each dialog passes its button clicks to a
 * separate handler object that is built with this closure, and getFragment lets that handler reach
 * the fragment.
 */
package piano.fragment.piano

import base.http.OnOkGo
import com.afollestad.ason.Ason
import com.base.views.XDialog

class PianoOrderStudentFragmentGetQueueCountClosure(private val fragment: PianoOrderStudentFragment) : OnOkGo<Ason>() {
    fun getFragment() = fragment

    override fun onSuccess(result: Ason) {
        result.apply {
            // isUsePnroom is tested first, so it wins even when isList is also true; the dialog
            // asks whether to confirm going on to the piano.
            if (getBool("isUsePnroom")) {
                XDialog.getInstance(fragment.mActivity)
                        .setWarm("排队成功，是否确认上琴？")
                        .setCancelBtn("取消")
                        .setConfirmBtn("确定")
                        .setOnBtnClick(PianoOrderStudentFragmentGetQueueCountOnSuccessClosure1x1(this@PianoOrderStudentFragmentGetQueueCountClosure))
                        .show()
            } else if (getBool("isList")) {
                // count is read as Any and placed into the text by its string form; for example, a
                // count of 3 shows that three people are ahead.
                XDialog.getInstance(fragment.mActivity)
                        .setWarm("正在排队中...前方还有${get<Any>("count")}人...")
                        .setCancelBtn("取消排队")
                        .setConfirmBtn("继续等待")
                        .setOnBtnClick(PianoOrderStudentFragmentGetQueueCountOnSuccessClosure1x2(this@PianoOrderStudentFragmentGetQueueCountClosure))
                        .show()
            } else {
                // Reached only when both flags are false; the cancel label passed here is empty.
                XDialog.getInstance(fragment.mActivity)
                        .setWarm("当前已不在队列中...")
                        .setCancelBtn("")
                        .setConfirmBtn("确定")
                        .setOnBtnClick(PianoOrderStudentFragmentGetQueueCountOnSuccessClosure1x3(this@PianoOrderStudentFragmentGetQueueCountClosure))
                        .show()
            }
        }
    }

    override fun onError(error: String) {

    }

}
