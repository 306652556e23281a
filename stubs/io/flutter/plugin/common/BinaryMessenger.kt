/*
 * Stand-in for the Flutter engine's BinaryMessenger (the engine is not rebuilt here). It only keeps
 * the handler set on each channel name, so that the Dart side (a test, the start) can look it up and
 * call it: onMethodCall for a method channel, onListen for an event channel. No codecs, no threads.
 */
package io.flutter.plugin.common

class BinaryMessenger {
    val handlers = HashMap<String, Any>()
}
