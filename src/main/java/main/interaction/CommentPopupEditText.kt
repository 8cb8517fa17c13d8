/*
 * A bottom popup for writing a comment, or a reply to another comment, on the item identified by
 * itaId, and posting it to the cloud endpoint. Callers set the target with setReplyParam, and
 * initPopupContent wires up the send button, the empty-input watcher and the keyboard listener.
 * The send button only posts when the input is non-empty. On success the popup dismisses, notifies
 * the optional CallBack, hides the keyboard and clears the input. Closing the soft keyboard
 * dismisses the popup, and destory releases the keyboard listener helper.
 */
package main.interaction

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import base.http.Https
import base.http.OnOkGo
import com.afollestad.ason.Ason
import com.base.utils.KeyboardUtil
import com.base.utils.XUtils
import com.base.views.XToast
import com.lxj.xpopup.core.BottomPopupView
import main.R

class CommentPopupEditText(context: Context) : BottomPopupView(context) {

    /**
     * Request parameters filled by setReplyParam and read by comment(); an empty cmtId means a
     * top-level comment rather than a reply.
     */
    private var itaId = 0
    private var mOriginHeight = 0
    private var mPreHeight = 0
    private var cmtId = ""
    private var replyId = ""
    private var replyName = ""
    /**
     * Updated by the text watcher and checked by the send click; starts true so tapping send
     * before typing does nothing.
     */
    private var isEditTextEmpty = true
    private lateinit var callBack: CallBack
    private val keyboardUtil by lazy {
        KeyboardUtil(context as Activity, bottomPopupContainer)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_oa_comment_popup_edittext
    }

    override fun initPopupContent() {
        super.initPopupContent()

        //获取虚拟按键的高度
        val navigationView = findViewById<View>(R.id.navigationView)
        // The spacer under the input is only non-zero on MIUI with a visible navigation bar.
        navigationView.layoutParams.height = if (XUtils.isMIUI())
            if (XUtils.isMIUINavigationBarShow(this.context as Activity)) XUtils.getNavigationBarHeight(this.context as Activity) else 0
        else 0

        findViewById<TextView>(R.id.comment_send).setOnClickListener {
            if (!isEditTextEmpty) {
                comment()
            }
        }

        // For example, cmtId "" gives the post-comment hint, while cmtId "5" with replyName "R"
        // gives "回复给 R".
        val hint = if (TextUtils.isEmpty(cmtId))
            "发表评论"
        else
            "回复给 $replyName"
        this.findViewById<TextView>(piano.R.id.comment_text).text = hint

        //添加输入监听【判断输入框是否为空】
        findViewById<EditText>(R.id.comment_editText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The send button's colour changes with the empty state, to match whether tapping
                // it will post.
                if (s.isEmpty()) {
                    isEditTextEmpty = true
                    this@CommentPopupEditText.findViewById<TextView>(R.id.comment_send)
                        .setTextColor(Color.parseColor("#D4EEFF"))
                } else {
                    isEditTextEmpty = false
                    this@CommentPopupEditText.findViewById<TextView>(R.id.comment_send)
                        .setTextColor(Color.parseColor("#29ACFE"))
                }
            }
        })

        //添加监听软键盘，如果关闭键盘自动关闭popup
        keyboardUtil.setKeyBoardListener(object : KeyboardUtil.KeyBoardListener {
            // Any keyboard close, including hideInput after a successful send, also dismisses the
            // popup.
            override fun onKeyboardChange(isOpen: Boolean) {
                if (!isOpen) {
                    dismiss()
                }
            }
        })
    }

    override fun onShow() {
        super.onShow()
    }

    fun destory() {
        keyboardUtil.destroy()
    }

    fun setReplyParam(itaId: Int, cmtId: String, replyId: String, replyName: String) {
        // The draft is cleared only when the reply target changes, so reopening for the same
        // replyId keeps it; the null check covers calls made before the content view exists.
        if (this.replyId != replyId && findViewById<EditText>(R.id.comment_editText) != null){
            findViewById<EditText>(R.id.comment_editText).setText("")
        }

        this.itaId = itaId
        this.cmtId = cmtId
        this.replyId = replyId
        this.replyName = replyName
        val hint = if (TextUtils.isEmpty(cmtId))
            "发表评论"
        else
            "回复给 $replyName"
        // Before the content view exists, the hint is instead applied from these fields in
        // initPopupContent.
        if (findViewById<TextView>(piano.R.id.comment_text)!=null){
            this.findViewById<TextView>(piano.R.id.comment_text).text = hint
        }
    }

    /**
     * cmtContent is read from the EditText when the request is built.
     */
    fun comment() {
        Https.getInstance(context as Activity)
                .setParams("itaId", itaId)
                .setParams("cmtContent", editTextValue)
                .setParams("replyCmtId", cmtId)
                .setParams("replyId", replyId)
                .executeCloud("optdata/10012", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        XToast.normal("评论成功")
                        // The callback receives the cmtId this comment replied to, and the input
                        // is cleared so the next opening starts empty.
                        dismiss()
                        if (::callBack.isInitialized) callBack.onSend(cmtId, result)
                        keyboardUtil.hideInput()
                        findViewById<EditText>(R.id.comment_editText).setText("")
                    }

                    override fun onError(error: String) {
                        // On error the popup stays open and the typed text is kept for a retry.
                        XToast.normal(error)
                    }
                })
    }

    interface CallBack {
        fun onSend(cmtId: String, result: Ason)
    }

    /**
     * Optional; comment() skips the notification when no callback has been set.
     */
    fun setCallBack(callBack: CallBack) {
        this.callBack = callBack
    }

    val editTextValue: String
        get() = findViewById<EditText>(R.id.comment_editText).text.toString()
}
