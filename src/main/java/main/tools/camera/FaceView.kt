/*
 * Draws the face boxes it was last given as 3 dp outlines; each setFaces call replaces the whole
 * set and requests a redraw.
 */
package main.tools.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * 在预览上画出检测到的人脸框
 */
class FaceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val faces = ArrayList<RectF>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#1E92E7")
        style = Paint.Style.STROKE
        strokeWidth = 3 * context.resources.displayMetrics.density
    }

    fun setFaces(faces: ArrayList<RectF>) {
        this.faces.clear()
        // The boxes are copied into this view's own list, so the caller may reuse its list
        // afterwards.
        this.faces.addAll(faces)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        faces.forEach { canvas.drawRect(it, paint) }
    }
}
