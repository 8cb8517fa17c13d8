/*
 * Lets the user choose a network mode for one piano-room device, checks the fields that mode
 * needs, saves them, and shows them as a QR code. initData reads the PianoRoom from the host
 * activity, fills the header text, and restores the last saved entries from the "dataEquipment"
 * SharedPreferences. The radio group sets n_open. The submit button checks the inputs for that
 * mode and then calls show(). show() writes every field back to the same preferences, builds a
 * Person from the same text plus the device IP, serializes it to JSON with Ason, and displays it
 * as a QR code in an XDialog. Submit dereferences repair with !!, so initData must run before the
 * button is pressed.
 */
package piano.fragment.equipment

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import base.base.BaseFragment
import base.bean.piano.PianoRoom
import com.afollestad.ason.Ason
import com.base.utils.XUtils
import com.base.utils.XViewHelper
import com.base.views.XDialog
import com.base.views.XToast
import com.bumptech.glide.Glide
import com.yzq.zxinglibrary.encode.CodeCreator
import piano.R

class EquipmentListDetailsFragment : BaseFragment() {
    /**
     * Holds the selected network mode: 0, 1 or 2 from the radio group. It is null before anything
     * is chosen and -1 when restored with no saved value. Both null and -1 fall through to the
     * "choose a configuration" toast on submit.
     */
    private var n_open: Int? = null
    private var p_port: Int? = null
    private var l_port: Int? = null
    private var n_ip: String = ""
    private var n_ssid: String = ""
    private var n_psw: String = ""
    private var n_type: String = ""
    private var n_mask: String = ""
    private var n_gate: String = ""
    private var n_dns: String = ""
    private var p_ip: String = ""
    /**
     * Holds the device being configured. It is set only in initData and read with !! by submit and
     * show(), so it must be non-null before either runs.
     */
    private var repair: PianoRoom? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_equipment_list_details)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        // Maps the checked button's label text to n_open. The three labels give 0, 1 and 2. Any
        // other label leaves n_open unchanged.
        requireView().findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener { _, i ->
            when ((findViewById(i) as RadioButton).text.toString()) {
                "不配置" -> {
                    n_open = 0
                }
                "以太网" -> {
                    n_open = 1
                }
                "WIFI" -> {
                    n_open = 2
                }
            }
        }
        requireView().findViewById<Button>(R.id.fragment_equipment_list_details_submit)
            .setOnClickListener {
                // A missing device IP is only reported; the network check still runs
                if (repair!!.ip == "") {
                    XToast.normal("未配置设备IP，请在后台配置IP")
                }
                when {
                    // Mode 0 needs no field checks. Mode 1 needs the mask, gateway and DNS. Mode 2
                    // needs the WiFi name, password and type first, then the same three. Checks
                    // run in order, so only the first empty field gets a toast, and show() runs
                    // only when all of them pass.
                    n_open == 0 -> {
                        show()
                    }
                    n_open == 1 -> {
                        if (requireView().findViewById<EditText>(R.id.equipment_list_details_mask).text.toString() == "") {
                            XToast.normal("请输入掩码")
                        } else if (requireView().findViewById<EditText>(R.id.equipment_list_details_gateway).text.toString() == "") {
                            XToast.normal("请输入网关")
                        } else if (requireView().findViewById<EditText>(R.id.equipment_list_details_dns).text.toString() == ""
                        ) {
                            XToast.normal("请输入DNS")
                        } else {
                            show()
                        }
                    }
                    n_open == 2 -> {
                        if (requireView().findViewById<EditText>(R.id.equipment_list_details_wifiName).text.toString() == "") {
                            XToast.normal("请输入WIFI名称")
                        } else if (requireView().findViewById<EditText>(R.id.equipment_list_details_wifiPassword).text.toString() == ""
                        ) {
                            XToast.normal("请输入WIFI密码 ")
                        } else if (requireView().findViewById<EditText>(R.id.equipment_list_details_wifiType).text.toString() == ""
                        ) {
                            XToast.normal("请输入WIFI类型")
                        } else if (requireView().findViewById<EditText>(R.id.equipment_list_details_mask).text.toString() == ""
                        ) {
                            XToast.normal("请输入掩码")
                        } else if (requireView().findViewById<EditText>(R.id.equipment_list_details_gateway).text.toString() == ""
                        ) {
                            XToast.normal("请输入网关")
                        } else if (requireView().findViewById<EditText>(R.id.equipment_list_details_dns).text.toString() == ""
                        ) {
                            XToast.normal("请输入DNS")
                        } else {
                            show()
                        }
                    }
                    else -> XToast.normal("请选择网络配置")
                }
            }
    }

    fun show() {
        // Inflates the QR dialog layout. Its e_code_content image and confirm_problem button are
        // used further down.
        val viewHelper = XViewHelper(mActivity as Context, R.layout.layout_piano_e_code)
        val sharedPreferences = mActivity?.getSharedPreferences("dataEquipment", Context.MODE_PRIVATE)
        // Throws if mActivity is null, because the editor is forced with !!.
        val edit = sharedPreferences?.edit()!!
        // Every field is saved whatever the mode. An Ethernet submit therefore also overwrites the
        // stored WiFi name, password and type with the current text.
        edit.putString("n_ssid", requireView().findViewById<EditText>(R.id.equipment_list_details_wifiName).text.toString())
        edit.putString("n_psw", requireView().findViewById<EditText>(R.id.equipment_list_details_wifiPassword).text.toString())
        edit.putString("n_type", requireView().findViewById<EditText>(R.id.equipment_list_details_wifiType).text.toString())
        edit.putString("n_mask", requireView().findViewById<EditText>(R.id.equipment_list_details_mask).text.toString())
        edit.putString("n_gate", requireView().findViewById<EditText>(R.id.equipment_list_details_gateway).text.toString())
        edit.putString("n_dns", requireView().findViewById<EditText>(R.id.equipment_list_details_dns).text.toString())
        edit.putString("p_ip", requireView().findViewById<EditText>(R.id.equipment_list_details_serverIp).text.toString())
        // An empty port field is stored as -1, which initData treats as "not set". For example, ""
        // stores -1 and "8080" stores 8080. Non-empty text must parse as an Int.
        edit.putInt("p_port", if (requireView().findViewById<EditText>(R.id.equipment_list_details_serverPort).text.toString() == "") -1 else requireView().findViewById<EditText>(R.id.equipment_list_details_serverPort).text.toString().toInt())
        edit.putInt("l_port", if (requireView().findViewById<EditText>(R.id.equipment_list_details_equipmentPort).text.toString() == "") -1 else requireView().findViewById<EditText>(R.id.equipment_list_details_equipmentPort).text.toString().toInt())
        // n_open is non-null here because show() is only reached from the 0, 1 and 2 branches of
        // submit.
        edit.putInt("n_open", n_open!!)
        edit.apply()
        // The payload repeats the saved text but takes n_ip from repair, not from any input. Empty
        // port fields become null here instead of the -1 used in the preferences.
        val person = Person(
            n_open!!,
            repair!!.ip,
            requireView().findViewById<EditText>(R.id.equipment_list_details_wifiName).text.toString(),
            requireView().findViewById<EditText>(R.id.equipment_list_details_wifiPassword).text.toString(),
            requireView().findViewById<EditText>(R.id.equipment_list_details_wifiType).text.toString(),
            requireView().findViewById<EditText>(R.id.equipment_list_details_mask).text.toString(),
            requireView().findViewById<EditText>(R.id.equipment_list_details_gateway).text.toString(),
            requireView().findViewById<EditText>(R.id.equipment_list_details_dns).text.toString(),
            requireView().findViewById<EditText>(R.id.equipment_list_details_serverIp).text.toString(),
            if (requireView().findViewById<EditText>(R.id.equipment_list_details_serverPort).text.toString() == "") null else requireView().findViewById<EditText>(R.id.equipment_list_details_serverPort).text.toString().toInt(),
            if (requireView().findViewById<EditText>(R.id.equipment_list_details_equipmentPort).text.toString() == "") null else requireView().findViewById<EditText>(R.id.equipment_list_details_equipmentPort).text.toString().toInt()
        )
        val image = viewHelper.getView<ImageView>(R.id.e_code_content)
        // The JSON text from Ason is what gets encoded into the QR image.
        val resultToJson = Ason.serialize(person).toString()
        // Renders the JSON as a square QR bitmap whose width and height both come from
        // XUtils.value2dp(300).
        val bitmap = CodeCreator.createQRCode(
            resultToJson,
            XUtils.value2dp(300),
            XUtils.value2dp(300),
            null
        )
        // Glide loads the bitmap into the dialog's ImageView.
        Glide.with(mActivity as FragmentActivity).load(bitmap).into(image)
        // The confirm button closes the dialog through XDialog's static dismiss.
        viewHelper.setOnClickListener(R.id.confirm_problem) {
            XDialog.dismiss()
        }
        // Shows the inflated layout as a custom XDialog view. A new dialog is shown on every
        // successful submit.
        XDialog.getInstance(mActivity).setCustomView(viewHelper.convertView)
            .setWidth(0.9f).show()
    }

    override fun initData() {
        // Looks up the device in the activity under "pianoRoomItem" with null as the default. If
        // it is absent, the !! on the next lines throws.
        repair = mActivity["pianoRoomItem", null]
        val s =
            "${repair!!.devicename}-设置参数配置"
        val s2 =
            "(设备IP:${repair!!.ip}/设备编号:${repair!!.devicemark})"
        // The title shows the device name. The second line shows its IP and device mark.
        requireView().findViewById<TextView>(R.id.title_text).text = s
        requireView().findViewById<TextView>(R.id.equipment_list_details_text).text = s2
        // Restores the text fields from the values show() last saved. Missing keys give empty
        // strings.
        val sharedPreferences = mActivity?.getSharedPreferences("dataEquipment", Context.MODE_PRIVATE)!!
        requireView().findViewById<EditText>(R.id.equipment_list_details_wifiName).setText(sharedPreferences.getString("n_ssid", ""))
        requireView().findViewById<EditText>(R.id.equipment_list_details_wifiPassword).setText(sharedPreferences.getString("n_psw", ""))
        requireView().findViewById<EditText>(R.id.equipment_list_details_wifiType).setText(sharedPreferences.getString("n_type", ""))
        requireView().findViewById<EditText>(R.id.equipment_list_details_mask).setText(sharedPreferences.getString("n_mask", ""))
        requireView().findViewById<EditText>(R.id.equipment_list_details_gateway).setText(sharedPreferences.getString("n_gate", ""))
        requireView().findViewById<EditText>(R.id.equipment_list_details_dns).setText(sharedPreferences.getString("n_dns", ""))
        requireView().findViewById<EditText>(R.id.equipment_list_details_serverIp).setText(sharedPreferences.getString("p_ip", ""))
        // Ports are filled only when the stored value is not -1, so a port saved empty stays blank
        // instead of showing "-1".
        if (sharedPreferences.getInt("p_port", -1) != -1) requireView().findViewById<EditText>(R.id.equipment_list_details_serverPort).setText(sharedPreferences.getInt("p_port", -1).toString())
        if (sharedPreferences.getInt("l_port", -1) != -1) requireView().findViewById<EditText>(R.id.equipment_list_details_equipmentPort).setText(sharedPreferences.getInt("l_port", -1).toString())
        // Restores the mode, or -1 if never saved. With -1, no radio button is checked and submit
        // asks the user to choose one.
        n_open=sharedPreferences.getInt("n_open", -1)
        // Checking a button here can also fire the change listener if initView has already
        // attached it. That listener sets n_open to the same value.
        when (n_open) {
            0 -> requireView().findViewById<RadioButton>(R.id.equipment_list_details_radioButton).isChecked =
                true
            1 -> requireView().findViewById<RadioButton>(R.id.equipment_list_details_radioButton1).isChecked =
                true
            2 -> requireView().findViewById<RadioButton>(R.id.equipment_list_details_radioButton2).isChecked =
                true
        }
    }

    /**
     * Person is the payload serialized into the QR code. Its ports are nullable, so empty port
     * fields serialize as null rather than the -1 sentinel kept in SharedPreferences.
     */
    data class Person(
        val n_open: Int,
        val n_ip: String,
        val n_ssid: String,
        val n_psw: String,
        val n_type: String,
        val n_mask: String,
        val n_gate: String,
        val n_dns: String,
        val p_ip: String,
        val p_port: Int?,
        val l_port: Int?
    )
}
