/*
 * Exercises the DetectorUtils helpers under Robolectric with native graphics, so BitmapFactory can
 * decode the saved JPEG and its size can be checked. Cameras are added to ShadowCamera step by
 * step to show how the front camera lookup changes. Asset copies are checked against the contents
 * of the test assets.
 */
package com.netease.nis.alivedetected.e

import android.graphics.BitmapFactory
import android.hardware.Camera
import com.netease.nis.alivedetected.ActionType
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowYuvImage::class])
class DetectorUtilsTest {
    @Test
    fun helperCallsWork() {
        val context = RuntimeEnvironment.getApplication()
        // With no camera registered the lookup gives -1, the value NISCameraPreview checks for
        // before it opens a camera.
        assertEquals(-1, DetectorUtils.findFrontCameraId())
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply {
            facing = Camera.CameraInfo.CAMERA_FACING_FRONT
            orientation = 270
        })
        // The back camera at index 0 is skipped, and the front camera's index 1 is returned.
        assertEquals(1, DetectorUtils.findFrontCameraId())

        val camera = Camera.open(1)
        val frame = File(context.cacheDir, "frame.jpg")
        // A 4:2:0 frame of 640x480 has 307200 luma bytes plus half as many chroma bytes, 460800 in
        // all, each set to 90.
        DetectorUtils.saveYuvAsJpeg(camera.parameters, ByteArray(640 * 480 * 3 / 2) { 90 }, 640, 480, frame.path)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(frame.path, bounds)
        // The sides swap and halve: the 640x480 frame is saved as 240 wide and 320 high.
        assertEquals(240, bounds.outWidth)
        assertEquals(320, bounds.outHeight)

        // Each digit gives the action at that position of ActionType, so 0 is STRAIGHT_AHEAD and 3
        // is OPEN_MOUTH; a non-digit gives a null entry rather than an exception.
        assertArrayEquals(arrayOf(ActionType.ACTION_STRAIGHT_AHEAD, ActionType.ACTION_OPEN_MOUTH, null),
                DetectorUtils.parseActionTypes("03x"))
        assertNull(DetectorUtils.parseActionTypes(""))
        assertEquals(ActionType.ACTION_PASSED, DetectorUtils.parseActionType("6"))
        assertNull(DetectorUtils.parseActionType(null))

        val sizes = mutableListOf(camera.Size(1280, 960), camera.Size(1920, 1080), camera.Size(640, 480))
        // With the flag true, the 1080x1920 target is compared as 1920/1080 ≈ 1.78. Only 1920x1080
        // has that ratio; the other two sizes are 4:3.
        assertEquals(camera.Size(1920, 1080), DetectorUtils.chooseOptimalSize(sizes, true, 1080, 1920))
        // No ratio lies within 0.2 of a square: the height nearest the target's is taken.
        assertEquals(camera.Size(640, 480), DetectorUtils.chooseOptimalSize(sizes, false, 500, 500))

        val target = File(context.filesDir, "copy")
        // A file asset is copied to the given file path, while a directory asset has each of its
        // files copied into the target directory.
        DetectorUtils.copyAssets(context, "config.txt", File(context.filesDir, "config.txt").path)
        DetectorUtils.copyAssets(context, "models", target.path)
        assertEquals("threshold=0.8\n", File(context.filesDir, "config.txt").readText())
        assertEquals("model-a\n", File(target, "a.bin").readText())
        assertEquals("model-b\n", File(target, "b.bin").readText())

        // The bytes are read from the lowest first: C0 = 192, A8 = 168, 01 = 1, 14 = 20.
        assertEquals("192.168.1.20", DetectorUtils.intToIpAddress(0x1401A8C0))
        camera.release()
    }
}
