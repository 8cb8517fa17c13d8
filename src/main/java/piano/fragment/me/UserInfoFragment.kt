/*
 * Shows a member's profile screen where the member can pick one teacher and two professions.
 * initData fetches the profile into the text views and the six id/name fields, and also fetches
 * two grouped lists into the picker lists. Tapping a row opens a two-level picker. A choice
 * updates that row and its id/name pair, then saveDate posts all six values together with the
 * memberId. The picker lists are filled only by asynchronous callbacks, so a picker opened before
 * a response arrives shows only what has been added so far.
 */
package piano.fragment.me

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment
import base.bean.main.User
import base.bean.piano.Teacher
import base.http.HttpHelper
import base.http.OnOkGo
import base.utils.SelectDialogHelper

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.utils.XAsonUtils
import com.base.utils.XUtils
import com.base.views.XToast
import com.contrarywind.interfaces.IPickerViewData

import piano.R

class UserInfoFragment : BaseFragment() {

    /**
     * Both lists are assigned in initView. The list callbacks in initData add to them, so initView
     * must have run before those responses arrive.
     */
    lateinit var datas : ArrayList<Teacher>
    lateinit var datas1 : ArrayList<Teacher>
    /**
     * These two lists are parallel: cityItems[i] holds the child entries for provinceItems[i].
     * This is how the picker's group index and child index map to one chosen entry.
     */
    val provinceItems = mutableListOf<AddressInfoPO>();
    val cityItems = mutableListOf<MutableList<AddressInfoPO>>();
    /**
     * The second parallel pair is filled from getlist/10002_2 and shared by both profession
     * pickers.
     */
    val provinceItems1 = mutableListOf<AddressInfoPO>();
    val cityItems1 = mutableListOf<MutableList<AddressInfoPO>>();
    /**
     * These hold the current selections, seeded from the profile response. Each save sends all
     * six, so choosing a teacher also resends whatever profession values are held at that moment.
     */
    var tearcherId = ""
    var tearchername = ""
    var professionId1 = ""
    var professionname1 = ""
    var professionId2 = ""
    var professionname2 = ""

    /** 选择器的数据项 **/
    data class AddressInfoPO(val professionId: String, val professionname: String):
        IPickerViewData {

        /**
         * For child entries, professionname carries a member's membername and professionId carries
         * its membercode, so the picker text is the member name.
         */
        override fun getPickerViewText() = professionname
    }

    /**
     * The layout is set here; all views are later looked up through requireView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_user_info)
    }

    /** 显示专业/教师两级选择器 **/
    fun showAddressPicker(provinceItems: List<AddressInfoPO>, cityItems: List<List<AddressInfoPO>>) {
        // option1 arrives as a String and is parsed with toInt to index the outer list; option2
        // indexes the inner one. For example, "1" and 0 select cityItems[1][0]. Only the child's
        // name and id are kept, not the group's.
        SelectDialogHelper.showOptionsSelect(mActivity, provinceItems, cityItems, "选择", object : SelectDialogHelper.ObjectBack {
            override fun onBack(option1: String, option2: Int) {
                requireView().findViewById<TextView>(R.id.user_info_tearchername).text = cityItems[option1.toInt()][option2].professionname
                tearchername = cityItems[option1.toInt()][option2].professionname
                tearcherId = cityItems[option1.toInt()][option2].professionId
                // A blank name still updates the text and fields but skips the save.
                if(tearchername != ""){
                    saveDate()
                }
            }
        })
    }
    /**
     * This follows the same flow as showAddressPicker, but writes the first profession's text view
     * and professionId1/professionname1.
     */
    fun showAddressPicker1(provinceItems1: List<AddressInfoPO>, cityItems1: List<List<AddressInfoPO>>) {
        SelectDialogHelper.showOptionsSelect(mActivity, provinceItems1, cityItems1, "选择", object : SelectDialogHelper.ObjectBack {
            override fun onBack(option1: String, option2: Int) {
                requireView().findViewById<TextView>(R.id.user_info_professionname1).text = cityItems1[option1.toInt()][option2].professionname
                professionname1 = cityItems1[option1.toInt()][option2].professionname
                professionId1 = cityItems1[option1.toInt()][option2].professionId
                if(professionname1 != ""){
                    saveDate()
                }
            }
        })
    }
    /**
     * This reads the same lists as showAddressPicker1 and writes the second profession's fields,
     * so both profession rows offer identical choices.
     */
    fun showAddressPicker2(provinceItems1: List<AddressInfoPO>, cityItems1: List<List<AddressInfoPO>>) {
        SelectDialogHelper.showOptionsSelect(mActivity, provinceItems1, cityItems1, "选择", object : SelectDialogHelper.ObjectBack {
            override fun onBack(option1: String, option2: Int) {
                requireView().findViewById<TextView>(R.id.user_info_professionname2).text = cityItems1[option1.toInt()][option2].professionname
                professionname2 = cityItems1[option1.toInt()][option2].professionname
                professionId2 = cityItems1[option1.toInt()][option2].professionId
                if(professionname2 != ""){
                    saveDate()
                }
            }
        })
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
        requireView().findViewById<TextView>(R.id.title_text).text = "个人信息"

        // These lists must exist before the list responses in initData add to them.
        datas = ArrayList()
        datas1 = ArrayList()
        requireView().findViewById<LinearLayout>(R.id.user_info_tearchername_ll).setOnClickListener {
            showAddressPicker(provinceItems, cityItems)
        }
        requireView().findViewById<LinearLayout>(R.id.user_info_professionname1_ll).setOnClickListener {
            showAddressPicker1(provinceItems1, cityItems1)
        }
        requireView().findViewById<LinearLayout>(R.id.user_info_professionname2_ll).setOnClickListener {
            // Both profession rows pass provinceItems1/cityItems1, the pair filled from
            // getlist/10002_2.
            showAddressPicker2(provinceItems1, cityItems1)
        }
    }

    /**
     * All fields are serialized into one JSON string sent as the "member" parameter to
     * optdata/30006. A successful response is ignored, and an error is only shown as a toast, so
     * the screen keeps the new selection either way.
     */
    fun saveDate(){
        HttpHelper.getInstance(mActivity)
            .setParams("member",
                XAsonUtils.getAson().put("professionId1",professionId1).put("professionname1",professionname1).
                                    put("professionId2",professionId2).put("professionname2",professionname2).
                                    put("tearcherId",tearcherId).put("tearchername",tearchername).
                                    put("memberId", User.get().tenant.memberId).toString())
            .executeOpt("optdata/30006", object : OnOkGo<String>() {
                override fun onSuccess(result: String) {
                }
                override fun onError(error: String) {
                    XToast.normal(error)
                }
            })
    }

    /**
     * This starts three independent requests. Nothing orders their responses relative to each
     * other or to the user opening a picker.
     */
    override fun initData() {

        HttpHelper.getInstance(mActivity)
            .setParams("memberId", User.get().tenant.memberId)
            .executeWithNoDialog("getdata/10006", object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    requireView().findViewById<TextView>(R.id.user_info_membername).text = XUtils.convertToStr(result.getString("membername"))
                    requireView().findViewById<TextView>(R.id.user_info_memberId).text = XUtils.convertToStr(result.getString("memberId"))
                    requireView().findViewById<TextView>(R.id.user_info_sex).text = XUtils.convertToStr(result.getString("sex"))
                    requireView().findViewById<TextView>(R.id.user_info_gradename).text = XUtils.convertToStr(result.getString("gradename"))
                    requireView().findViewById<TextView>(R.id.user_info_classname).text = XUtils.convertToStr(result.getString("classname"))
                    requireView().findViewById<TextView>(R.id.user_info_professionname1).text = XUtils.convertToStr(result.getString("professionname1"))
                    requireView().findViewById<TextView>(R.id.user_info_professionname2).text = XUtils.convertToStr(result.getString("professionname2"))
                    requireView().findViewById<TextView>(R.id.user_info_tearchername).text = XUtils.convertToStr(result.getString("tearchername"))
                    // The state fields take the same values that were just displayed, so a later
                    // save resends them unchanged unless a picker replaces them.
                    tearcherId = XUtils.convertToStr(result.getString("tearcherId"))
                    tearchername = XUtils.convertToStr(result.getString("tearchername"))
                    professionId1 = XUtils.convertToStr(result.getString("professionId1"))
                    professionname1 = XUtils.convertToStr(result.getString("professionname1"))
                    professionId2 = XUtils.convertToStr(result.getString("professionId2"))
                    professionname2 = XUtils.convertToStr(result.getString("professionname2"))
                }
                override fun onError(error: String) {
                    XToast.normal(error)
                }
            })

        // The teacher list is deserialized as Teacher groups; each group's listMember becomes the
        // picker's second level.
        HttpHelper.getInstance(mActivity)
            .executeList("getlist/10002_3", object : OnOkGo<AsonArray<Any>>() {
                override fun onSuccess(result: AsonArray<Any>) {
                    datas.addAll(Ason.deserializeList(result, Teacher::class.java))
                    for(teacher in datas) {
                        // Groups with an empty listMember are skipped, and both lists are appended
                        // in the same step so their indices stay aligned. For example, groups A
                        // (two members), B (none) and C (one member) give provinceItems [A, C] and
                        // cityItems [[a1, a2], [c1]].
                        if(teacher.listMember.size > 0){
                            val cityItems = mutableListOf<AddressInfoPO>();
                            for(dto in teacher.listMember){
                                cityItems.add(AddressInfoPO(dto.membercode, dto.membername))
                            }
                            provinceItems.add(AddressInfoPO(teacher.professionId, teacher.professionname))
                            // The qualified name is needed because the local cityItems shadows the
                            // field.
                            this@UserInfoFragment.cityItems.add(cityItems)
                        }
                    }

                }
                // Failures are ignored silently, which leaves the teacher picker with no entries.
                override fun onError(error: String) {
                }
            })
        // This builds the profession pair the same way, from getlist/10002_2.
        HttpHelper.getInstance(mActivity)
            .executeList("getlist/10002_2", object : OnOkGo<AsonArray<Any>>() {
                override fun onSuccess(result: AsonArray<Any>) {
                    datas1.addAll(Ason.deserializeList(result, Teacher::class.java))
                    for(teacher in datas1) {
                        if(teacher.listMember.size > 0){
                            val cityItems = mutableListOf<AddressInfoPO>();
                            for(dto in teacher.listMember){
                                cityItems.add(AddressInfoPO(dto.membercode, dto.membername))
                            }
                            provinceItems1.add(AddressInfoPO(teacher.professionId, teacher.professionname))
                            this@UserInfoFragment.cityItems1.add(cityItems)
                        }
                    }
                }
                // Failures are ignored silently here too, which leaves both profession pickers
                // empty.
                override fun onError(error: String) {
                }
            })

    }
}
