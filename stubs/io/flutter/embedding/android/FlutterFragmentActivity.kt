/*
 * Stand-in for Flutter's FlutterFragmentActivity, the host of the Dart side (not rebuilt here).
 * onCreate creates a FlutterEngine on getInitialRoute(), Flutter's default being "/", hands it to
 * configureFlutterEngine and keeps it in flutterEngine, where the Dart side reaches it.
 */
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

open class FlutterFragmentActivity : Activity() {
    var flutterEngine: FlutterEngine? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flutterEngine = FlutterEngine(getInitialRoute()).also { configureFlutterEngine(it) }
    }

    open fun getInitialRoute(): String? = "/"

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}
}
