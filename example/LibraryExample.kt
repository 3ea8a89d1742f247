/*
 * The library example: starts the crash handlers, calls the DetectorUtils helpers on a device with
 * a front camera, uploads a saved camera frame to the local upload server and lets the SDK crash
 * once on a thread, so that the report server receives the crash report. Start the server first.
 */
package example

import android.hardware.Camera
import com.netease.nis.alivedetected.e.DetectorUtils
import com.netease.nis.alivedetected.e.JavaCrashHandler
import com.netease.nis.alivedetected.e.NdkCrashHandler
import com.netease.nis.alivedetected.e.ShadowYuvImage
import com.netease.nis.alivedetected.entity.GetConfigResponse
import com.netease.nis.basesdk.HttpUtil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowYuvImage::class])
class LibraryExample {
    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        JavaCrashHandler.enabled = true
        if (JavaCrashHandler.enabled) JavaCrashHandler.InstanceHolder.INSTANCE.start()
        NdkCrashHandler.enabled = true
        if (NdkCrashHandler.enabled) NdkCrashHandler.InstanceHolder.INSTANCE.start()

        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT; orientation = 270 })
        val cameraId = DetectorUtils.findFrontCameraId()
        val camera = Camera.open(cameraId)
        val size = DetectorUtils.chooseOptimalSize(camera.parameters.supportedPreviewSizes, true, 1080, 1920)
        val frame = File(context.cacheDir, "frame.jpg")
        DetectorUtils.saveYuvAsJpeg(camera.parameters, ByteArray(size.width * size.height * 3 / 2) { 90 }, size.width, size.height, frame.path)
        camera.release()
        println("front camera $cameraId, preview ${size.width}x${size.height} for 1080x1920, frame saved: ${frame.length()} bytes")
        println("actions 01234x: ${DetectorUtils.parseActionTypes("01234x").contentToString()}; action 6: ${DetectorUtils.parseActionType("6")}")
        println("ip 0x1401A8C0: ${DetectorUtils.intToIpAddress(0x1401A8C0)}")
        val models = File(context.filesDir, "models")
        DetectorUtils.copyAssets(context, "models", models.path)
        println("assets copied: ${models.list()!!.sorted()}")

        val nosConfig = GetConfigResponse.NosConfig().apply {
            bucketName = "faces"
            avatarData = GetConfigResponse.ActionImageData().apply { xNosToken = "token"; objectName = "check/0.jpg" }
        }
        val outcome = LinkedBlockingQueue<String>()
        DetectorUtils.uploadCheckImage(context, frame.path, nosConfig, 0, object : HttpUtil.ResponseCallBack {
            override fun onSuccess(response: String) { outcome.add("stored as faces/check/0.jpg") }
            override fun onError(code: Int, msg: String) { outcome.add("error $code $msg") }
        })
        println("upload: ${outcome.poll(30, TimeUnit.SECONDS)}")

        // No check image data for action 1: the SDK throws on this thread and the crash handler reports it.
        val crash = Thread { DetectorUtils.uploadCheckImage(context, frame.path, nosConfig, 1, null) }
        crash.start()
        crash.join()
        println("crash on a thread: report sent to the report server")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) = runExample(LibraryExample::class.java, args)
    }
}
