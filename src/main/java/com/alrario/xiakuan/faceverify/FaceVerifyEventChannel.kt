/*
 * Holds one Flutter event channel that carries face-verification results from native code to Dart.
 * register must run before any result is sent. The sink is set only once Dart starts listening, so
 * results sent before then, or after unregister, are silently dropped.
 */
package com.alrario.xiakuan.faceverify

import android.util.Log
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel

/**
 * 用于结果返回到flutter侧
 */
object FaceVerifyEventChannel {
    val FLUTTER_NATIVE_CHANNEL_NAME = "flutter_face_verify"

    private var eventSink: EventChannel.EventSink? = null
    private var eventChannel: EventChannel? = null

    fun register(messenger: BinaryMessenger) {
        eventChannel = EventChannel(messenger, FLUTTER_NATIVE_CHANNEL_NAME)
        eventChannel!!.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                this@FaceVerifyEventChannel.eventSink = events
                Log.d(FLUTTER_NATIVE_CHANNEL_NAME, "eventSink赋值")
            }

            override fun onCancel(arguments: Any?) {
                Log.d(FLUTTER_NATIVE_CHANNEL_NAME, "eventChannel监听取消")
            }
        })
    }

    fun success(result: Any) {
        Log.d(FLUTTER_NATIVE_CHANNEL_NAME, "success: " + (eventSink == null) + ", " + eventSink)
        // A result is discarded when no Dart listener has subscribed yet.
        eventSink?.success(result)
    }

    fun unregister() {
        eventChannel = null
        eventSink = null
    }

}
