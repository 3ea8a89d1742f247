/*
 * The platform view that shows the circular front camera preview; disposing it releases the
 * camera.
 */
package com.netease.alive_flutter_plugin

import android.content.Context
import android.view.View
import io.flutter.plugin.platform.PlatformView

class AliveView(context: Context, val viewId: Int, val args: Map<String?, Any?>?) : PlatformView {

    private val cameraPreview = CircleCameraPreview(context)

    override fun getView(): View = cameraPreview

    override fun dispose() {
        cameraPreview.release()
    }
}
