/* Registers the liveness camera view with the engine: declared here, filled by the liveness camera view issue. */
package com.netease.alive_flutter_plugin

import io.flutter.embedding.engine.plugins.FlutterPlugin

class AliveFlutterPlugin : FlutterPlugin {

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        throw UnsupportedOperationException("AliveFlutterPlugin.onAttachedToEngine")
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        throw UnsupportedOperationException("AliveFlutterPlugin.onDetachedFromEngine")
    }
}
