/*
 * When XHandler calls onBack, tells the user the upload was cancelled and cancels OkGo requests
 * tagged with the activity's class name.
 */
package main.interaction

import com.base.utils.XHandler
import com.base.views.XToast
import com.lzy.okgo.OkGo

class InteractionSubmitActivityInitViewClosure1x1(private val closure: InteractionSubmitActivityInitViewClosure) : XHandler.CallBack {
    override fun onBack() {
        XToast.normal("已取消上传")
        OkGo.getInstance().cancelTag(closure.activity.mContext.javaClass.simpleName)
    }
}
