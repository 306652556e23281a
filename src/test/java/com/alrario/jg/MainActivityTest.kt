/*
 * Drives MainActivity under Robolectric by acting as the Dart side on its engine's messenger.
 * Tests listen on event channels and call method channels, then feed in sensor readings, lifecycle
 * steps or broadcasts and check the answers. The lazy fields build one activity per test, at first
 * use. Heading tests must go through startHeadings first.
 */
package com.alrario.jg

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import com.alrario.call
import com.alrario.listen
import com.alrario.xiakuan.MainApplication
import com.alrario.xiakuan.faceverify.FaceVerifyWebActivity
import io.flutter.embedding.android.FlutterFragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.SensorEventBuilder
import kotlin.math.cos
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Set up at first use; start never reads it and builds only the launcher activity.
     */
    private val controller by lazy { Robolectric.buildActivity(MainActivity::class.java).setup() }
    private val activity by lazy { controller.get() }
    /**
     * Holds the handlers the activity set on its engine; listen and call reach them here.
     */
    private val dart by lazy { activity.flutterEngine!!.dartExecutor.binaryMessenger }
    private val sensors by lazy { shadowOf(activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager) }
    private val accelerometer = SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build()
    private val magnetometer = SensorBuilder.newBuilder().setType(Sensor.TYPE_MAGNETIC_FIELD).build()

    /** The start: the launcher activity of the manifest, launched as Android launches it. */
    @Test
    fun start() {
        // The activity is found from the package's launch intent, as the system finds it, so the
        // manifest's launcher entry is what gets tested.
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launched = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        val channels = (launched as FlutterFragmentActivity).flutterEngine!!.dartExecutor.binaryMessenger.handlers.keys
        println("application ${app.javaClass.name}, ${launched.javaClass.name} registered channels ${channels.sorted()}")
        assertEquals(MainApplication::class.java, app.javaClass)
        // Exactly these four channel names are expected, so adding or dropping a channel fails
        // here.
        assertEquals(setOf("flutter_native", "eventOrientation", "com.analytics_event_channel", "flutter_face_verify"), channels)
    }

    /**
     * Adds both sensors before asking for orientation, so they exist when the request is answered,
     * and returns the list that collects each heading.
     */
    private fun startHeadings(): MutableList<Any?> {
        sensors.addSensor(accelerometer)
        sensors.addSensor(magnetometer)
        val headings = dart.listen("eventOrientation")
        assertEquals("startOrientation", dart.call("flutter_native", "getOrientation"))
        return headings
    }

    private fun send(sensor: Sensor, vararg values: Float) =
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor)

    /** Gravity as the orientation listener reads it when the device is turned by [degrees]. */
    private fun tilt(degrees: Int) = Math.toRadians(degrees.toDouble()).let { floatArrayOf((-sin(it) * 9.8).toFloat(), (cos(it) * 9.8).toFloat(), 0f) }

    @Test
    fun headingsCarryTheSectorLabelAndWholeDegrees() {
        val headings = startHeadings()
        send(accelerometer, 0f, 0f, 9.8f)
        for ((degrees, label) in listOf(10.5 to "北", 50.5 to "东北", 100.5 to "东", 140.5 to "东南", 180.5 to "南",
                230.5 to "西南", 270.5 to "西", 300.5 to "西北", 350.5 to "北")) {
            val azimuth = Math.toRadians(degrees)
            // Lying flat, a field pointing this way gives SensorManager this azimuth.
            send(magnetometer, (-sin(azimuth) * 40).toFloat(), (cos(azimuth) * 40).toFloat(), -30f)
            // The label is followed by the degrees cut to a whole number: 10.5 gives 北10, and
            // 350.5 gives 北350, so that sector spans 0.
            assertEquals(label + degrees.toInt(), headings.last())
        }
    }

    @Test
    fun landscapeShiftsHeadingsBy90UntilPortraitAndTheDeadZoneKeepsTheFlag() {
        val headings = startHeadings()
        // Gravity from tilt(270) is about (9.8, 0, 0), which puts the activity in landscape before
        // any heading arrives.
        send(accelerometer, *tilt(270))
        for ((degrees, heading) in listOf(100.5 to "南190", 300.5 to "东北30")) {
            val azimuth = Math.toRadians(degrees)
            // Held in landscape, a field pointing this way gives SensorManager this azimuth.
            send(magnetometer, 0f, (cos(azimuth) * 40).toFloat(), (sin(azimuth) * 40).toFloat())
            // In landscape 90 is added and the sum wraps at 360: 100.5 becomes 190.5, shown as
            // 南190, and 300.5 becomes 390.5, so 30.5, shown as 东北30.
            assertEquals(heading, headings.last())
        }
        // Order matters: 251 and 289 turn the flag on and 341 and 19 turn it off, while 250, 20
        // and 340 keep the value before them, as 250 after 341 and 20 after 251 show.
        for ((degrees, landscape) in listOf(290 to true, 341 to false, 250 to false, 251 to true, 20 to true,
                19 to false, 340 to false, 289 to true)) {
            send(accelerometer, *tilt(degrees))
            assertEquals("at $degrees", landscape, activity.isLandscape)
        }
        send(accelerometer, 0f, 0f, 9.8f)
        assertFalse(activity.isLandscape)
    }

    @Test
    fun cancelDropsTheListeners() {
        startHeadings()
        // A second call must not leave the first orientation listener behind.
        dart.call("flutter_native", "getOrientation")
        // cancelOrientation answers with its own name and, even after two getOrientation calls,
        // leaves no listener registered.
        assertEquals("cancelOrientation", dart.call("flutter_native", "cancelOrientation"))
        assertTrue(sensors.listeners.isEmpty())
    }

    @Test
    fun pauseAndResumeMoveTheListenersOnlyWhileHeadingsAreOnAndDestroyDropsThem() {
        startHeadings()
        val listening = sensors.listeners.toSet()
        assertEquals(2, listening.size)
        controller.pause()
        assertTrue(sensors.listeners.isEmpty())
        controller.resume()
        // Resume registers the same listeners again, compared here as a set.
        assertEquals(listening, sensors.listeners.toSet())
        dart.call("flutter_native", "cancelOrientation")
        // With headings cancelled, a pause and resume must not bring any listener back.
        controller.pause().resume()
        assertTrue(sensors.listeners.isEmpty())
        dart.call("flutter_native", "getOrientation")
        controller.pause().stop().destroy()
        assertTrue(sensors.listeners.isEmpty())
    }

    @Test
    fun sendEventBroadcastsReachTheAnalyticsListenerUnchanged() {
        val events = dart.listen("com.analytics_event_channel")
        activity.sendBroadcast(Intent("com.alrario.xiakuan.SEND_EVENT").putExtra("event_data", "{\"event\":\"open\"}"))
        // A broadcast without event_data sends nothing, so the list below holds only the first
        // payload.
        activity.sendBroadcast(Intent("com.alrario.xiakuan.SEND_EVENT"))
        // Broadcasts reach their receivers through the main looper, so it is run until idle before
        // the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("{\"event\":\"open\"}"), events)
    }

    @Test
    fun initParamsIsTheRouteTheEngineOpensOn() {
        fun route(intent: Intent) = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().flutterEngine!!.initialRoute
        assertEquals("/verify", route(Intent().putExtra("initParams", "/verify")))
        assertEquals("/", route(Intent()))
    }

    @Test
    fun faceVerifyStartsTheVerifyPageUntilTheActivityIsDestroyed() {
        val url = "https://verify.example/start"
        // A null answer means the handler returned neither a value nor an error; the request shows
        // up as the started activity instead.
        assertNull(dart.call("flutter_native", "faceVerify", mapOf("url" to url)))
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(FaceVerifyWebActivity::class.java.name, started.intent.component!!.className)
        assertEquals(FaceVerifyWebActivity.FACE_VERIFY_REQUEST_CODE, started.requestCode)
        assertEquals(url, started.intent.getStringExtra("verify_url"))
        assertEquals("notImplemented", dart.call("flutter_native", "unknown"))
        controller.pause().stop().destroy()
        // Once the activity is destroyed, faceVerify answers with error code -1 instead of
        // starting a page.
        assertEquals("error -1", dart.call("flutter_native", "faceVerify", mapOf("url" to url)))
    }
}
