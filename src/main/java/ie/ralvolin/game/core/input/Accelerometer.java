package ie.ralvolin.game.core.input;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Keeps the latest reading of the device's accelerometer, in m/s² along the
 * device axes. The readings stay 0 when the device has no accelerometer.
 * 
 */
public class Accelerometer implements SensorEventListener {

	/**
	 * The Latest Acceleration Along Each Axis. Written on the Sensor Thread
	 * and Read From the Game Thread.
	 */
	private volatile float accelX, accelY, accelZ;

	/**
	 * Default Constructor, Register for Accelerometer Updates if the Device
	 * Has an Accelerometer
	 * 
	 * @param context The Context Used to Get the Sensor Service
	 */
	public Accelerometer(Context context) {
		SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

		if (manager != null) {
			Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

			if (accelerometer != null) {
				manager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
			}
		}
	}

	/**
	 * @see SensorEventListener#onSensorChanged(SensorEvent)
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		accelX = event.values[0];
		accelY = event.values[1];
		accelZ = event.values[2];
	}

	/**
	 * @see SensorEventListener#onAccuracyChanged(Sensor, int)
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	/**
	 * @return The Acceleration Along the Device's X Axis
	 */
	public float getAccelX() {
		return accelX;
	}

	/**
	 * @return The Acceleration Along the Device's Y Axis
	 */
	public float getAccelY() {
		return accelY;
	}

	/**
	 * @return The Acceleration Along the Device's Z Axis
	 */
	public float getAccelZ() {
		return accelZ;
	}

}
