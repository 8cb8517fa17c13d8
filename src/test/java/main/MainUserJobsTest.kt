/*
 * Exercises the profile tab's screens under Robolectric. Each test opens a screen from the user
 * tab, or starts an activity directly, and sets the server's reply for an endpoint before the tap
 * that calls it. It then checks the toast, the dialog text, the fields the app sent, and what the
 * stored User or XSPUtils hold afterwards. Forms are first submitted with fields left empty, so
 * each test also fixes the order in which a form reports its missing inputs. The gesture test and
 * its draw helper turn pad cell indexes into touch coordinates on the laid-out pad view.
 */
package main

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.hardware.camera2.params.Face
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import base.bean.main.User
import com.base.utils.XSPUtils
import main.main.LoginActivity
import main.user.GestureRegActivity
import main.user.GestureVerifyActivity
import main.user.UserFaceActivity
import main.user.UserFeedbackAddActivity
import main.user.UserFeedbackDetailActivity
import main.user.UserFeedbackMainActivity
import main.user.UserHeadActivity
import main.user.UserInfoActivity
import main.user.UserLogoutActivity
import main.user.UserSafeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Base64

/** The jobs of the "我的" tab: profile, its edits, avatar, face, password, feedback, account deletion, log-out; the gesture password. */
class MainUserJobsTest : MainAppTest() {
    @Test
    fun m16ProfileOnUserTab() {
        val main = userTab()
        // The tab shows the real name, while the nickname is only checked on the stored User.
        assertEquals("张三", main.text(R.id.user_main_name))
        assertEquals("小张", User.get().nickName)
    }

    @Test
    fun m17EditNicknameAndBindPhone() {
        userTab().click(R.id.user_main_more)
        val info = opened(UserInfoActivity::class.java)
        info.click(R.id.user_info_nick)
        // The nickname editor's field is taken as the last EditText in the view tree; clearing it
        // and confirming must be refused with a toast.
        all(info.window.decorView).filterIsInstance<EditText>().last().setText("")
        tapText(info, "确定")
        assertEquals("昵称不能为空", toast())
        info.click(R.id.user_info_nick)
        all(info.window.decorView).filterIsInstance<EditText>().last().setText("阿张")
        // The reply is registered before 确定 is tapped, since that tap sends the update request.
        server.reply("/cloud/users/update_users", "修改成功")
        tapText(info, "确定")
        assertEquals("阿张", sent("/cloud/users/update_users").getString("nickName"))
        info.click(R.id.user_info_tel)
        // The phone-binding form is a dialog, so its fields are looked up on the latest dialog
        // rather than on the activity.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.phone_number).setText("13800000000")
        // Both replies are chained up front: one for sending the code now, one for the binding
        // that 确定 submits later.
        server.reply("/cloud/users/code_phone", "验证码已发送").reply("/cloud/users/bind/phone", "绑定成功")
        dialog.findViewById<View>(R.id.send_code).performClick()
        assertEquals("13800000000", sent("/cloud/users/code_phone").getString("phonecode"))
        dialog.findViewById<EditText>(R.id.tel_yzm).setText("1234")
        tapText(info, "确定")
        // Number and code travel in one request, and joining them checks both in a single
        // assertion.
        assertEquals("13800000000 1234", sent("/cloud/users/bind/phone").run { getString("phonecode") + " " + getString("code") })
        assertEquals("13800000000", info.text(R.id.user_info_tel))
    }

    @Test
    fun m18AvatarFromGallery() {
        userTab().click(R.id.user_main_head)
        val head = opened(UserHeadActivity::class.java)
        head.click(R.id.user_head_more)
        tapText(head, "从相册选择")
        // The decoded bytes are written to a real file in the cache dir so that the Uri handed
        // back as the gallery result points at readable data.
        val png = File(head.cacheDir, "pick.png").apply { writeBytes(Base64.getDecoder().decode(PNG)) }
        server.replyJson("/cloud/optdata/img_user", """{"src":"/up/head.jpg"}""")
        answer(head, Intent().setData(Uri.fromFile(png)))
        // The upload carries exactly one part under the form field "file", and the src from the
        // reply becomes the user's avatar path.
        assertEquals(1, request("/cloud/optdata/img_user").files["file"]!!.size)
        assertEquals("/up/head.jpg", User.get().headImage)
    }

    @Test
    fun m19FaceNeedsExactlyOneFace() {
        val main = userTab()
        grant()
        main.click(R.id.user_main_face)
        val face = opened(UserFaceActivity::class.java)
        face.click(R.id.register)
        // Before any detection has been reported, registering is refused.
        assertEquals("请确认检测到人脸", toast())
        // Two faces with separate 9×9 boxes are reported, so the next tap is rejected by the
        // face-count check rather than the presence check.
        face.onFaceDetect(arrayOf(Face(Rect(0, 0, 9, 9), 90), Face(Rect(20, 0, 29, 9), 90)), arrayListOf())
        face.click(R.id.register)
        assertEquals("请确认人脸数只有一个", toast())
    }

    @Test
    fun m20ChangePasswordEndsAtLogin() {
        userTab().click(R.id.user_main_safe)
        val safe = opened(UserSafeActivity::class.java)
        safe.click(R.id.reg_submit)
        // The old-password check comes first; the mismatch toast only appears once all three
        // fields are filled and the new and repeated passwords differ.
        assertEquals("请输入原密码", toast())
        safe.type(R.id.psw_old, "old1")
        safe.type(R.id.psw_new, "new1")
        safe.type(R.id.psw_re, "new2")
        safe.click(R.id.reg_submit)
        assertEquals("两次密码不一致", toast())
        safe.type(R.id.psw_re, "new1")
        server.reply("/cloud/users/update_pwd_user", "")
        safe.click(R.id.reg_submit)
        assertEquals("new1 old1", sent("/cloud/users/update_pwd_user").run { getString("newPwd") + " " + getString("oldPwd") })
        dialogShows("修改密码成功,请重新登录")
        tapText(safe, "确定")
        // Confirming the success dialog empties the token and leads to the login screen.
        assertEquals("", User.get().token)
        opened(LoginActivity::class.java)
    }

    @Test
    fun m21FeedbackListDetailDeleteAndAdd() {
        userTab().click(R.id.user_main_feed_back)
        // The list reply holds one feedback with id 41, and the later delete request must carry
        // that id.
        server.replyJson("/cloud/feedback/list/user", """{"rows":[{"id":41,"content":"食堂太挤","addTime":0,"backContent":""}]}""")
        val list = opened(UserFeedbackMainActivity::class.java)
        // The first load asks for page 1 with isFinish false.
        assertEquals("false 1", sent("/cloud/feedback/list/user").run { "${getBoolean("isFinish")} ${getInt("pageIndex")}" })
        item(list.window.decorView, 0).findViewById<View>(R.id.layout).performClick()
        assertEquals("食堂太挤", opened(UserFeedbackDetailActivity::class.java).text(R.id.feedback_title))
        server.reply("/cloud/feedback/delete", "")
        item(list.window.decorView, 0).findViewById<View>(base.R.id.del).performClick()
        assertEquals(41, sent("/cloud/feedback/delete").getInt("id"))
        assertEquals("删除成功", toast())
        list.click(R.id.title_func)
        val add = opened(UserFeedbackAddActivity::class.java)
        add.click(R.id.message_submit_submit)
        assertEquals("请输入投诉反馈内容", toast())
        add.type(R.id.message_submit_content, "路灯坏了")
        server.reply("/cloud/feedback/save", "")
        add.click(R.id.message_submit_submit)
        assertEquals("路灯坏了", sent("/cloud/feedback/save").getString("content"))
        dialogShows("提交成功")
    }

    @Test
    fun m22DeleteAccountEndsAtLogin() {
        userTab().click(R.id.user_main_logout)
        val page = opened(UserLogoutActivity::class.java)
        page.click(R.id.logout_confirm)
        // Confirming without ticking the agreement box is refused. After ticking it, the first 确定
        // on the password dialog, with its field still empty, only prompts for the password.
        assertEquals("请先阅读并同意用户注销协议", toast())
        page.click(R.id.checkbox)
        page.click(R.id.logout_confirm)
        tapText(page, "确定")
        assertEquals("请输入登录密码进行认证", toast())
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.edit_password).setText("pw1")
        server.reply("/cloud/users/cance", "")
        tapText(page, "确定")
        assertEquals("pw1", sent("/cloud/users/cance").getString("password"))
        dialogShows("注销成功")
        tapText(page, "确定")
        // Both the access token and the refresh token are emptied.
        assertEquals("" to "", User.get().token to User.get().ref_token)
        opened(LoginActivity::class.java)
    }

    @Test
    fun m23LogOutAndWithdrawConsent() {
        val main = userTab()
        main.click(R.id.user_main_exit)
        tapText(main, "确定")
        assertEquals("", User.get().token)
        // Logging out empties the token, but the login form is still filled with the user's name.
        assertEquals("张三", opened(LoginActivity::class.java).text(R.id.et_name))
        main.click(R.id.user_main_suggest_withdraw)
        tapText(main, "确定")
        // Withdrawing consent clears the stored agreement flag and leaves the login's
        // read-agreement box unticked.
        assertFalse(User.get().agreement)
        assertFalse(opened(LoginActivity::class.java).findViewById<CheckBox>(R.id.login_read).isChecked)
    }

    @Test
    fun m29GesturePasswordSetThenVerified() {
        val reg = start(GestureRegActivity::class.java)
        // The same pattern is drawn twice, once to enter it and once to confirm it; after that the
        // flag is saved as true and the page finishes.
        repeat(2) { draw(reg, 0, 1, 2, 5) }
        assertEquals("true true", "${XSPUtils.get("gestureFlag", false)} ${reg.isFinishing}")
        // With gestureType 0, a matching pattern on the verify page leads on to MainActivity.
        XSPUtils.put("gestureType", 0)
        draw(start(GestureVerifyActivity::class.java), 0, 1, 2, 5)
        nextIntent(MainActivity::class.java)
        // With gestureType 1, the same pattern turns the gesture flag off and closes the page
        // instead.
        XSPUtils.put("gestureType", 1)
        val off = start(GestureVerifyActivity::class.java)
        draw(off, 0, 1, 2, 5)
        assertEquals("false true", "${XSPUtils.get("gestureFlag", true)} ${off.isFinishing}")
    }

    /** Draws through the gesture pad's points [cells] (0-8, row by row). */
    private fun draw(act: Activity, vararg cells: Int) {
        // The pad must be laid out so that its width is known; each of the 3×3 cells is a third of
        // that width.
        val pad = laidOut(act.findViewById(R.id.gesture))
        val cell = pad.width / 3f
        cells.forEachIndexed { i, c ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            // Each point is touched at the centre of its cell. For example, cell 5 is column 5 % 3
            // = 2 and row 5 / 3 = 1, so it is touched at (2.5·cell, 1.5·cell). Only the first
            // point is a DOWN; the rest are MOVEs.
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, cell * (c % 3 + 0.5f), cell * (c / 3 + 0.5f), 0))
        }
        // The UP ends the stroke, and idle() runs before the caller checks the outcome.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        idle()
    }
}
