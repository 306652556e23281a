/*
 * Bridge object exposed to page JavaScript in FaceVerifyWebActivity. A close request, made
 * directly or through callHandler with the name close, is forwarded to the activity's
 * onClickClose.
 */
package com.alrario.xiakuan.faceverify

import android.util.Log
import android.webkit.JavascriptInterface
import java.lang.ref.WeakReference

class GFJavascriptInterface(activity: FaceVerifyWebActivity) {

    private val activityRefs: WeakReference<FaceVerifyWebActivity>
    /**
     * Handler names other than close are only logged.
     */
    @JavascriptInterface
    fun callHandler(handlerName: String, args: Any?) {
        Log.d("faceVerify", "callHandler($handlerName): $args")
        if (handlerName == "close") {
            close()
        }
    }

    @JavascriptInterface
    fun close() {
        val activity = activityRefs.get()
        Log.d("faceVerify", "call close() : $activity")
        // Nothing happens if the activity is gone or onDestroy has already cleared the reference.
        if (activity == null) {
            return
        }
        activity.onClickClose()
    }

    fun onDestroy() {
        activityRefs.clear()
    }

    init {
        activityRefs = WeakReference(activity)
    }
}
