/*
 * Lets the user write a post and attach either up to nine images or one video, then uploads the
 * media and publishes the post. The mode comes from a stored preference read once in onCreate and
 * fixes maxSize. datas mirrors files, or the single video path, and adds a "0" placeholder that
 * shows the add tile while more items may be picked. On submit, images go up in one request and
 * the returned URLs are passed to submit(List). A video is compressed first when it exceeds
 * 100,000,000 bytes, then uploaded, and its returned src is passed to submit(String);
 * progressPopupView shows progress across these steps.
 */
package main.interaction

import android.content.Intent
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.os.Environment
import android.text.format.Formatter
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import base.base.BaseActivity
import base.http.Https
import base.http.OnOkGo
import base.views.ProgressPopupView

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.utils.XSPUtils
import com.base.views.XDialog
import com.base.views.XToast
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.lzy.okgo.model.Progress
import com.orhanobut.logger.Logger
import com.prilavia.videoslimmer.VideoSlimmer

import java.io.File

import kotlin.math.roundToLong


import main.R

import takePhoto.EntityVideo
import takePhoto.PhotoUtils

class InteractionSubmitActivity : BaseActivity() {
    /**
     * 视频地址
     */
    internal var entityVideo: EntityVideo? = null

    /**
     * 类型，1为图片，2为视频
     */
    internal var type: Int = 0
    /**
     * 最大选择数
     */
    internal var maxSize = 9
    /**
     * 图片路径
     */
    internal val files = ArrayList<File>()
    private val title_back get() = findViewById<View>(R.id.title_back)
    private val title_text get() = findViewById<TextView>(R.id.title_text)
    private val recyclerView get() = findViewById<RecyclerView>(R.id.recyclerView)
    private val bt_submit get() = findViewById<View>(R.id.bt_submit)
    private val content get() = findViewById<EditText>(R.id.content)
    /**
     * Built once and reused for compression and upload, so its text is set again before each
     * phase.
     */
    internal val progressPopupView by lazy {
        ProgressPopupView(mContext)
    }
    /**
     * 图片工具类
     */
    internal val photoUtils: PhotoUtils by lazy { PhotoUtils(mContext) }

    /**
     * 图片地址
     */
    internal val datas = ArrayList<String>()

    /**
     * 适配器
     */
    private val adapter by lazy {
        // Each item is either a media path or the "0" placeholder; type decides which layout
        // branch fills the cell.
        object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.layout_item_image, datas) {
            override fun convert(helper: BaseViewHolder, item: String) {
                //类型为1时显示图片，否则显示视频
                if (type == 1) {
                    if (item.equals("0")) {//如果是0
                        helper.getView<ImageView>(R.id.del).visibility = View.GONE
                        Glide.with(mContext).load(R.drawable.icon_generic_add).into(helper.getView(R.id.image))
                    } else {
                        helper.getView<ImageView>(R.id.del).visibility = View.VISIBLE
                        Glide.with(mContext).load(item).into(helper.getView(R.id.image))
                    }
                    // Removes every file whose path equals this cell's path, then rebuilds datas
                    // from files. The add tile comes back while below maxSize: nine images, delete
                    // one, gives eight cells plus the tile.
                    helper.getView<ImageView>(R.id.del).setOnClickListener {
                        val iterator = files.iterator()
                        while (iterator.hasNext()) {
                            if (iterator.next().path == item) {
                                iterator.remove()
                            }
                        }
                        datas.clear()
                        for (file in files) {
                            datas.add(file.path)
                        }
                        if (files.size < maxSize) {
                            datas.add("0")
                        }
                        notifyDataSetChanged()
                    }
                } else {
                    // In video mode a non-placeholder cell shows a play icon and the duration, and
                    // has no delete button.
                    if (item.equals("0")) {
                        helper.getView<ImageView>(R.id.del).visibility = View.GONE
                        helper.getView<ImageView>(R.id.videoStart).visibility = View.GONE
                        helper.getView<TextView>(R.id.text).visibility = View.GONE
                        Glide.with(mContext).load(R.drawable.icon_generic_add).into(helper.getView(R.id.image))
                    } else {
                        helper.getView<ImageView>(R.id.videoStart).visibility = View.VISIBLE
                        helper.getView<TextView>(R.id.text).visibility = View.VISIBLE
                        helper.getView<ImageView>(R.id.del).visibility = View.GONE
                        // The thumbnail and duration are read from entityVideo, not from item, so
                        // entityVideo must already be set whenever datas holds a real path.
                        Glide.with(mContext).load(File(entityVideo?.path!!)).into(helper.getView(R.id.image))
                        val l = entityVideo?.duration
                        helper.getView<TextView>(R.id.text).text = timeParse(l!!)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_interaction_submit)
        title_back.setOnClickListener {
            backTo()
        }
        title_text.text = "发布动态"
        statusBarWhite(true)
        // Defaults to image mode (1) when the preference is missing; video mode allows a single
        // item.
        type = XSPUtils.get("interactSubmitType", 1) as Int
        maxSize = if (type == 1) 9 else 1
        initView()
    }

    fun initView() {
        adapter.setOnItemClickListener(InteractionSubmitActivityInitViewClosure(this))
        recyclerView.adapter = adapter
        recyclerView.layoutManager = GridLayoutManager(mContext, 3)
        // The list starts as just the placeholder, which the submit checks below use to tell that
        // nothing was picked.
        datas.add("0")
        adapter.notifyDataSetChanged()
        bt_submit.setOnClickListener {
            // An empty text body blocks both modes before any upload starts.
            if (content.text.toString() == "") {
                XToast.normal("请输入内容")
            } else {
                if (type == 1) {
                    // Images are optional: with only the placeholder present, the post is sent
                    // with an empty image list and nothing is uploaded.
                    if (datas.size == 1 && datas[0] == "0"){
                        submit(ArrayList())
                    }else{
                        uploadImages()
                    }
                } else if (type == 2){
                    // A video post needs a video, so the placeholder alone is rejected.
                    if (datas.size == 1 && datas[0] == "0") {
                        XToast.normal("请选择视频上传")
                    }else{
                        zipVideo()
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // New picks are appended to the earlier ones; in image mode maxSize is also 9, so the
        // add-tile rule matches the delete handler.
        if (type == 1 && photoUtils.getItems(resultCode, data) != null) {
            files.addAll(photoUtils.getItems(resultCode, data))
            this.datas.clear()
            for (file in files) {
                this.datas.add(file.path)
            }
            if (files.size < 9) {
                this.datas.add("0")
            }
            adapter.notifyDataSetChanged()
        } else if (type == 2 && photoUtils.getVideo(resultCode, data) != null) {
            // A new video replaces any earlier one; datas then holds only its path with no add
            // tile, which keeps video mode at one item.
            entityVideo = photoUtils.getVideo(resultCode, data)
            datas.clear()
            datas.add(entityVideo?.path!!)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Both submit overloads post to the same endpoint and differ by itaType (1 images, 2 video)
     * and by the media key.
     */
    fun submit(images: List<String>) {
        Https.getInstance(mContext).setParams("resImgs", images).setParams("itaType", 1).setParams("itaContent", content.text.toString())
                .executeCloud("optdata/10011", InteractionSubmitActivitySubmitClosure(this))
    }

    fun submit(videoUrl: String) {
        Https.getInstance(mContext).setParams("video", videoUrl).setParams("itaType", 2).setParams("itaContent", content.text.toString())
                .executeCloud("optdata/10011", InteractionSubmitActivitySubmitClosure2(this))
    }

    /**
     * Turns off the library's own dialogs because progressPopupView, already shown by the caller,
     * reports upload progress.
     */
    private fun uploadVideo(path: String) {
        progressPopupView.setText("正在上传...")
        Https.getInstance(mContext).setDisDialog(false).setDefaultDialog(false).setFile("file", File(path)).executeCloud("optdata/video_interact", object : OnOkGo<Ason>() {
            override fun onSuccess(result: Ason) {
                progressPopupView.dismiss()
                // The post is published only after the upload returns the stored file's src.
                submit(result.get<String>("src")!!)
            }

            override fun onError(error: String) {
                XToast.normal(error)
                XDialog.disLoading()
            }

            override fun uploadProgress(progress: Progress?) {
                super.uploadProgress(progress)
                progressPopupView.update(progress)
                Logger.d(progress)
            }
        })
    }

    /**
     * Reads the source metadata to decide whether to compress and to size the compressed output.
     */
    private fun zipVideo() {
        val retriever = MediaMetadataRetriever()
        retriever.setDataSource(entityVideo?.path)
        val width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)// 视频宽度
        val height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)// 视频高度
        val bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)// 比特率
        val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)// 时长(ms)
        val size = File(entityVideo?.path!!).length()
        Logger.d("inputPath:${entityVideo?.path}\n" +
                "width:$width\n" +
                "height:$height\n" +
                "bitrate:$bitrate\n" +
                "fileSize:${Formatter.formatFileSize(mContext, size)}\n" +
                "duration(ms):$duration")
        // The output name is fixed, so each compression overwrites the previous result in the
        // app's movies folder.
        val outputPath = "${mContext.getExternalFilesDir(Environment.DIRECTORY_MOVIES)}/videos.mp4"
        if (size > 100_000_000) {
            progressPopupView.setText("正在压缩...")
            XPopup.Builder(mContext).asCustom(progressPopupView).show()
            // Halves each dimension and sets the bitrate to width*height/4; for 1920x1080 this
            // gives 960x540 at 518400.
            VideoSlimmer.convertVideo(entityVideo?.path, outputPath, Integer.parseInt(width!!) / 2, Integer.parseInt(height!!) / 2, Integer.parseInt(height) * Integer.parseInt(width) / 4, object : VideoSlimmer.ProgressListener {
                override fun onStart() {

                }

                override fun onFinish(result: Boolean) {
                    // On failure the popup closes and nothing is uploaded.
                    if (!result) {
                        progressPopupView.dismiss()
                        XToast.normal("视频压缩失败")
                        return
                    }
                    // Reuses the retriever on the output file only to log the compressed stats.
                    retriever.setDataSource(outputPath)
                    val width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)// 视频宽度
                    val height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)// 视频高度
                    val bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)// 比特率
                    val size = File(outputPath).length()
                    Logger.d("outputPath:$outputPath\n" +
                            "width:$width\n" +
                            "height:$height\n" +
                            "bitrate:$bitrate\n" +
                            "fileSize:${Formatter.formatFileSize(mContext, size)}")
                    uploadVideo(outputPath)
                }

                override fun onProgress(progress: Float) {
                    // Progress arrives as a float and is truncated to an int before display.
                    progressPopupView.update(progress.toInt())
                }
            })
        } else {
            // Small files skip compression; the popup is shown here because uploadVideo does not
            // show it.
            XPopup.Builder(mContext).asCustom(progressPopupView).show()
            uploadVideo(entityVideo?.path!!)
        }
    }

    /**
     * Sends all picked files in one request under "files"; the response's "rows" list of URLs
     * becomes the post's images.
     */
    private fun uploadImages() {
        XPopup.Builder(mContext).asCustom(progressPopupView).show()
        Https.getInstance(mContext).setDisDialog(false).setDefaultDialog(false).setFiles("files", files).executeCloud("optdata/90011", object : OnOkGo<Ason>() {
            override fun onSuccess(result: Ason) {
                progressPopupView.dismiss()
                val rows = result.get<AsonArray<String>>("rows")
                val strings = rows?.toList()!!
                submit(strings)
            }

            override fun onError(error: String) {
                XToast.normal(error)
                XDialog.disLoading()
            }

            override fun uploadProgress(progress: Progress) {
                super.uploadProgress(progress)
                progressPopupView.update(progress)
                Logger.d(progress)
            }
        })
    }

    /**
     * Converts milliseconds to mm:ss; 125400 ms gives minute 2 and seconds 5, so "02:05". Minutes
     * are not capped, so 3725000 ms gives "62:05".
     */
    internal fun timeParse(duration: Long): String {
        val minute = duration / 60000
        val seconds = (duration % 60000 / 1000).toDouble().roundToLong()
        return (if (minute < 10) "" + "0" else "") + minute + ":" + if (seconds < 10) "0" + seconds.toString() else seconds.toString()
    }
}
