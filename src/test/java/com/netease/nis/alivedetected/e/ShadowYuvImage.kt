/*
 * Turns the real YuvImage's whole NV21 frame into ARGB pixels, cuts the requested rect from that
 * frame and has Bitmap write it as JPEG.
 */
package com.netease.nis.alivedetected.e

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.YuvImage
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import java.io.OutputStream

/** Stand-in for the device's NV21 JPEG encoder, which Robolectric lacks: converts to RGB and lets Bitmap encode it. */
@Implements(YuvImage::class)
class ShadowYuvImage {
    @RealObject
    private lateinit var image: YuvImage

    @Implementation
    fun compressToJpeg(rect: Rect, quality: Int, stream: OutputStream): Boolean {
        val width = image.width
        val yuv = image.yuvData
        val pixels = IntArray(width * image.height) { i ->
            val luma = yuv[i].toInt() and 0xff
            // NV21 holds width*height luma bytes, then one V,U pair for each 2×2 block. For
            // example, with width 4 and height 2, i = 5 (row 1, col 1) gives 8 + 0 + 0 = 8, so V
            // is byte 8 and U is byte 9.
            val chroma = width * image.height + i / width / 2 * width + (i % width and 1.inv())
            val v = (yuv[chroma].toInt() and 0xff) - 128
            val u = (yuv[chroma + 1].toInt() and 0xff) - 128
            // This is the full-range JFIF YCbCr-to-RGB conversion. clamp truncates the value, then
            // limits it to 0..255.
            Color.rgb(clamp(luma + 1.402 * v), clamp(luma - 0.344 * u - 0.714 * v), clamp(luma + 1.772 * u))
        }
        val frame = Bitmap.createBitmap(pixels, width, image.height, Bitmap.Config.ARGB_8888)
        return Bitmap.createBitmap(frame, rect.left, rect.top, rect.width(), rect.height())
                .compress(Bitmap.CompressFormat.JPEG, quality, stream)
    }

    private fun clamp(value: Double) = value.toInt().coerceIn(0, 255)
}
