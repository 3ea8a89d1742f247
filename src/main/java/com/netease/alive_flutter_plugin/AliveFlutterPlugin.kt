/*
 * Registers the liveness camera view with the engine, so that the Dart side can create it by its
 * view type name.
 */
package com.netease.alive_flutter_plugin

import io.flutter.embedding.engine.plugins.FlutterPlugin

class AliveFlutterPlugin : FlutterPlugin {

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        binding.platformViewRegistry.registerViewFactory(VIEW_TYPE, NativeViewFactory())
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    }

    companion object {
        const val VIEW_TYPE = "alive_view"
    }
}
