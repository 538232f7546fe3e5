package com.selritix.input

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.selritix.runtime.MainActivityRuntime
import com.selritix.ui.touch.StickEmit
import com.selritix.ui.touch.applyStickDiff
import com.selritix.ui.touch.computeStickEmit
import com.selritix.ui.touch.halfStickCodes

/**
 * The phone's gyroscope as the right stick, when the pad settings turn it on: turning the phone
 * moves the stick away from where it was last recentred, fully at [FULL_TURN] radians.
 */
class AndroidGyroscopeInput(context: Context) : SensorEventListener {
    private val sensors = context.getSystemService(SensorManager::class.java)
    private var lastNs = 0L
    private var x = 0f
    private var y = 0f
    private var sent = StickEmit()

    fun start() {
        if (!MainActivityRuntime.prefs.getBoolean("pad.gyro.enabled", false)) return
        val gyro = sensors?.getDefaultSensor(Sensor.TYPE_GYROSCOPE) ?: return
        sensors.registerListener(this, gyro, SensorManager.SENSOR_DELAY_GAME)
    }

    /** The phone's attitude now becomes the stick's centre. */
    fun recenter() {
        x = 0f
        y = 0f
        emit()
    }

    fun stop() {
        sensors?.unregisterListener(this)
        recenter()
    }

    override fun onSensorChanged(event: SensorEvent) {
        // Turn rates (rad/s) about the phone's y and x axes, summed over the time since the last reading.
        if (lastNs != 0L) {
            val dt = (event.timestamp - lastNs) / 1e9f
            x = (x + event.values[1] * dt).coerceIn(-FULL_TURN, FULL_TURN)
            y = (y + event.values[0] * dt).coerceIn(-FULL_TURN, FULL_TURN)
            emit()
        }
        lastNs = event.timestamp
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit

    private fun emit() {
        val now = computeStickEmit(x / FULL_TURN, y / FULL_TURN, false)
        applyStickDiff(halfStickCodes(false), sent, now)
        sent = now
    }

    private companion object {
        const val FULL_TURN = 0.5f
    }
}
