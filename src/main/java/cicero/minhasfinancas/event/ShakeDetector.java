/*
 * Turns accelerometer readings into counted shake events for one listener. Each reading is scaled
 * to multiples of Earth gravity and combined into a total force. Only readings above the threshold
 * count, and the timestamp and count fields persist between calls to group shakes. Until
 * setOnShakeListener is called with a non-null listener, readings are ignored entirely.
 */
package cicero.minhasfinancas.event;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Detecta o aparelho sendo sacudido pelo acelerômetro e conta as sacudidas seguidas.
 */
public class ShakeDetector implements SensorEventListener {

	private static final float SHAKE_THRESHOLD_GRAVITY = 2.7F;
	private static final int SHAKE_SLOP_TIME_MS = 500;
	private static final int SHAKE_COUNT_RESET_TIME_MS = 3000;

	private OnShakeListener mListener;
	private long mShakeTimestamp;
	private int mShakeCount;

	public interface OnShakeListener {
		void onShake(int count);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		this.mListener = listener;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (mListener == null) return;

		// Dividing by GRAVITY_EARTH expresses each axis in g, so the threshold of 2.7 means 2.7
		// times gravity regardless of units.
		float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
		float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
		float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;

		// gForce próximo de 1 quando não há movimento
		float gForce = (float) Math.sqrt(gX * gX + gY * gY + gZ * gZ);

		if (gForce > SHAKE_THRESHOLD_GRAVITY) {
			// The first strong reading always passes both checks, because the timestamp starts at
			// 0 and is far in the past.
			final long now = System.currentTimeMillis();
			// ignora sacudidas muito próximas
			if (mShakeTimestamp + SHAKE_SLOP_TIME_MS > now) {
				// A dropped reading leaves the timestamp unchanged, so the 500 ms window is
				// measured from the last counted shake and not from the last strong reading.
				return;
			}
			// reinicia a contagem depois de um tempo sem sacudir
			if (mShakeTimestamp + SHAKE_COUNT_RESET_TIME_MS < now) {
				mShakeCount = 0;
			}
			// Example: counted shakes at 0, 600 and 1200 ms give counts 1, 2 and 3. A strong
			// reading at 1400 ms is dropped because 1200 + 500 > 1400. A shake at 5000 ms restarts
			// the count at 1 because 1200 + 3000 < 5000.
			mShakeTimestamp = now;
			mShakeCount++;
			mListener.onShake(mShakeCount);
		}
	}
}
