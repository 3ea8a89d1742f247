/*
 * The example host: does the Flutter engine's part for the two plugins, on an Activity that
 * Robolectric builds. It attaches the plugins as the generated registrant would, sends each call
 * of the calls file and prints the reply, then creates the registered platform view, measures it
 * and prints what it shows.
 *
 *   Host CALLS_FILE [--store PACKAGE[:SCHEME]]... [--channel NAME] [--front-camera]
 *        [--view TYPE] [--params JSON] [--size WIDTHxHEIGHT]
 *
 * The options say what the device holds: installed stores that open SCHEME (market) URLs, the
 * channel written into the APK and a front camera. A calls file line is "channel method [JSON]";
 * the argument $last stands for the previous value reply, such as the pid of startLogcatDumper.
 */
package example

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.RectF
import android.hardware.Camera
import android.view.SurfaceView
import android.view.View.MeasureSpec
import com.fennevel.native_helper.NativeHelperPlugin
import com.netease.alive_flutter_plugin.AliveFlutterPlugin
import com.netease.alive_flutter_plugin.CircleCameraPreview
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformViewRegistry
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.system.exitProcess

/** Runs an example class under Robolectric's runner, handing it the command line in a system property. */
fun runExample(example: Class<*>, args: Array<String>) {
    System.setProperty("example.args", args.joinToString("\u0000"))
    val result = JUnitCore().run(example)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
class Host {
    private val args = System.getProperty("example.args").split('\u0000')

    private fun option(name: String) = args.indexOf(name).takeIf { it >= 0 }?.let { args[it + 1] }

    private fun fromJson(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { fromJson(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { fromJson(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val packageManager = shadowOf(activity.packageManager)
        for (store in args.indices.filter { args[it] == "--store" }.map { args[it + 1] }) {
            val (name, scheme) = "$store:market".split(':')
            packageManager.installPackage(PackageInfo().apply {
                packageName = name
                applicationInfo = ApplicationInfo().apply { packageName = name; enabled = true }
            })
            val component = ComponentName(name, "$name.Store")
            packageManager.addActivityIfNotPresent(component)
            packageManager.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme(scheme)
            })
        }
        option("--channel")?.let { channel ->
            val apk = File.createTempFile("app", ".apk")
            ZipOutputStream(apk.outputStream()).use { it.setComment(channel); it.putNextEntry(ZipEntry("classes.dex")) }
            activity.applicationInfo.sourceDir = apk.path
        }
        if ("--front-camera" in args) {
            ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        }

        val messenger = BinaryMessenger()
        val registry = PlatformViewRegistry()
        val plugins = listOf(NativeHelperPlugin(), AliveFlutterPlugin())
        plugins.forEach { it.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(activity.applicationContext, messenger, registry)) }
        plugins.filterIsInstance<ActivityAware>().forEach {
            it.onAttachedToActivity(object : ActivityPluginBinding {
                override fun getActivity(): Activity = activity
            })
        }

        var last: Any? = null
        for (line in File(args[0]).readLines().map { it.trim() }.filter { it.isNotEmpty() }) {
            val (channel, method, argument) = line.split(Regex("\\s+"), 3) + "null"
            val value = if (argument == "\$last") last else fromJson(JSONTokener(argument).nextValue())
            MethodChannel(messenger, channel).invokeMethod(method, value, object : MethodChannel.Result {
                override fun success(result: Any?) { last = result; println("$line -> $result") }
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { println("$line -> error $errorCode: $errorMessage") }
                override fun notImplemented() { println("$line -> not implemented") }
            })
            shadowOf(activity).nextStartedActivity?.let { println("  started $it") }
        }

        val type = option("--view") ?: AliveFlutterPlugin.VIEW_TYPE
        val (width, height) = (option("--size") ?: "600x800").split('x').map { it.toInt() }
        val platformView = registry.getFactory(type).create(activity, 0, fromJson(JSONTokener(option("--params") ?: "{}").nextValue()))
        val view = platformView.view
        activity.setContentView(view)
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        view.layout(0, 0, width, height)
        if (view is SurfaceView) shadowOf(view).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(view.holder) }
        println("view $type: ${view.javaClass.simpleName} ${view.measuredWidth}x${view.measuredHeight}")
        if (view is CircleCameraPreview) {
            val circle = RectF().also { view.clipPath.computeBounds(it, true) }
            println("  clipped to the circle at (${view.centerPoint.x}, ${view.centerPoint.y}) radius ${circle.width() / 2}")
            println("  " + (view.previewSize?.let { "front camera preview ${it.width}x${it.height}" } ?: "no camera open"))
        }
        platformView.dispose()
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) = runExample(Host::class.java, args)
    }
}
