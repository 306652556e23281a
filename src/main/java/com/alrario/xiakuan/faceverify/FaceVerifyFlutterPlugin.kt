/*
 * Flutter plugin that takes the faceVerify method call and opens FaceVerifyWebActivity for the
 * given url, started for a result. The launching activity is held weakly so the plugin does not
 * keep it alive. Attaching to the engine also registers FaceVerifyEventChannel, which returns
 * outcomes to Dart. The method call itself is never answered with success. Detaching clears the
 * activity reference and both channels.
 */
package com.alrario.xiakuan.faceverify

import android.app.Activity
import android.content.Intent
import android.util.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.lang.ref.WeakReference

class FaceVerifyFlutterPlugin(activity: Activity) : FlutterPlugin, MethodChannel.MethodCallHandler {

    val FLUTTER_NATIVE_CHANNEL_NAME = "flutter_face_verify"
    val FACE_VERIFY_METHOD_NAME = "faceVerify"
    val FACE_VERIFY_URL = "verify_url"

    private var methodChannel: MethodChannel? = null
    private val activityRefs: WeakReference<Activity>

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        methodChannel = MethodChannel(binding.binaryMessenger, FLUTTER_NATIVE_CHANNEL_NAME)
        methodChannel!!.setMethodCallHandler(this)
        FaceVerifyEventChannel.register(binding.binaryMessenger)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        onDestroy()
        FaceVerifyEventChannel.unregister()
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Log.d(FLUTTER_NATIVE_CHANNEL_NAME, "onMethodCall: " + call.method)
        if (call.method == FACE_VERIFY_METHOD_NAME) {
            // Returns null once the activity has been collected or onDestroy has cleared the
            // reference.
            val activity = activityRefs.get()
            if (activity == null) {
                result.error("-1", "无法认证", "activity has destroyed!")
                return
            }

            Log.d(FACE_VERIFY_METHOD_NAME, "faceVerify arguments: " + call.arguments)
            // The arguments must be a map; a missing url key turns into the text null through
            // toString.
            val arguments = call.arguments as Map<*, *>
            val url = arguments["url"].toString()
            Log.d(FACE_VERIFY_METHOD_NAME, "faceVerify url: $url")
            val intent = Intent(activity, FaceVerifyWebActivity::class.java)
            intent.putExtra(FACE_VERIFY_URL, url)
            activity.startActivityForResult(intent, FaceVerifyWebActivity.FACE_VERIFY_REQUEST_CODE)
            return
        }
        result.notImplemented()
    }

    /**
     * Runs from onDetachedFromEngine. After it, faceVerify calls fail with the -1 error because
     * the activity reference is empty.
     */
    fun onDestroy() {
        Log.d(FACE_VERIFY_METHOD_NAME, "onDestroy")
        activityRefs.clear()
        methodChannel = null
    }

    init {
        activityRefs = WeakReference(activity)
    }
}
