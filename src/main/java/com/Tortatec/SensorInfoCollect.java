/*
 * Listens to six device sensors and republishes each reading as a tagged record through
 * LocEventFactory. onStart registers this listener at game rate for the accelerometer,
 * uncalibrated magnetometer, gyroscope, light, proximity and pressure sensors, and onStop
 * unregisters it. The isStarted flag makes repeated calls to either method do nothing. Each
 * callback copies the reading into that sensor's buffer and appends a wall-clock timestamp in
 * milliseconds. It then publishes a new record that carries a copy of the buffer and its record
 * name.
 */
package com.Tortatec;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import cn.edu.whu.lmars.loccore.event.LocEventFactory;

public class SensorInfoCollect implements SensorEventListener {


    private SensorManager sensorManager;
    /**
     * Rebuilt on every callback, so it only ever refers to the most recently published record.
     */
    private SensorDataRecordEvent dataEvents;
    /**
     * Reused buffers, one per sensor; for the non-magnetic sensors the last slot holds the
     * timestamp.
     */
    private double[] accValues = new double[4];
    private double[] gyroValues = new double[4];
    /**
     * Layout: slots 0-2 hold the bias-corrected field, slot 3 the timestamp, and slots 4-6 the
     * bias estimate itself.
     */
    private double[] magValues = new double[7];
    private double[] lightValues = new double[4];
    private double[] proximityValues = new double[2];
    private double[] pressureValues = new double[2];

    private boolean isStarted;
    /**
     * Shared by all branches; holds the timestamp of the latest reading from any sensor.
     */
    private long timeInMillis;

    public SensorInfoCollect(Context context) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        dataEvents = new SensorDataRecordEvent();
        switch (sensorEvent.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // Converts the event's nanosecond timestamp to wall-clock ms by adding its offset
                // from elapsedRealtimeNanos to the current time. For example, an event 5,000,000
                // ns old gives -5,000,000 / 1,000,000 = -5, so the result is currentTimeMillis
                // minus 5. The long division truncates toward zero and drops any sub-millisecond
                // part.
                timeInMillis = System.currentTimeMillis() + (sensorEvent.timestamp - SystemClock.elapsedRealtimeNanos()) / 1000000L;
                accValues[0] = sensorEvent.values[0];
                accValues[1] = sensorEvent.values[1];
                accValues[2] = sensorEvent.values[2];
                //时间戳 单位ms
                accValues[3] = timeInMillis;
                // Cloning gives each published record its own array, because accValues is
                // overwritten by the next reading and would otherwise change data already handed
                // out.
                dataEvents.setData(accValues.clone());
                dataEvents.setDataType(SensorDataRecordEventName.AccRecord);
                break;
            case Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED:
                timeInMillis = System.currentTimeMillis() + (sensorEvent.timestamp - SystemClock.elapsedRealtimeNanos()) / 1000000L;
                // uncalibrated reading minus the estimated hard-iron bias
                magValues[0] = sensorEvent.values[0]-sensorEvent.values[3];
                magValues[1] = sensorEvent.values[1]-sensorEvent.values[4];
                magValues[2] = sensorEvent.values[2]-sensorEvent.values[5];
                //时间戳 单位ms
                magValues[3] = timeInMillis;
                // The raw bias estimates are kept alongside the corrected values so consumers can
                // see both.
                magValues[4] = sensorEvent.values[3];
                magValues[5] = sensorEvent.values[4];
                magValues[6] = sensorEvent.values[5];

                dataEvents.setData(magValues.clone());
                dataEvents.setDataType(SensorDataRecordEventName.MagRecord);
                break;
            case Sensor.TYPE_GYROSCOPE:
                timeInMillis = System.currentTimeMillis() + (sensorEvent.timestamp - SystemClock.elapsedRealtimeNanos()) / 1000000L;
                gyroValues[0] = sensorEvent.values[0];
                gyroValues[1] = sensorEvent.values[1];
                gyroValues[2] = sensorEvent.values[2];
                //时间戳 单位ms
                gyroValues[3] = timeInMillis;
                dataEvents.setData(gyroValues.clone());
                dataEvents.setDataType(SensorDataRecordEventName.GyroRecord);
                break;
            case Sensor.TYPE_LIGHT:
                timeInMillis = System.currentTimeMillis() + (sensorEvent.timestamp - SystemClock.elapsedRealtimeNanos()) / 1000000L;
                lightValues[0] = sensorEvent.values[0];
                lightValues[1] = sensorEvent.values[1];
                lightValues[2] = sensorEvent.values[2];
                //时间戳 单位ms
                lightValues[3] = timeInMillis;
                dataEvents.setData(lightValues.clone());
                dataEvents.setDataType(SensorDataRecordEventName.LightRecord);
                break;
            case Sensor.TYPE_PROXIMITY:
                timeInMillis = System.currentTimeMillis() + (sensorEvent.timestamp - SystemClock.elapsedRealtimeNanos()) / 1000000L;
                proximityValues[0] = sensorEvent.values[0];
                //时间戳 单位ms
                proximityValues[1] = timeInMillis;
                dataEvents.setData(proximityValues.clone());
                dataEvents.setDataType(SensorDataRecordEventName.ProximityRecord);
                break;
            case Sensor.TYPE_PRESSURE:
                timeInMillis = System.currentTimeMillis() + (sensorEvent.timestamp - SystemClock.elapsedRealtimeNanos()) / 1000000L;
                pressureValues[0] = sensorEvent.values[0];
                //时间戳 单位ms
                pressureValues[1] = timeInMillis;
                dataEvents.setData(pressureValues.clone());
                dataEvents.setDataType(SensorDataRecordEventName.PressureRecord);
                break;
        }
        // Runs once per callback, whichever branch was taken.
        LocEventFactory.publishEvent(dataEvents);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    public void onStart() {
        // Prevents registering the same listener a second time.
        if (this.isStarted) {
            return;
        }


        Sensor ACC = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // One sampling rate is shared by all six registrations.
        int rate = SensorManager.SENSOR_DELAY_GAME;

        this.sensorManager.registerListener(this, ACC, rate);
        Sensor Mag = this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED);
        this.sensorManager.registerListener(this, Mag, rate);
        Sensor Gyro = this.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        this.sensorManager.registerListener(this, Gyro, rate);
        Sensor light = this.sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        this.sensorManager.registerListener(this, light, rate);
        Sensor proximity = this.sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        this.sensorManager.registerListener(this, proximity, rate);
        Sensor pressure = this.sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        this.sensorManager.registerListener(this, pressure, rate);
        this.isStarted = true;
    }

    public void onStop() {
        if (this.isStarted == false) {
            return;
        }
        // Removes this listener from every sensor it was registered for in a single call.
        this.sensorManager.unregisterListener(this);
        // Clearing the flag lets a later onStart register the sensors again.
        this.isStarted = false;
    }

}
