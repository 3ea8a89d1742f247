/*
 * Creates the Flutter platform view by casting the codec-decoded arguments to a map and handing
 * them, with the context and id, to AliveView.
 */
package com.netease.alive_flutter_plugin

import android.content.Context
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class NativeViewFactory : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    /**
     * Holds only the latest created view, and reading it before any create call throws.
     */
    lateinit var aliveView: AliveView

    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        aliveView = AliveView(context!!, viewId, args as Map<String?, Any?>?)
        return aliveView
    }
}
