/*
 * Creates the view through the factory that AliveFlutterPlugin registers, lays it out at 600x800
 * and checks its circular clip. It also checks the camera's lifetime: calling surfaceCreated opens
 * the front camera that ShadowCamera was given, and dispose releases it.
 */
package com.netease.alive_flutter_plugin

import android.graphics.Point
import android.graphics.RectF
import android.hardware.Camera
import android.view.View.MeasureSpec
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformViewRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowCamera

@RunWith(RobolectricTestRunner::class)
class AliveViewTest {
    @Test
    fun registeredFactoryShowsFrontCameraInCircle() {
        val context = RuntimeEnvironment.getApplication()
        // The camera assertion below needs a front camera to be registered before the surface
        // callback runs.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        val registry = PlatformViewRegistry()
        AliveFlutterPlugin().onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(context, BinaryMessenger(), registry))

        val platformView = registry.getFactory(AliveFlutterPlugin.VIEW_TYPE).create(context, 7, mapOf<String, Any>())
        val view = platformView.view as CircleCameraPreview
        view.measure(MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY))
        view.layout(0, 0, 600, 800)
        // The centre is half of each side: 600/2 = 300 and 800/2 = 400.
        assertEquals(Point(300, 400), view.centerPoint)
        val bounds = RectF()
        view.clipPath.computeBounds(bounds, true)
        // The circle's diameter is the shorter side, 600. A radius of 300 around y = 400 spans 100
        // to 700 vertically and 0 to 600 horizontally.
        assertEquals(RectF(0f, 100f, 600f, 700f), bounds)

        // Called by hand, so the camera opens without waiting for a real surface.
        view.surfaceCreated(view.holder)
        assertNotNull(view.camera)
        platformView.dispose()
        // dispose leads to release, which clears the camera field.
        assertNull(view.camera)
    }
}
