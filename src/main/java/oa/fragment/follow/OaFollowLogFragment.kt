/*
 * Records a follow-up log against a `Follow` delivered as a sticky EventBus event. It shows the
 * follow's details and loads its existing log entries, and it collects a text, a status, up to
 * nine photos and a location. Submitting uploads any photos first and then posts the log with the
 * returned URLs, after which the form resets and the list reloads. `imageFiles` is the source of
 * truth for photos, and `imageDatas` is rebuilt from it each time with a trailing "0" add tile.
 * `follow` must be set by `onReceive` before loading or submitting does anything useful.
 */
package oa.fragment.follow

import android.Manifest
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.provider.Settings
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import base.base.BaseFragment
import base.bean.main.User
import base.http.HttpUtils
import base.http.OnOkGo
import base.views.ImageScanActivity

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.utils.XAct
import com.base.utils.XDateUtils
import com.base.utils.XSPUtils
import com.base.views.XDialog
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ruffian.library.widget.REditText
import com.ruffian.library.widget.RTextView

import java.io.File

import oa.R
import oa.bean.Follow
import oa.bean.FollowAdvice
import oa.utils.LocationUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

import takePhoto.PhotoUtils

class OaFollowLogFragment : BaseFragment() {
    private val locationUtil: LocationUtil by lazy { LocationUtil(mActivity) }
    val adapter: BaseQuickAdapter<FollowAdvice, BaseViewHolder> by lazy(OaFollowLogFragmentAdapterClosure2(this))
    /**
     * Photo cap: the picker asks for `maxSize - imageFiles.size` more, and the add tile disappears
     * once the cap is reached.
     */
    private val maxSize = 9
    /**
     * Log entries for the current follow; each load replaces the whole list.
     */
    val datas = arrayListOf<FollowAdvice>()
    /**
     * Selected photo files; this list is what gets uploaded.
     */
    private val imageFiles = arrayListOf<File>()
    private val photoUtils: PhotoUtils by lazy { PhotoUtils(mActivity) }
    /**
     * Grid contents: photo paths plus a "0" sentinel for the add tile while under the cap. For
     * example, 3 files give 4 entries and 9 files give 9 with no sentinel.
     */
    internal val imageDatas = arrayListOf<String>()
    private val imageAdapter by lazy(OaFollowLogFragmentImageAdapterClosure2(this))
    /**
     * Stays empty until a location fix resolves to a non-empty address; it is sent as
     * `locationDesc`.
     */
    var mLocation = ""
    var follow: Follow? = null


    /**
     * Request code 100 ties this method to EasyPermissions, which calls it again after the grant,
     * so the second run starts the location manager. Without the permission, it shows a dialog
     * offering location settings and requests the permission at the same time.
     */
    @AfterPermissionGranted(100)
    private fun requiresPermission() {
        val galleryPermissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        if (EasyPermissions.hasPermissions(mActivity, *galleryPermissions)) {
            locationUtil.initLocationManager()
        } else {
            XDialog.getInstance(mActivity).setWarm("定位失败，请打开定位")
                    .setOnBtnClick { context, dialog, position ->
                        if (position == 0) {
                            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent)
                        }
                    }.show()
            EasyPermissions.requestPermissions(this, "获取位置信息仅用于定位当前区域", 100, *galleryPermissions)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding the result is what lets the `@AfterPermissionGranted` method run again after
        // a grant.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_follow_log)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        requireView().findViewById<TextView>(R.id.title_text).setText("日志登记")

        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mActivity)

        requireView().findViewById<Button>(R.id.follow_btn_submit).setOnClickListener { uploadFiles() }

        requiresPermission()
        // A fix whose address lookup returns null is ignored. An empty address text keeps the
        // previous `mLocation`.
        locationUtil.setLocationCallBack { location: Location ->
            val address = locationUtil.getAddress(mActivity, location) ?: return@setLocationCallBack
            val locationText = "${address!!.getAddressLine(0)}${address.getAddressLine(1)}"
            if (locationText != "") {
                mLocation = locationText
            }
        }

        // `submit` matches these same strings to choose `isFinish`, so a label changed here must
        // also change there.
        val selectList = arrayListOf("跟进中", "完成", "终止")
        requireView().findViewById<RTextView>(R.id.select_status)
                .setOnClickListener(OaFollowLogFragmentInitViewClosure4(this, selectList))
        // The add tile opens the picker for the free slots (4 chosen gives up to 5 more). Any
        // other tile rotates the list so the viewer starts at the clicked image: [a,b,c,"0"]
        // clicked at 1 gives [b,c,a].
        imageAdapter.setOnItemClickListener { adapter, _, position ->
            if (imageDatas[position] == "0") {
                photoUtils.takePicWithMulti(maxSize - imageFiles.size)
            } else {
                val images = mutableListOf<String>()
                val cImages = mutableListOf<String>()
                for ((index, value) in imageDatas.withIndex()) {
                    if (value != "0") {
                        if (index < position) {
                            cImages.add(value)
                        } else {
                            images.add(value)
                        }
                    }
                }
                images.addAll(cImages)
                XSPUtils.put("images", images)
                XAct.turnTo(ImageScanActivity::class.java)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.photoRecyclerView).adapter = imageAdapter
        requireView().findViewById<RecyclerView>(R.id.photoRecyclerView).layoutManager = GridLayoutManager(mActivity, 6)
        // The grid starts with only the add tile.
        imageDatas.add("0")
        imageAdapter.notifyDataSetChanged()
    }

    /**
     * Removes every file whose path equals `image`, duplicates included, then rebuilds the grid
     * the same way as `onActivityResult`.
     */
    internal fun imageRemove(image: String) {
        val iterator = imageFiles.iterator()
        while (iterator.hasNext()) {
            val file = iterator.next()
            if (file.path == image) {
                iterator.remove()
            }
        }
        imageDatas.clear()
        imageFiles.forEach { imageDatas.add(it.path) }
        if (imageFiles.size < maxSize) {
            imageDatas.add("0")
        }
        imageAdapter.notifyDataSetChanged()
    }

    /**
     * Does nothing while `follow` is null. It queries entries by `followSn`, newest `add_time`
     * first.
     */
    override fun initData() {
        if (null == follow) return
        val kind = Ason()
                .put("followSn", follow?.followSn)
        val sort = AsonArray<Ason>()
                .add(Ason().put("sortField", "add_time").put("sortOrder", "desc"))

        HttpUtils.getInstance(mActivity)
                .setParams("clientfollowListVo", kind.toString())
                .setParams("sort", sort.toString())
                .executeData("/crm/listFollowlist", object : OnOkGo<JSONArray>() {
                    override fun onSuccess(result: JSONArray) {
                        datas.clear()
                        datas.addAll(Ason.deserializeList(AsonArray(result.toString()), FollowAdvice::class.java))
                        adapter.notifyDataSetChanged()
                    }

                    override fun onError(error: String) {
                        XToast.normal(error)
                    }
                })
    }


    /**
     * Requires non-empty log text and a chosen status. With no photos, it skips the upload and
     * submits an empty URL array. Otherwise it uploads to the host stored under "fileUrl" and
     * passes the returned array to `submit`.
     */
    private fun uploadFiles() {
        val followEdit = requireView().findViewById<REditText>(R.id.follow_edit)
        if (followEdit.text.toString() == "") {
            XToast.normal("请输入日志内容")
            return
        }
        val selectText = requireView().findViewById<RTextView>(R.id.select_status).text.toString()
        if (selectText == "") {
            XToast.normal("请选择跟进状态")
            return
        }
        if (imageFiles.size == 0) {
            submit(JSONArray())
        } else {
            // The upload is tagged with the current member's id.
            val docFile = Ason().put("addPersonId", *arrayOf(User.get().tenant.memberId))
            HttpUtils.getInstance(mActivity)
                    .setParams("files", imageFiles)
                    .setParams("docFile", docFile)
                    .setDefaultDialog(true)
                    .setDisDialog(false)
                    .executeData(mActivity["fileUrl", ""], "/file/uploadPicture", object : OnOkGo<JSONArray>() {
                        override fun onSuccess(result: JSONArray) {
                            submit(result)
                        }

                        override fun onError(error: String) {
                            XToast.normal(error)
                            // This request is built with `setDisDialog(false)`, so on error the
                            // dialog is closed here explicitly.
                            HttpUtils.disShow()
                        }
                    })
        }
    }

    /**
     * Builds the log body: the follow's keys, the text, the current member, the location and the
     * uploaded URLs.
     */
    private fun submit(result: JSONArray){
        val kind = Ason()
                .put("followSn", *arrayOf(follow?.followSn))
                .put("description", *arrayOf(requireView().findViewById<REditText>(R.id.follow_edit).text.toString()))
                .put("personName", *arrayOf(User.get().tenant.memberName))
                .put("personId", *arrayOf(User.get().tenant.memberId))
                .put("locationDesc", mLocation)
                .put("chargeId", *arrayOf(follow?.addPersonId))
                .put("chargerName", *arrayOf(follow?.addPersonName))
                .put("urls", result)

        // "完成" maps to `isFinish` 1 with `endTime` set to now, "终止" maps to 2 with `endTime` now,
        // and "跟进中" maps to 0 with `endTime` sent as null. Any other text adds neither key.
        when (requireView().findViewById<RTextView>(R.id.select_status).text.toString()) {
            "完成" -> {
                kind.put("isFinish", 1)
                        .put("endTime", XDateUtils.getDateToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"))
            }
            "终止" -> {
                kind.put("isFinish", 2)
                        .put("endTime", XDateUtils.getDateToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"))
            }
            "跟进中" -> {
                kind.put("isFinish", 0)
                        .put("endTime", *arrayOf<Any?>(null))
            }
        }

        HttpUtils.getInstance(mActivity)
                .setDisDialog(true)
                .setDefaultDialog(false)
                .setParams("clientfollowListVo", kind.toString())
                .executeData("/crm/addClientfollowList", object : OnOkGo<String>() {
                    // Resets the status, text and photos to just the add tile, then reloads the
                    // list so the new entry shows. `mLocation` is kept.
                    override fun onSuccess(result: String) {
                        XToast.normal("跟进日志提交成功")
                        requireView().findViewById<RTextView>(R.id.select_status).text = ""
                        requireView().findViewById<REditText>(R.id.follow_edit).setText("")
                        imageFiles.clear()
                        imageDatas.clear()
                        imageDatas.add("0")
                        imageAdapter.notifyDataSetChanged()
                        initData()
                    }

                    override fun onError(error: String) {
                        XToast.normal(error)
                    }
                })
    }

    override fun onFinish() {
        super.onFinish()
        // Pairs with the registration in `onStart`.
        EventBus.getDefault().unregister(this)
    }

    override fun onStart() {
        super.onStart()
        // `onStart` can run many times, and EventBus throws if the same subscriber registers
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Sticky, so a `Follow` posted before registration is still delivered once this fragment
     * registers, on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onReceive(item: Follow) {
        // Set before `initData` so its null check passes.
        follow = item
        initData()
        requireView().findViewById<TextView>(R.id.follow_name).text = item.relationPersonName
        requireView().findViewById<TextView>(R.id.follow_title).text = item.clientName
        requireView().findViewById<TextView>(R.id.follow_content).text = item.title
        requireView().findViewById<TextView>(R.id.follow_date).text = "添加人：${item.addPersonName}  添加日期：${XDateUtils.getDateToString(item.addTime, "yyyy-MM-dd HH:mm:ss")}"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null result means nothing was picked, so the grid stays as it is. New files are
        // appended and the grid is rebuilt, with the add tile restored if under the cap.
        if (photoUtils.getItems(resultCode, data) == null) return
        imageFiles.addAll(photoUtils.getItems(resultCode, data)!!)
        imageDatas.clear()
        imageFiles.forEach { imageDatas.add(it.path) }
        if (imageFiles.size < maxSize) {
            imageDatas.add("0")
        }
        imageAdapter.notifyDataSetChanged()
    }

}
