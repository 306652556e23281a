/*
 * Stand-in for Flutter's EventChannel: setting a stream handler keeps it on the messenger under the
 * channel's name; the Dart side listens by calling its onListen with an EventSink of its own.
 */
package io.flutter.plugin.common

class EventChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun interface EventSink {
        fun success(event: Any?)
    }

    interface StreamHandler {
        fun onListen(arguments: Any?, events: EventSink?)
        fun onCancel(arguments: Any?)
    }

    fun setStreamHandler(handler: StreamHandler) {
        messenger.handlers[name] = handler
    }
}
