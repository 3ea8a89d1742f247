/*
 * Clips a camera preview to the largest circle that fits inside the view. Each constructor runs
 * init, which creates the path and centre point. onMeasure then rebuilds the circle from the
 * offered size. draw clips the canvas to that path before the superclass paints. Measuring must
 * therefore come before the first draw, since an empty path would clip everything away.
 */
package com.netease.alive_flutter_plugin

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Path
import android.graphics.Point
import android.graphics.Region
import android.os.Build
import android.util.AttributeSet
import android.view.View
import com.netease.nis.alivedetected.NISCameraPreview

class CircleCameraPreview : NISCameraPreview {

    lateinit var clipPath: Path
    lateinit var centerPoint: Point

    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * Must run from every constructor, because onMeasure and draw read these lateinit fields and
     * would throw if they were unassigned.
     */
    fun init() {
        isFocusable = true
        isFocusableInTouchMode = true
        clipPath = Path()
        centerPoint = Point()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Uses the spec sizes rather than the superclass result, so the view takes whatever the
        // parent offers; for example, 600 by 800 gives centre (300, 400) and radius 300.
        val w = View.MeasureSpec.getSize(widthMeasureSpec)
        val h = View.MeasureSpec.getSize(heightMeasureSpec)

        centerPoint.x = w shr 1
        centerPoint.y = h shr 1
        val radius = Math.min(centerPoint.x, centerPoint.y)
        // Reset so that repeated measure passes do not stack extra circles into the path.
        clipPath.reset()

        // 以视图中心为圆心，逆时针画内切圆作为裁剪区域
        clipPath.addCircle(
            centerPoint.x.toFloat(), centerPoint.y.toFloat(),
            radius.toFloat(),
            Path.Direction.CCW
        )

        setMeasuredDimension(w, h)
    }

    override fun draw(canvas: Canvas) {
        // Anti-aliasing and bitmap filtering are set on each draw to smooth the circle edge.
        canvas.drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

        // Newer SDKs use the plain overload, which intersects with the current clip, while older
        // ones replace the clip with the circle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            canvas.clipPath(clipPath)
        } else {
            canvas.clipPath(clipPath, Region.Op.REPLACE)
        }
        super.draw(canvas)
    }
}
