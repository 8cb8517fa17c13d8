/*
 * A bottom popup for typing a comment. Once laid out, it sets a bottom spacer to the navigation
 * bar height on MIUI, tracks whether the input is empty and recolors the send button to match.
 * Tapping send with text and a registered callback dismisses the popup, hands the text to the
 * callback, then clears the field. Hiding the soft keyboard also dismisses it, and destroy
 * releases the keyboard helper, so setCallBack must be called before send can do anything.
 */
package oa.fragment.comment

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.base.utils.KeyboardUtil
import com.base.utils.XUtils
import com.lxj.xpopup.core.BottomPopupView
import oa.R

class CommentPopupEditText(context: Context) : BottomPopupView(context) {
    private var callBack: CallBack? = null
    private var isEditTextEmpty = true
    /**
     * Lazy, so it is first created in initPopupContent; it casts context to Activity, so building
     * the popup with a non-Activity context throws there.
     */
    private val keyboardUtil: KeyboardUtil by lazy { KeyboardUtil(context as Activity, bottomPopupContainer) }
    override fun getImplLayoutId(): Int {
        return R.layout.layout_oa_comment_popup_edittext
    }

    override fun initPopupContent() {
        super.initPopupContent()

        val navigationView: View = findViewById(R.id.navigationView)
        val lp = navigationView.layoutParams
        val heightNavigationBar: Int
        // The spacer stays at height 0 unless the device is MIUI and reports its navigation bar as
        // shown.
        heightNavigationBar = if (XUtils.isMIUI() && XUtils.isMIUINavigationBarShow(context as Activity)) {
            XUtils.getNavigationBarHeight(context as Activity)
        } else {
            0
        }
        lp.height = heightNavigationBar
        findViewById<TextView>(R.id.comment_send).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                // Empty input or no registered callback makes the tap a no-op.
                if (!isEditTextEmpty && callBack != null) {
                    dismiss()
                    if (callBack != null) {
                        // The text is read after dismiss but before the field is cleared, so the
                        // callback receives what was typed.
                        callBack!!.onSend(editTextValue)
                    }
                    // Clearing fires onTextChanged with empty text, which sets isEditTextEmpty
                    // back to true and restores the empty-state color.
                    findViewById<EditText>(R.id.comment_editText).setText("")
                }
            }
        })

        val popupTitle: TextView = findViewById(R.id.comment_text)
        popupTitle.text = "发表评论"
        findViewById<EditText>(R.id.comment_editText).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isEmpty()) {
                    isEditTextEmpty = true
                    findViewById<TextView>(R.id.comment_send).setTextColor(Color.parseColor("#D4EEFF"))
                } else {
                    isEditTextEmpty = false
                    findViewById<TextView>(R.id.comment_send).setTextColor(Color.parseColor("#29ACFE"))
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
        // Any keyboard hide dismisses the popup, including the user closing the keyboard by hand.
        keyboardUtil.setKeyBoardListener { isShow -> if (!isShow) dismiss() }
    }

    override fun onShow() {
        super.onShow()
    }

    override fun destroy() {
        super.destroy()
        // Reading the lazy property here creates the helper if initPopupContent never ran.
        keyboardUtil.destroy()
    }

    fun setCallBack(callBack: CallBack) {
        this.callBack = callBack
    }

    val editTextValue: String get() = findViewById<EditText>(R.id.comment_editText).text.toString()

    interface CallBack {
        fun onSend(result: String)
    }
}
