/*
 * Starts a LocalServer on a free port with its files in a temporary directory, and points
 * upload.server at it. It then drives the crash handlers by calling them directly. Each report the
 * server receives is read back as one JSON line of reports.log. The Java test checks that its SDK
 * crash is reported while both crashes still reach the earlier default handler. The native test
 * checks that a trace naming the SDK library is reported and that a trace naming libc is not.
 */
package com.netease.nis.alivedetected.e

import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.LocalServer
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class CrashReportTest {
    private val dir = Files.createTempDirectory("server")
    /**
     * Port 0 lets the server pick a free port; the property is set before any handler starts, so
     * their reports reach this server.
     */
    private val server = LocalServer.start(0, dir).also {
        System.setProperty("upload.server", "http://localhost:${it.address.port}")
    }

    /**
     * readLines throws if no report has created the log yet.
     */
    private fun reports() = dir.resolve("reports.log").toFile().readLines().map { JSONObject(it) }

    /**
     * A one-frame stack whose class name decides whether a crash counts as the SDK's.
     */
    private fun frame(className: String) = arrayOf(StackTraceElement(className, "run", "Run.java", 1))

    @After
    fun stopServer() = server.stop(0)

    @Test
    fun javaCrashOfTheSdkIsReportedAndEveryCrashHandedOn() {
        // start replaces the process-wide default handler, so the earlier one is restored in
        // finally to keep it from leaking into later tests.
        val before = Thread.getDefaultUncaughtExceptionHandler()
        val handedOn = mutableListOf<Throwable>()
        // This recording handler is installed before start, so the crash handler takes it as the
        // one to pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler { _, ex -> handedOn.add(ex) }
        try {
            JavaCrashHandler.InstanceHolder.INSTANCE.apply { userId = "u1" }.start()
            val sdkCrash = IllegalStateException("sdk").apply { stackTrace = frame("com.netease.nis.alivedetected.e.DetectorUtils") }
            val otherCrash = IllegalStateException("other").apply { stackTrace = frame("com.example.App") }
            // After start, the default handler is the crash handler itself.
            val handler = Thread.getDefaultUncaughtExceptionHandler()!!
            handler.uncaughtException(Thread.currentThread(), sdkCrash)
            handler.uncaughtException(Thread.currentThread(), otherCrash)

            assertEquals(listOf(sdkCrash, otherCrash), handedOn)
            // Two lines are expected: one sent on start, carrying appver, and one for the SDK
            // crash; the other crash adds none. head and data hold JSON as text, so each is parsed
            // a second time.
            val (startReport, crashReport) = reports().also { assertEquals(2, it.size) }
            assertEquals("3.2.8", JSONObject(startReport.getString("data")).getString("appver"))
            assertEquals("YOUR_APP_ID", JSONObject(crashReport.getString("head")).getString("appid"))
            val data = JSONObject(crashReport.getString("data"))
            assertEquals("java", data.getString("tag"))
            assertTrue(data.getString("crashinfo").contains("IllegalStateException: sdk"))
            assertEquals("u1", JSONObject(data.getString("extraInfo")).getString("UserId"))
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
    }

    @Test
    fun nativeCrashInTheSdkLibrariesIsReported() {
        // deviceId is set before start and comes back as DEVICEID inside machineInfo.
        val handler = NdkCrashHandler.InstanceHolder.INSTANCE.apply { deviceId = "d1" }
        handler.start()
        handler.onNativeCrash("#00 pc 00012345 /data/app/lib/arm64/libalive_detected.so")
        // The libc frame is not the SDK's, so it adds no report; single() fails on zero lines or
        // on more than one.
        handler.onNativeCrash("#00 pc 00012345 /system/lib64/libc.so")

        val data = JSONObject(reports().single().getString("data"))
        assertEquals("ndk", data.getString("tag"))
        assertTrue(data.getString("crashinfo").contains("libalive_detected.so"))
        assertEquals("d1", JSONObject(data.getString("machineInfo")).getString("DEVICEID"))
    }
}
