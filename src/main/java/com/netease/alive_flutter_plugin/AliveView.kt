/* The platform view that shows the circular front camera preview: declared here, filled by the liveness camera view issue. */
package com.netease.alive_flutter_plugin

import android.content.Context
import android.view.View
import io.flutter.plugin.platform.PlatformView

class AliveView(context: Context, val viewId: Int, val args: Map<String?, Any?>?) : PlatformView {

    override fun getView(): View = throw UnsupportedOperationException("AliveView.getView")

    override fun dispose() {
        throw UnsupportedOperationException("AliveView.dispose")
    }
}
