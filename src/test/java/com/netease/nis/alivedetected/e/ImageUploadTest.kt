/*
 * Runs the detector's uploads under Robolectric against a LocalServer on a free port in a fresh
 * temp directory, then checks what the server stored or logged. JUnit builds a new instance for
 * each test, so the field initializers give each test its own server and directory and set
 * "upload.server" before the test body runs. stopServer shuts the server down afterwards.
 */
package com.netease.nis.alivedetected.e

import com.netease.nis.alivedetected.entity.CurrentImage
import com.netease.nis.alivedetected.entity.GetConfigResponse
import com.netease.nis.basesdk.HttpUtil
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.LocalServer
import java.io.File
import java.nio.file.Files
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class ImageUploadTest {
    private val dir = Files.createTempDirectory("server")
    /**
     * Port 0 takes a free port, and the property points the upload and report requests at it.
     */
    private val server = LocalServer.start(0, dir).also {
        System.setProperty("upload.server", "http://localhost:${it.address.port}")
    }
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Callbacks may arrive on another thread. poll waits up to 10 s and gives null if none came.
     */
    private val outcomes = LinkedBlockingQueue<String>()
    private val callback = object : HttpUtil.ResponseCallBack {
        override fun onSuccess(response: String) { outcomes.add("success") }
        override fun onError(code: Int, msg: String) { outcomes.add("error $code") }
    }

    private fun nosConfig(token: String?) = GetConfigResponse.NosConfig().apply {
        bucketName = "faces"
        // LocalServer stores this object at dir/faces/check/0.jpg, the file read back in the first
        // test.
        avatarData = GetConfigResponse.ActionImageData().apply { xNosToken = token; objectName = "check/0.jpg" }
        hdActionImageData = arrayOf(GetConfigResponse.ActionImageData().apply {
            xNosToken = token; objectName = "hd/2.jpg"; action = "2"
        })
    }

    @After
    fun stopServer() = server.stop(0)

    @Test
    fun checkImageIsStoredInChunks() {
        CurrentImage.currentOutPut = null
        val image = File(context.cacheDir, "check0.jpg").apply { writeBytes(Random.nextBytes(100_000)) }
        DetectorUtils.uploadCheckImage(context, image.path, nosConfig("t0"), 0, callback)
        assertEquals("success", outcomes.poll(10, TimeUnit.SECONDS))
        assertArrayEquals(image.readBytes(), dir.resolve("faces/check/0.jpg").toFile().readBytes())
    }

    @Test
    fun uploadWithoutTokenFailsAndHdFailureIsReported() {
        CurrentImage.currentOutPut = byteArrayOf(1, 2, 3)
        DetectorUtils.uploadCheckImage(context, File(context.cacheDir, "check0.jpg").path, nosConfig(null), 0, callback)
        // LocalServer answers 403, before writing anything, to a request whose x-nos-token is
        // missing or empty.
        assertEquals("error 403", outcomes.poll(10, TimeUnit.SECONDS))

        CurrentImage.currentOutPutHD = byteArrayOf(4, 5, 6)
        DetectorUtils.uploadHdImage(context, File(context.cacheDir, "hd2.jpg").path, nosConfig(""), "2")
        val reports = dir.resolve("reports.log").toFile()
        // This waits at most 100 × 100 ms = 10 s. File.length() stays 0 until the report file
        // exists.
        for (i in 0 until 100) if (reports.length() == 0L) Thread.sleep(100)
        // single() throws unless exactly one line was logged.
        assertEquals("5", JSONObject(reports.readLines().single()).getString("code"))
        // The refused request leaves no file behind.
        assertEquals(false, dir.resolve("faces/hd/2.jpg").toFile().exists())
    }
}
