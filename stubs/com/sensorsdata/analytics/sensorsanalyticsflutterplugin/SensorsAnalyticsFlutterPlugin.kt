/*
 * Stand-in for an analytics service's Flutter plugin, which no reachable registry serves: a plain
 * FlutterPlugin that does nothing.
 */
package com.sensorsdata.analytics.sensorsanalyticsflutterplugin

import io.flutter.embedding.engine.plugins.FlutterPlugin

class SensorsAnalyticsFlutterPlugin : FlutterPlugin {
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {}

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {}
}
