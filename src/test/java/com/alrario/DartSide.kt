/*
 * The Dart side, played through the Flutter stand-in's messenger: it finds the handler that the app
 * set on a channel name, listens on an event channel and calls a method channel.
 */
package com.alrario

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

fun BinaryMessenger.listen(name: String) = mutableListOf<Any?>().also { events ->
    (handlers[name] as EventChannel.StreamHandler).onListen(null, EventChannel.EventSink { events += it })
}

fun BinaryMessenger.call(name: String, method: String, arguments: Any? = null) =
    (handlers[name] as MethodChannel.MethodCallHandler).answer(method, arguments)

/** What the handler answers: the value, "error" and its code, "notImplemented", or null for no answer. */
fun MethodChannel.MethodCallHandler.answer(method: String, arguments: Any? = null): Any? {
    var answer: Any? = null
    onMethodCall(MethodCall(method, arguments), object : MethodChannel.Result {
        override fun success(result: Any?) { answer = result }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = "error $errorCode" }
        override fun notImplemented() { answer = "notImplemented" }
    })
    return answer
}
