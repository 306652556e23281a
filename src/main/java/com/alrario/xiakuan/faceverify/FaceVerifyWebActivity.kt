/*
 * The face-verify page that FaceVerifyFlutterPlugin starts for a result. It loads the verify_url
 * extra in a WebView with JavaScript on and a GFJavascriptInterface exposed to the page. Closing
 * sends the page's current URL, where a verify page lands with its result, to Dart through
 * FaceVerifyEventChannel and finishes.
 */
package com.alrario.xiakuan.faceverify

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

class FaceVerifyWebActivity : Activity() {

    companion object {
        const val FACE_VERIFY_REQUEST_CODE = 1001
    }

    private lateinit var webView: WebView
    private val javascriptInterface = GFJavascriptInterface(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        // Keeps the page's navigation, and so its result URL, inside this WebView.
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(javascriptInterface, "GFJavascriptInterface")
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra("verify_url").toString())
    }

    /**
     * Called from the page's JavaScript thread, so the WebView and the event sink are used on the
     * main thread.
     */
    fun onClickClose() {
        runOnUiThread {
            FaceVerifyEventChannel.success(webView.url.toString())
            finish()
        }
    }

    override fun onDestroy() {
        javascriptInterface.onDestroy()
        super.onDestroy()
    }
}
