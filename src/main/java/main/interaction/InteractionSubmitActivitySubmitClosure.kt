/*
 * Receives the submit request's result: on success it turns the response into an Interaction,
 * posts it on EventBus, shows a toast and later leaves the activity; on error it only shows the
 * message.
 */
package main.interaction

import base.bean.main.Interaction
import base.http.OnOkGo
import com.afollestad.ason.Ason
import com.base.utils.XHandler
import com.base.views.XToast
import org.greenrobot.eventbus.EventBus

class InteractionSubmitActivitySubmitClosure internal constructor(private val activity: InteractionSubmitActivity) : OnOkGo<Ason>() {

    override fun onSuccess(result: Ason) {
        //提交成功
        val interaction = Ason.deserialize(result, Interaction::class.java)
        interaction.eventType = 5
        EventBus.getDefault().post(interaction)
        XToast.normal("发布成功")
        // Leaving is deferred through XHandler rather than called directly, so the toast is raised
        // first.
        XHandler.get().putTask(300, object : XHandler.CallBack {
            override fun onBack() {
                activity.backTo()
            }
        })
    }

    override fun onError(error: String) {
        XToast.normal(error)
    }
}
