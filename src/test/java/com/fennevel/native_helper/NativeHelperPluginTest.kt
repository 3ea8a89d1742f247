package com.fennevel.native_helper

import android.os.Build
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformViewRegistry
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NativeHelperPluginTest {
    private val messenger = BinaryMessenger()
    private val channel = MethodChannel(messenger, "native_helper")

    /** The reply as the value or "notImplemented". */
    private fun call(method: String): Any? {
        var reply: Any? = "no reply"
        channel.invokeMethod(method, null, object : MethodChannel.Result {
            override fun success(result: Any?) { reply = result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "error:$errorCode" }
            override fun notImplemented() { reply = "notImplemented" }
        })
        return reply
    }

    @Test
    fun answersPlatformVersionAndNotImplemented() {
        val context = RuntimeEnvironment.getApplication()
        NativeHelperPlugin().onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(context, messenger, PlatformViewRegistry()))
        assertEquals(Build.VERSION.RELEASE, call("getPlatformVersion"))
        assertEquals("notImplemented", call("noSuchMethod"))
    }
}
