/*
 * Bridges a Flutter app to Android sensors and broadcasts. configureFlutterEngine registers a
 * method channel, two event channels and a face-verify plugin. A "getOrientation" call sets isGet,
 * starts an OrientationEventListener that flags landscape, and registers accelerometer and
 * magnetometer listeners. Each sensor event becomes an azimuth, shifted 90 degrees in landscape,
 * labelled with a compass sector and pushed through eventSink. onPause and onResume drop and
 * restore those listeners only while isGet is true, and "cancelOrientation" clears it. Broadcasts
 * carrying event_data are forwarded to the analytics sink.
 */
package com.alrario.jg

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.util.Log
import android.view.OrientationEventListener
import androidx.core.content.ContextCompat
import com.alrario.xiakuan.faceverify.FaceVerifyEventChannel
import com.alrario.xiakuan.faceverify.FaceVerifyFlutterPlugin
import com.sensorsdata.analytics.sensorsanalyticsflutterplugin.SensorsAnalyticsFlutterPlugin
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

class MainActivity: FlutterFragmentActivity() {
    private var sensorManager: SensorManager? = null
    private var aSensor: Sensor? = null
    private var mSensor: Sensor? = null
    /**
     * Set when Dart listens on "eventOrientation"; until then it is null, so computed headings are
     * silently dropped.
     */
    private var eventSink: EventChannel.EventSink? = null
    /**
     * Set when Dart listens on "com.analytics_event_channel"; forwarded broadcasts are dropped
     * while it is null.
     */
    private var analyticsEvent: EventChannel.EventSink? = null
    //判断方向标签
    internal var isLandscape = false
    /**
     * True from a "getOrientation" call until "cancelOrientation"; onPause and onResume use it to
     * decide whether to touch the listeners.
     */
    private var isGet = false
    private var orientationEventListener: OrientationEventListener? = null
    private var initParams: String? = null
    /**
     * Built with this activity at construction time. It receives every method call not handled
     * here, and it is destroyed in onDestroy.
     */
    private val faceVerifyFlutterPlugin = FaceVerifyFlutterPlugin(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, since the host reads the initial route while it creates the engine.
        initParams = intent.getStringExtra(INIT_PARAMS)
        super.onCreate(savedInstanceState)
        // With RECEIVER_NOT_EXPORTED, the receiver is not exported to other apps. It is paired
        // with unregisterReceiver in onDestroy.
        ContextCompat.registerReceiver(this, eventReceiver, IntentFilter(EVENT_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    override fun onDestroy() {
        super.onDestroy()
        faceVerifyFlutterPlugin.onDestroy()
        // Releases the orientation and sensor listeners even if Dart never sent
        // "cancelOrientation".
        orientationEventListener?.disable()
        sensorManager?.unregisterListener(sensorEventListener)
        unregisterReceiver(eventReceiver)
    }

    private val EVENT_ACTION = "com.alrario.xiakuan.SEND_EVENT"

    private val eventReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Intents without a string "event_data" extra are ignored.
            val data = intent?.getStringExtra("event_data")
            if (data != null) {
                sendEventToFlutter(data)
            }
        }
    }

    fun sendEventToFlutter(eventData: String) {
        // This does nothing until Dart has subscribed to the analytics channel.
        analyticsEvent?.success(eventData)
    }
    override fun getInitialRoute(): String? {
        // Falls back to the default route whenever initParams is null.
        return initParams ?: super.getInitialRoute()
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(FlutterNativeChannel, "onActivityResult: $requestCode, $resultCode")
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

        try {
            // A registration failure is logged and swallowed, so the channels below are still set
            // up.
            flutterEngine.plugins.add(SensorsAnalyticsFlutterPlugin())
        } catch (e: Exception) {
            Log.e("configureFlutterEngine", "Error registering plugin sensors_analytics_flutter_plugin, com.sensorsdata.analytics.sensorsanalyticsflutterplugin.SensorsAnalyticsFlutterPlugin", e)
        }

        val binaryMessenger = flutterEngine.dartExecutor.binaryMessenger
        val channel = MethodChannel(binaryMessenger, FlutterNativeChannel)
        FaceVerifyEventChannel.register(binaryMessenger)

        // onCancel only logs, so eventSink keeps its last value after Dart stops listening.
        EventChannel(binaryMessenger,"eventOrientation")
                .setStreamHandler(object : EventChannel.StreamHandler{
                    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                        eventSink = events
                        Log.d("MainActivity","eventSink赋值")
                    }
                    override fun onCancel(arguments: Any?) {
                        Log.d("MainActivity","eventChannel监听取消")
                    }
                })

        EventChannel(binaryMessenger, "com.analytics_event_channel").setStreamHandler(
                object : EventChannel.StreamHandler{
                    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                        analyticsEvent = events
                        Log.d("MainActivity","eventSink赋值")
                    }

                    override fun onCancel(arguments: Any?) {
                        Log.d("MainActivity","eventChannel监听取消")
                    }

                }
        )

        // Only the two orientation methods are handled here; every other method name is delegated
        // to the face-verify plugin with the same result object.
        channel.setMethodCallHandler { call, res ->
            Log.d("MainActivity","onMethod Call: " + call.method)
            when(call.method){
                "getOrientation" -> {
                    // This is set before registering, so a pause that follows will unregister the
                    // new listeners.
                    isGet = true
                    registerOrientationListener()
                    getOrientation()
                    res.success("startOrientation")
                }
                //关闭开启的sensor之类的变量
                "cancelOrientation" -> {
                    // Unregistering happens only if orientation was started, but the reply is sent
                    // either way.
                    if(isGet ){
                        isGet = false
                        sensorManager?.unregisterListener(sensorEventListener)
                        orientationEventListener?.disable()
                    }
                    res.success("cancelOrientation")
                }
                else -> {
                    faceVerifyFlutterPlugin.onMethodCall(call, res)
                }
            }
        }
    }
    val INIT_PARAMS = "initParams"
    val FlutterNativeChannel = "flutter_native"
    protected override fun onPause(){
        super.onPause()
        // isGet stays true here, so onResume re-registers the same listeners.
        if(isGet){
            sensorManager?.unregisterListener(sensorEventListener)
            orientationEventListener?.disable()
        }
    }
    protected override fun onResume(){
        super.onResume()
        if(isGet){
            orientationEventListener?.enable()
            // Reuses the sensors cached by getOrientation, which must have run for isGet to be
            // true.
            sensorManager?.registerListener(sensorEventListener, aSensor, SensorManager.SENSOR_DELAY_NORMAL)
            sensorManager?.registerListener(sensorEventListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }


    //定义方向传感器变量
    private val sensorEventListener = object : SensorEventListener{
        // Latest readings from each sensor. An event updates only its own array, and the other
        // keeps its last value for the matrix.
        var accelerometerValues = FloatArray(3)
        var magneticFieldValues = FloatArray(3)
        var rotationMatrix = FloatArray(9)
        var orientationValues = FloatArray(3)
        override fun onSensorChanged(sensorEvent: SensorEvent) {
            if (sensorEvent.sensor.type == Sensor.TYPE_ACCELEROMETER) {
                // The values are copied, so the stored reading does not share the event's array.
                accelerometerValues = sensorEvent.values.clone()
            } else if (sensorEvent.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
                magneticFieldValues = sensorEvent.values.clone()
            }
            // Until both sensors have a usable reading there is no matrix, and so no heading.
            if (!SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magneticFieldValues)) return
            SensorManager.getOrientation(rotationMatrix, orientationValues)
            // getOrientation gives the azimuth in radians in the range -π to π. For example,
            // -1.5708 becomes -90 degrees and then 270 after the wrap below.
            var azimuth = Math.toDegrees(orientationValues[0].toDouble()).toFloat()
            //coordinate system degrees 0 - 360
            if (azimuth < 0) {
                azimuth += 360f
            }
            //横屏情况下, 角度修正
            if (isLandscape) {
                // Example: 270 becomes 360, which wraps to 0 and is labelled north.
                azimuth += 90
                if (azimuth >= 360) {
                    azimuth -= 360f
                }
            }
            calAngle(azimuth)
        }
        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    }
    //注册方向事件监听器
    private fun registerOrientationListener() {
        // A repeated "getOrientation" replaces the listener, so the previous one is disabled first.
        orientationEventListener?.disable()
        val ol = object : OrientationEventListener(this@MainActivity) {
            override fun onOrientationChanged(orientation: Int) {
                // The 251..289 branch is checked first, so 270 sets landscape. Angles 20..340
                // outside it keep the previous flag as a dead zone. Angles below 20 or above 340,
                // and ORIENTATION_UNKNOWN (-1), set portrait.
                when (orientation) {
                    in 251..289 -> {
                        isLandscape = true
                    }
                    in 20..340 -> {
                        // do nothing.
                    }
                    else -> {
                        isLandscape = false
                    }
                }
            }
        }
        orientationEventListener = ol
        // The listener is enabled only when the device can report orientation. Otherwise it stays
        // stored but disabled.
        if (ol.canDetectOrientation()) {
            Log.d("MainActivity", "可以检测方向")
            orientationEventListener?.enable()
        } else {
            Log.d("MainActivity", "无法检测方向")
            orientationEventListener?.disable()
        }
    }
    //获取方向传感器数据
    private fun getOrientation(){
        // The manager is fetched once and reused across repeated "getOrientation" calls.
        if(sensorManager==null) {
            sensorManager =  getSystemService(Context.SENSOR_SERVICE) as SensorManager
        }
        //注册方向传感器
        aSensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        // getDefaultSensor may return null on devices without the sensor.
        mSensor = sensorManager?.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
        //注册监听
        sensorManager?.registerListener(sensorEventListener, aSensor, SensorManager.SENSOR_DELAY_NORMAL)
        sensorManager?.registerListener(sensorEventListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL)
    }
    private fun calAngle(azimuth: Float){
        // There are eight 45-degree sectors centred on the compass points. North spans 337.5
        // through 360 and 0 up to 22.5, and anything left over, such as 300, falls to northwest.
        val dir = when (azimuth.toDouble()) {
            in 337.5..360.0, in 0.0..<22.5 -> "北"
            in 22.5..<67.5 -> "东北"
            in 67.5..<112.5 -> "东"
            in 112.5..<157.5 -> "东南"
            in 157.5..<202.5 -> "南"
            in 202.5..<247.5 -> "西南"
            in 247.5..<292.5 -> "西"
            else -> "西北"
        }
        // Event sinks are called on the main thread. The sent string is the label followed by
        // whole degrees, so 100.7 gives the east label followed by 100.
        runOnUiThread {
            eventSink?.success(dir + azimuth.toInt())
        }
    }

}
