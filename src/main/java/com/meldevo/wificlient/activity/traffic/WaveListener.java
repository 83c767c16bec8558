/*
 * Turns accelerometer readings into shake callbacks. Each reading's total acceleration is divided
 * by standard gravity, and a result above the threshold fires onWave at most once per interval.
 * The constructor already registers with the SensorManager, so stop must be called to stop
 * receiving events; start registers again.
 */
package com.meldevo.wificlient.activity.traffic;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * 摇一摇监听器：创建后立即开始监听加速度传感器
 */
public class WaveListener implements SensorEventListener {
    /** 加速度超过重力的倍数算作摇动 */
    private static final float WAVE_THRESHOLD = 2f;
    /** 两次摇动回调的最小间隔 (ms) */
    private static final long WAVE_INTERVAL = 1000;

    private SensorManager sensorManager;
    private OnWaveListener onWaveListener;
    /**
     * Starts one interval in the past so the first shake passes the interval check: with now =
     * 500, 500 - (-1000) = 1500 > 1000.
     */
    private long lastWaveTime = -WAVE_INTERVAL;

    public WaveListener(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        start();
    }

    public void setOnWaveListener(OnWaveListener onWaveListener) {
        this.onWaveListener = onWaveListener;
    }

    public void start() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // A phone at rest reads about 9.81 in total, giving g near 1; only a jolt beyond twice
        // gravity counts.
        double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        long now = SystemClock.uptimeMillis();
        // lastWaveTime moves only when a callback fires, so shakes while no listener is set do not
        // start the cool-down.
        if (g > WAVE_THRESHOLD && now - lastWaveTime > WAVE_INTERVAL && onWaveListener != null) {
            lastWaveTime = now;
            onWaveListener.onWave();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnWaveListener {
        void onWave();
    }
}
