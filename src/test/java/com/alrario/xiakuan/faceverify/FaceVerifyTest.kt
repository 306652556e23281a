/*
 * Checks the face-verify page and plugin against FaceVerifyEventChannel by listening on
 * flutter_face_verify as Dart would. The page test runs the same checks once for each way the
 * page's script can ask to close. The plugin test shows that after detaching, results are no
 * longer delivered and faceVerify answers an error.
 */
package com.alrario.xiakuan.faceverify

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebView
import com.alrario.answer
import com.alrario.listen
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FaceVerifyTest {
    private val url = "https://verify.example/result?passed=1"

    @Test
    fun thePageClosesWithItsUrlOnlyWhenAskedToClose() {
        // Registers the channel on a fresh messenger; the one list collects results across both
        // rounds, hence the clear at the end.
        val results = BinaryMessenger().also { FaceVerifyEventChannel.register(it) }.listen("flutter_face_verify")
        for (close in listOf<(GFJavascriptInterface) -> Unit>({ it.close() }, { it.callHandler("close", null) })) {
            val page = Robolectric.buildActivity(FaceVerifyWebActivity::class.java, Intent().putExtra("verify_url", url)).setup()
            // setContentView made the WebView the only child of the content view.
            val webView = page.get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
            assertEquals(url, shadowOf(webView).lastLoadedUrl)
            assertTrue(webView.settings.javaScriptEnabled)
            val bridge = shadowOf(webView).getJavascriptInterface("GFJavascriptInterface") as GFJavascriptInterface
            // A handler name other than close leaves the page open.
            bridge.callHandler("other", null)
            assertFalse(page.get().isFinishing)
            close(bridge)
            assertTrue(page.get().isFinishing)
            page.pause().stop().destroy()
            // Once the page is destroyed, a further close delivers nothing, so the list holds only
            // the URL from the close above.
            bridge.close()
            assertEquals(listOf<Any?>(url), results)
            results.clear()
        }
    }

    @Test
    fun aDetachedPluginDropsItsActivityAndResultsAreNoLongerDelivered() {
        val plugin = FaceVerifyFlutterPlugin(Robolectric.buildActivity(Activity::class.java).setup().get())
        val engine = FlutterEngine("/")
        engine.plugins.add(plugin)
        val results = engine.dartExecutor.binaryMessenger.listen("flutter_face_verify")
        FaceVerifyEventChannel.success(url)
        assertEquals(listOf<Any?>(url), results)
        // The binding is on the same messenger the plugin was attached with.
        plugin.onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding(engine.dartExecutor.binaryMessenger))
        FaceVerifyEventChannel.success(url)
        assertEquals(listOf<Any?>(url), results)
        // After detaching, faceVerify answers with error code -1.
        assertEquals("error -1", plugin.answer("faceVerify", mapOf("url" to url)))
    }
}
