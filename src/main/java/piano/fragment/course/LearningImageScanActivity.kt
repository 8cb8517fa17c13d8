/*
 * Full-screen gallery for a list of image URLs read from preferences under "images", with a page
 * counter and a save button. onCreate builds a ViewPager adapter that makes one zoomable PhotoView
 * per page and loads it with Glide. A page listener keeps imageUrlPostion and the "n/total" label
 * in step. A click handler saves the current image on a new thread: saveFile2Gallery2 inserts a
 * MediaStore row, download streams the HTTP response into it, and on Android 10 and later the
 * pending flag is then cleared. The storage permission request runs last in onCreate.
 */
package piano.fragment.course

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import base.base.BaseActivity
import base.views.PhotoViewPager

import com.base.utils.XSPUtils
import com.base.views.XToast
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView

import java.io.IOException
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.ProtocolException
import java.net.URL

import piano.R

/**
 * imageUrlPostion is zero-based and written only by onPageSelected. The save button reads it to
 * pick the URL, so before any page change it points at the first image.
 */
class LearningImageScanActivity : BaseActivity(){

    /**
     * 当前页码
     * */
    var imageUrlPostion: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_piano_main_scan_image)

        findViewById<LinearLayout>(R.id.title_back).setOnClickListener {

            backTo()

        }

        // An empty list is passed as the default value for the stored URL list.
        var images: ArrayList<String> = XSPUtils.get("images", java.util.ArrayList<String>())

        var picContent: ArrayList<String> = XSPUtils.get("picContent", java.util.ArrayList<String>())

        // The label starts at 1 because the pager opens on position 0; onPageSelected updates it
        // later, e.g. position 2 of 5 images shows "3/5".
        findViewById<TextView>(R.id.activity_platform_main_scan_image_page).setText("${1}/${images.size}")

        findViewById<PhotoViewPager>(R.id.activity_platform_main_scan_image_viewPager).adapter = object :PagerAdapter(){

            override fun isViewFromObject(view: View, item: Any): Boolean {

                // Each page's key object is the PhotoView itself, as returned by instantiateItem,
                // so a plain equality check matches a page to its view.
                return view == item

            }

            override fun getCount(): Int {

                return images.size
            }

            override fun getItemPosition(`object`: Any): Int {
                Log.d("", `object`.toString())
                return super.getItemPosition(`object`)
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {

                // A new PhotoView per page gives pinch zoom. Glide shows the loading drawable
                // until the image arrives and the error drawable if the load fails.
                val view = PhotoView(mContext)

                view.scaleType = ImageView.ScaleType.CENTER_INSIDE
                view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

                Glide.with(mContext)
                    .load(images[position])
                    .placeholder(R.drawable.icon_generic_loading_grey)
                    .error(R.drawable.icon_pic_error)
                    .into(view)

                // The view must be added here and removed in destroyItem, because the pager keeps
                // only the pages near the current one.
                container.addView(view)

                return view

            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {

                // Casts the key from instantiateItem back to the View that was added.
                container!!.removeView( `object`  as View)

            }

        }

        findViewById<PhotoViewPager>(R.id.activity_platform_main_scan_image_viewPager).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Stores the zero-based position for the save button and shows it one-based in the
            // label.
            override fun onPageSelected(position: Int) {
                imageUrlPostion = position
                findViewById<TextView>(R.id.activity_platform_main_scan_image_page).text = "${(position+1).toString()}/${images.size}"

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        findViewById<TextView>(R.id.activity_platform_main_scan_image_saveImage).setOnClickListener {

            // The save runs on a new thread because download opens a network connection and does
            // blocking I/O, which Android does not allow on the main thread. The toast appears
            // only when saveFile2Gallery2 returns true; an IOException is only logged.
            Thread(object : Runnable{
                override fun run() {

                    try {
                        if (saveFile2Gallery2(applicationContext,"${images[imageUrlPostion]}")) {
                            XToast.normal("保存成功")
                        }
                    } catch (e: IOException) {
                        Log.e("LOG_TAG", "save image failed", e)
                    }

                }

            }).start()

        }

        requestPermission()

    }

    /**
     * Returns true only when the MediaStore row is created, its output stream opens and download
     * gets HTTP 200 and copies the body. The display name is the millisecond clock as text, and
     * the MIME type is always image/jpeg.
     */
    fun saveFile2Gallery2(context: Context, url: String): Boolean {
        val imageFileName = System.currentTimeMillis().toString()
        var relativePath = Environment.DIRECTORY_DCIM + "/Camera"//保存到系统相册目录下
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, imageFileName)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    relativePath
                )//保存到指定的目录下 Android 10 以上才有
                // While IS_PENDING is set, other apps do not see the entry; it is cleared only
                // after a successful copy.
                put(MediaStore.MediaColumns.IS_PENDING, true)//是否处于等待(值为true)状态
            }
        }

        // insert returns null when the row cannot be created, and the method then returns false.
        val uri = context.contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            values
        ) ?: return false//插入图片信息
        // use closes the stream whether the copy returns or throws. If openOutputStream returns
        // null, the block is skipped and the method falls through to return false.
        context.contentResolver.openOutputStream(uri)?.use { outputStream ->
            if (download(url, outputStream)) {//使用输入输出流传输数据
                // RELATIVE_PATH and IS_PENDING were put only on Android 10 and later, so the row
                // is updated only there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(
                        MediaStore.MediaColumns.IS_PENDING,
                        false
                    )//不再处于等待，其他应用可以访问“我”了
                    context.contentResolver.update(uri, values, null, null)
                }
                return true
            } else
                return false
        }
        return false
    }

    @Throws(MalformedURLException::class, ProtocolException::class)
    private fun download(url: String, os: OutputStream): Boolean {
        // connectTimeout of 5000 ms limits only connection setup, not reading the body.
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.requestMethod = "GET"
        conn.connectTimeout = 5000
        // Any status other than 200 returns false without writing anything to os.
        if (conn.responseCode == 200) {
            val input = conn.inputStream
            // Copies the body in 2048-byte chunks until read returns -1. For example, a 5000-byte
            // body gives writes of 2048, 2048 and 904 bytes when each read fills the buffer. The
            // input is closed here; os is only flushed, and the caller closes it.
            input.use { input ->
                val buffer = ByteArray(2048)
                var len = 0
                while (true) {
                    len = input.read(buffer)
                    if (len == -1) {
                        break
                    }
                    os.write(buffer, 0, len)
                }
                os.flush()
            }
            return true
        } else
            return false
    }

    //权限请求
    private fun requestPermission() {

        // Asks for both storage permissions with request code 1 if either one is missing. The
        // system dialog is shown asynchronously, so this method returns without a result.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)

        } else Log.i("LOG_TAG", "-----------------permission ok")

    }

}
