package com.mobile.chopstick.portal.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the accelerometer between start and stop and tells its listeners when the phone is
 * shaken. Listeners are called on the main thread.
 */
public class ShakeDetector implements SensorEventListener {

	public interface OnShakeListener {
		void onShake();
	}

	// Acceleration, beyond gravity, that counts as a shake (m/s^2).
	private static final float SHAKE_THRESHOLD = 12f;
	// Shakes closer together than this count once (ms).
	private static final long SHAKE_INTERVAL = 1000;

	private final SensorManager mSensorManager;
	private final List<OnShakeListener> mListeners = new ArrayList<OnShakeListener>();
	private long mLastShake = 0;

	public ShakeDetector(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void registerOnShakeListener(OnShakeListener listener) {
		// Null and a listener already registered are ignored.
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void start() {
		if (mSensorManager == null) {
			return;
		}
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// With no accelerometer, no shakes are ever reported.
		if (sensor != null) {
			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// At rest the magnitude is about 9.81, giving a force near 0. The force cannot go below
		// -9.81, so only a magnitude of at least 21.81 m/s^2 passes the threshold of 12.
		double force = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
		if (Math.abs(force) < SHAKE_THRESHOLD) {
			return;
		}
		long now = System.currentTimeMillis();
		// At most one shake per second is reported.
		if (now - mLastShake < SHAKE_INTERVAL) {
			return;
		}
		mLastShake = now;
		// Loops over a copy, so a listener may register another listener inside onShake.
		for (OnShakeListener listener : new ArrayList<OnShakeListener>(mListeners)) {
			listener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
