/*
 * Shows a bottom sheet of actions on one interaction comment and passes the chosen action back
 * through CallBack. The caller gives the comment and its list position with setComment, which must
 * run before the content is initialised, because the click handlers and the ownership check
 * dereference the comment. Each button dismisses the popup and reports a type code together with
 * the position and comment. The delete button is visible only when the signed-in user's id equals
 * the comment's userId.
 */
package main.interaction

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView

import base.bean.main.InteractionComment
import base.bean.main.User

import com.base.utils.XUtils
import com.lxj.xpopup.core.BottomPopupView

import main.R

class CommentPopupOpt(context: Context) : BottomPopupView(context) {
    private var position: Int = 0
    private var comment: InteractionComment? = null
    private var callback: CallBack? = null

    override fun getImplLayoutId(): Int {
        return R.layout.layout_popup_opt
    }

    override fun initPopupContent() {
        super.initPopupContent()
        var view: View = findViewById(R.id.navigationView)
        val params = view.layoutParams
        // Casting context to Activity means this popup must be built with an Activity context.
        if (XUtils.isMIUI()) {
            //MIUI机型需根据导航栏是否显示来设置高度
            if (XUtils.isMIUINavigationBarShow(context as Activity)) {
                params.height = XUtils.getNavigationBarHeight(context as Activity)
            } else {
                params.height = 0
            }
        } else {
            params.height = 0
        }

        findViewById<TextView>(R.id.reply).setOnClickListener {
            dismiss()
            callback?.onBack(0,position, comment!!)
        }
        // The delete view is looked up in base.R, unlike the reply and report views.
        val report = findViewById<TextView>(base.R.id.del)
        report.setOnClickListener {
            dismiss()
            callback?.onBack(3,position, comment!!)
        }
        if (User.get().userId == XUtils.convertToStr(comment!!.userId)) {
            //是本人
            report.visibility = View.VISIBLE
        } else {
            report.visibility = View.GONE
        }
        findViewById<TextView>(R.id.report).setOnClickListener {
            dismiss()
            callback?.onBack(4,position, comment!!)
        }
    }
    /**
     * Sets delete visibility again so that a comment set after the view exists still updates it,
     * and the null checks skip this step before the layout is inflated.
     */
    fun setComment(position: Int, comment: InteractionComment){
        this.comment = comment
        this.position = position
        if (User.get().userId == XUtils.convertToStr(comment!!.userId)) {
            if (findViewById<View>(base.R.id.del) != null) {

                findViewById<TextView>(base.R.id.del).setVisibility(View.VISIBLE)
            }
        } else {
            if (findViewById<View>(base.R.id.del) != null) {
                findViewById<TextView>(base.R.id.del).setVisibility(View.GONE)
            }
        }
    }

    override fun onShow() {
        super.onShow()
    }

    fun setCallBack(callBack: CallBack){
        callback = callBack
    }

    /**
     * type is 0 for reply, 3 for delete and 4 for report.
     */
    interface CallBack{
        fun onBack(type: Int, position: Int, optItem: InteractionComment)
    }
}
