/*
 * Stand-in for the Flutter engine (not rebuilt here): one messenger for the Dart side, the route
 * that Dart opens on, and plugins.add, which attaches a plugin on that messenger.
 */
package io.flutter.embedding.engine

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine(val initialRoute: String?) {
    val dartExecutor = DartExecutor()
    val plugins = Plugins()

    class DartExecutor {
        val binaryMessenger = BinaryMessenger()
    }

    inner class Plugins {
        fun add(plugin: FlutterPlugin) {
            plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(dartExecutor.binaryMessenger))
        }
    }
}
