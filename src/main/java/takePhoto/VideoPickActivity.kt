/*
 * Shows the device's external videos in a grid and hands the tapped one back to the calling
 * screen. Each time the screen starts, the shared datas list is refilled from getList, which reads
 * every video's path and duration from MediaStore plus an optional thumbnail path, and the adapter
 * is then refreshed. The adapter draws each item with an image loaded from the video file and a
 * duration text built by timeParse. A tap puts the matching EntityVideo under "video", sets result
 * code 9530 and leaves.
 */
package takePhoto

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.provider.MediaStore
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import base.R
import base.base.BaseActivity
import com.base.adapter.CommonAdapter
import com.base.adapter.ViewHolder
import com.bumptech.glide.Glide
import com.jaeger.library.StatusBarUtil
import java.io.File
import kotlin.math.roundToLong

class VideoPickActivity : BaseActivity() {

    /**
     * Both the adapter and the click handler read this list, so a grid position indexes straight
     * into it. It is refilled in place rather than replaced, so the adapter keeps seeing the
     * current data.
     */
    private val datas = ArrayList<EntityVideo>()
    /**
     * Built on first access, which happens when onCreate attaches it to the grid.
     */
    private val adapter: CommonAdapter<EntityVideo> by lazy {
        object : CommonAdapter<EntityVideo>(mContext, datas, R.layout.layout_item_video) {
            override fun convert(helper: ViewHolder, item: EntityVideo) {
                Glide.with(this@VideoPickActivity.mContext).load(File(item.path)).into(helper.getView<ImageView>(R.id.image))
                helper.getView<TextView>(R.id.duration).text = timeParse(item.duration)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_pick)
        findViewById<ImageView>(R.id.title_back).setOnClickListener { backTo() }
        findViewById<GridView>(R.id.gridView).adapter = adapter
        StatusBarUtil.setColor(this, Color.parseColor("#000000"))

        findViewById<GridView>(R.id.gridView).setOnItemClickListener { _, _, position, _ ->
            val intent = Intent()
            intent.putExtra("video", datas[position])
            setResult(9530, intent)
            backTo()
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every return to the foreground, so videos added in the meantime show up.
        // Clearing first keeps rows from doubling.
        datas.clear()
        datas.addAll(getList(mContext))
        adapter.notifyDataSetChanged()
    }

    fun getList(context: Context): List<EntityVideo> {
        val videos = ArrayList<EntityVideo>()
        val thumbColumns = arrayOf(MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID)
        val mediaColumns = arrayOf(MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION)
        // A null cursor yields an empty list.
        val cursor = context.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns, null, null, null) ?: return videos
        if (cursor.moveToFirst()) {
            do {
                val video = EntityVideo()
                val videoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID))
                // One extra query per video, matching thumbnails on VIDEO_ID. When no row matches,
                // the thumb path stays unset.
                val thumbCursor = context.contentResolver.query(
                        MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, MediaStore.Video.Thumbnails.VIDEO_ID + "=" + videoId, null, null)
                if (thumbCursor != null && thumbCursor.moveToFirst()) {
                    video.setThumbPath(thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA)))
                }
                thumbCursor?.close()
                video.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)))
                video.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)))
                videos.add(video)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return videos
    }

    private fun timeParse(duration: Long): String {
        // Turns milliseconds into mm:ss. For example, 125999 gives minute 2 and seconds 5, because
        // integer division cuts the remaining 999 ms, and the result is "02:05". Durations of 100
        // minutes or more show three minute digits.
        val minute = duration / 60000
        val seconds = (duration % 60000 / 1000).toDouble().roundToLong()
        var time = ""
        if (minute < 10) {
            time += "0"
        }
        time += minute.toString() + ":"
        if (seconds < 10) {
            time += "0"
        }
        time += seconds
        return time
    }
}
