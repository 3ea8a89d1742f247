/*
 * Answers calls on the native_helper channel with device and app utilities: OS version, install
 * channel, package checks, killing a process, writing logcat to a file and opening an app store
 * page. Attaching to the engine registers this handler, and detaching from the engine removes it.
 * The activity callbacks keep context and activity current. Calls that use context need an
 * activity to have attached first. openReviewMarket also needs the activity to be attached at the
 * moment of the call.
 */
package com.fennevel.native_helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import com.tencent.vasdolly.helper.ChannelReaderUtil
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class NativeHelperPlugin: FlutterPlugin, MethodCallHandler, ActivityAware {
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    lateinit var channel : MethodChannel
    /**
     * Assigned only in the activity attach callbacks, and getAndroidChannel and isAppInstalled
     * read it.
     */
    lateinit var context: Context
    /**
     * Set to null on every detach, so openReviewMarket can tell whether an activity is present.
     */
    var activity: Activity? = null
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // The channel name must match the one used on the Dart side.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "native_helper")
        channel.setMethodCallHandler(this)
    }

    override fun onAttachedToActivity(activityPluginBinding: ActivityPluginBinding) {
        context = activityPluginBinding.activity
        activity = activityPluginBinding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(activityPluginBinding: ActivityPluginBinding) {
        context = activityPluginBinding.activity
        activity = activityPluginBinding.activity
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == "getPlatformVersion") {
            result.success(Build.VERSION.RELEASE)
        } else if (call.method == "getAndroidChannel") {
            result.success(ChannelReaderUtil.getChannel(context))
        } else if (call.method == "isAppInstalled") {
            // Any failure, including a non-string argument or an unknown package, is answered as
            // false rather than as an error.
            val success = runCatching {
                val packageName = call.arguments as String
                context.packageManager.getPackageInfo(packageName, 0)
                true
            }.getOrDefault(false)
            result.success(success)
        } else if (call.method == "killProcess") {
            // Answers true as soon as the kill command is launched, without waiting for it or
            // checking how it ends.
            val success = runCatching {
                val pid = call.arguments as Int
                Runtime.getRuntime().exec("kill $pid")
                true
            }.getOrDefault(false)
            result.success(success)
        } else if (call.method == "startLogcatDumper") {
            // Answers with the pid of the logcat writer, which killProcess can take, or -1 on any
            // failure.
            val dumperPid = runCatching {
                val path = call.arguments as String
                // 清除缓存
                Runtime.getRuntime().exec("logcat -c").waitFor()
                val process = Runtime.getRuntime().exec("logcat -f $path")
                // The pid is read by reflection from the process object's field, so a runtime
                // whose process class lacks that field yields -1.
                val field = process.javaClass.getDeclaredField("pid")
                field.isAccessible = true
                val pid = field.getInt(process)
                field.isAccessible = false
                pid
            }.getOrDefault(-1)
            result.success(dumperPid)
        } else if (call.method == "openReviewMarket") {
            // Argument and state failures thrown by openReviewMarket reach Dart as
            // review_market_error with the exception message.
            try {
                result.success(openReviewMarket(call))
            } catch (e: Exception) {
                result.error("review_market_error", e.message, null)
            }
        } else {
            result.notImplemented()
        }
    }

    /**
     * Tries the store packages in the given order and launches the first that is installed,
     * enabled and able to handle the URL. It returns false when none qualifies; for example, if
     * the first package is missing, the second is tried.
     */
    fun openReviewMarket(call: MethodCall): Boolean {
        val currentActivity = activity
        // With no activity this throws IllegalStateException, while the require checks below throw
        // IllegalArgumentException, and onMethodCall catches both.
        checkNotNull(currentActivity)

        val storePackages = requireNotNull(call.argument<List<String>>("storePackages"))
        val marketUrl = requireNotNull(call.argument<String>("url"))
        val forResult = call.argument<Boolean>("forResult") ?: false

        require(storePackages.isNotEmpty() && storePackages.all { it.isNotBlank() })
        require(marketUrl.isNotBlank())

        val uri = Uri.parse(marketUrl)
        val scheme = uri.scheme
        // A URL without a scheme is rejected before any store is tried.
        require(!scheme.isNullOrBlank())

        val packageManager = currentActivity.packageManager
        for (storePackage in storePackages) {
            val installed = try {
                // A disabled app is treated the same as a missing one.
                packageManager.getApplicationInfo(storePackage, 0).enabled
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
            if (!installed) continue

            val intent = Intent(Intent.ACTION_VIEW, uri).setPackage(storePackage)
            // MATCH_DEFAULT_ONLY limits matches to activities that accept the default category,
            // which a plain start of the intent needs.
            val resolved = packageManager.resolveActivity(
                intent,
                PackageManager.MATCH_DEFAULT_ONLY
            )
            if (resolved != null) {
                // The result goes to the activity under REQUEST_CODE_OPEN_REVIEW_MARKET, and this
                // class registers no listener for it.
                if (forResult) {
                    currentActivity.startActivityForResult(
                        intent,
                        REQUEST_CODE_OPEN_REVIEW_MARKET
                    )
                } else {
                    // NEW_TASK opens the store in its own task instead of the caller's.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    currentActivity.startActivity(intent)
                }
                return true
            }
        }
        return false
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Clearing activity here keeps openReviewMarket from using an activity after the engine
        // has gone.
        activity = null
        channel.setMethodCallHandler(null)
    }

    private companion object {
        const val REQUEST_CODE_OPEN_REVIEW_MARKET = 21803
    }
}
