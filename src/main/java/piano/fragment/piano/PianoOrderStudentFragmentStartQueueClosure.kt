/*
 * Handles a queue request's response: a count of -1 shows the server message, and any other count
 * reports the queue position, swaps the order button for the queue button, and, when notifications
 * are off for the app, offers a dialog that opens this app's system details screen.
 */
package piano.fragment.piano

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.core.app.NotificationManagerCompat

import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.base.views.XDialog
import com.base.views.XToast

import piano.R

class PianoOrderStudentFragmentStartQueueClosure internal constructor(private val fragment: PianoOrderStudentFragment) :
    OnOkGo<Ason>() {


    override fun onSuccess(result: Ason) {
        // A count of -1 marks a rejected request; the msg field is shown, with an empty default
        // when it is absent.
        if (result.getInt("count") == -1) {
            XToast.normal(result["msg", ""])
        } else {

            XToast.normal("排队成功...前方还有" + result.getInt("count") + "人...")

            // After a successful join the queue button is shown and the order button hidden, so
            // the user cannot queue twice from this view.
            val btnQueue = fragment.view!!.findViewById<TextView>(R.id.btn_queue)
            btnQueue.setVisibility(View.VISIBLE);
            val btnOrder = fragment.view!!.findViewById<Button>(R.id.btn_order)
            btnOrder.setVisibility(View.GONE);

            if (!NotificationManagerCompat.from(fragment.mActivity).areNotificationsEnabled()) {
                // Only button state 0 opens settings; any other state does nothing here.
                XDialog.getInstance(fragment.mActivity)
                    .setWarm("未开启-通知-功能，为了能够及时提醒排队信息，请点击确定前往设置")
                    .setCancelBtn("取消").
                    setConfirmBtn("前往设置")
                    .setOnBtnClick { context: Context?, dialog: Dialog?, state: Int ->
                        if (state == 0) {
                            val intent: Intent = Intent()

                            //这些参数是系统默认的，不用管
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
                            // Builds a "package:" uri for this app, so the details screen opens on
                            // this app rather than a list of apps.
                            val uri: Uri = Uri.fromParts("package", fragment.mActivity.packageName, null);

                            intent.data = uri;
                            fragment.startActivity(intent);
                        }
                    }
                    .show()
            }
        }
    }

    override fun onError(error: String) {
    }

}
