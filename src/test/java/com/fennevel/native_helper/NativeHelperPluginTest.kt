/*
 * Drives NativeHelperPlugin through its method channel on a Robolectric activity. Each test
 * attaches the plugin to the engine and then to the activity, as the engine would. It then sends
 * calls with invokeMethod and checks the replies and the activities the shadow records as started.
 * Installed stores are registered with the shadow package manager, and a temporary zip whose
 * comment holds the channel is set as the app's source file.
 */
package com.fennevel.native_helper

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformViewRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class NativeHelperPluginTest {
    private val messenger = BinaryMessenger()
    private val channel = MethodChannel(messenger, "native_helper")
    private val plugin = NativeHelperPlugin()
    /**
     * Built anew in attach before each test, so no started activity is left over from another
     * test.
     */
    private lateinit var activity: Activity

    @Before
    fun attach() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(activity.applicationContext, messenger, PlatformViewRegistry()))
        // Copied to a local val, because inside the anonymous binding the name activity would
        // resolve to the binding's own getActivity rather than to this class's property.
        val attached = activity
        plugin.onAttachedToActivity(object : ActivityPluginBinding {
            override fun getActivity(): Activity = attached
        })
    }

    /** The reply as the value, "error:CODE" or "notImplemented". */
    private fun call(method: String, arguments: Any? = null): Any? {
        // call reads reply as soon as invokeMethod returns, so a reply the plugin sends later
        // shows up as "no reply".
        var reply: Any? = "no reply"
        channel.invokeMethod(method, arguments, object : MethodChannel.Result {
            override fun success(result: Any?) { reply = result }
            // Only the code is kept, so assertions compare error codes and ignore the message.
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "error:$errorCode" }
            override fun notImplemented() { reply = "notImplemented" }
        })
        return reply
    }

    /**
     * Installs an enabled package and a resolve entry for a view intent of the URL aimed at that
     * package, so lookups of that store find an activity.
     */
    private fun installStore(packageName: String, url: String) {
        val packageManager = shadowOf(activity.packageManager)
        packageManager.installPackage(PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = ApplicationInfo().apply { this.packageName = packageName; enabled = true }
        })
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(packageName)
        packageManager.addResolveInfoForIntent(intent, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { this.packageName = packageName; name = "$packageName.Store" }
        })
    }

    /**
     * The default URL is the one installStore registers, so market(store) finds the installed
     * store unless a test passes another URL.
     */
    private fun market(vararg stores: String, url: String = "market://details?id=app", forResult: Boolean = false) =
        call("openReviewMarket", mapOf("storePackages" to stores.toList(), "url" to url, "forResult" to forResult))

    @Test
    fun answersEveryMethod() {
        assertEquals(Build.VERSION.RELEASE, call("getPlatformVersion"))

        val apk = File.createTempFile("app", ".apk")
        // The channel is written as the zip's archive comment; closeEntry finishes the empty
        // classes.dex entry before the stream closes.
        ZipOutputStream(apk.outputStream()).use { it.setComment("store-a"); it.putNextEntry(ZipEntry("classes.dex")); it.closeEntry() }
        activity.applicationInfo.sourceDir = apk.path
        assertEquals("store-a", call("getAndroidChannel"))

        assertEquals(true, call("isAppInstalled", activity.packageName))
        assertEquals(false, call("isAppInstalled", "com.example.missing"))
        // An argument that is not a string gets false back, not an error.
        assertEquals(false, call("isAppInstalled", 42))

        val log = File.createTempFile("logcat", ".txt")
        // The cast fails the test at once if the reply is not an Int pid.
        val pid = call("startLogcatDumper", log.path) as Int
        assertTrue(pid > 0)
        val writer = ProcessHandle.of(pid.toLong()).get()
        // Waits with no limit until the dumper has written output, so the kill is aimed at a
        // process that is running.
        while (log.length() == 0L) Thread.sleep(50)
        assertEquals(true, call("killProcess", pid))
        // Waits up to 5 seconds for the process to end; a timeout throws and fails the test.
        writer.onExit().get(5, TimeUnit.SECONDS)

        installStore("com.example.store", "market://details?id=app")
        assertEquals(true, market("com.example.store"))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("com.example.store", started.`package`)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertEquals(true, market("com.example.store", forResult = true))
        // The forResult call has to go through startActivityForResult with this request code, not
        // through a plain start.
        assertEquals(21803, shadowOf(activity).nextStartedActivityForResult.requestCode)

        assertEquals("notImplemented", call("noSuchMethod"))
    }

    @Test
    fun reviewMarketSkipsMissingStoresAndRejectsBadCalls() {
        installStore("com.example.store", "market://details?id=app")
        // The missing store listed first is skipped and the next installed one is started.
        assertEquals(true, market("com.example.missing", "com.example.store"))
        assertEquals("com.example.store", shadowOf(activity).nextStartedActivity.`package`)
        // When no listed store is installed, the reply is false rather than an error.
        assertEquals(false, market("com.example.missing"))

        // A URL with no scheme and an empty store list are both answered with review_market_error.
        assertEquals("error:review_market_error", market("com.example.store", url = "details?id=app"))
        assertEquals("error:review_market_error", market())
        // With no activity attached, the call fails with review_market_error.
        plugin.onDetachedFromActivity()
        assertEquals("error:review_market_error", market("com.example.store"))
        // peek leaves the queue as it is; the store started above was already taken by
        // nextStartedActivity, so an empty queue shows none of the failing calls started anything.
        assertNull(shadowOf(activity).peekNextStartedActivity())
    }
}
