/*
 * Stand-in for Flutter's MethodCall: the method name and its arguments, as the Dart side sends them.
 */
package io.flutter.plugin.common

class MethodCall(val method: String, val arguments: Any?)
