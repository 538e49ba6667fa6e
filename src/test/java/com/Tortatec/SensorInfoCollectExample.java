/*
 * Drives SensorInfoCollect as an app would. Six sensors are added to the shadow, and the collector
 * is created and started while this object subscribes on the shared bus. One reading per sensor is
 * then pushed through the shadow, and each published SensorDataRecordEvent is printed by print.
 * Finally the collector is stopped and this object unsubscribed.
 */
package com.Tortatec;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.google.common.eventbus.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Arrays;

import cn.edu.whu.lmars.loccore.event.LocEventFactory;

/**
 * The README's example, not a test: it asserts nothing. It does an app's part with SensorInfoCollect,
 * while Robolectric's ShadowSensorManager plays the phone and delivers one reading from each sensor.
 * Run it with: mvn -q test -Dtest=SensorInfoCollectExample
 */
@RunWith(RobolectricTestRunner.class)
public class SensorInfoCollectExample {

    /**
     * Guava picks this method by its annotation and parameter type, so only SensorDataRecordEvent
     * posts reach it, and it runs on the posting thread, inside the send loop.
     */
    @Subscribe
    public void print(SensorDataRecordEvent event) {
        System.out.println(event.getDataType() + " " + Arrays.toString(event.getData()));
    }

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowSensorManager phone = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        // types and readings are parallel: readings[i] holds the values sent by the sensor of
        // types[i].
        int[] types = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED, Sensor.TYPE_GYROSCOPE,
                Sensor.TYPE_LIGHT, Sensor.TYPE_PROXIMITY, Sensor.TYPE_PRESSURE};
        // The uncalibrated magnetometer takes six values, three axes and then three biases, while
        // proximity and pressure take one each.
        float[][] readings = {{0.5f, -0.25f, 9.75f}, {30f, -20f, 40f, 2f, 1f, -3f}, {0.125f, 0f, -1.5f},
                {120f, 0f, 0f}, {5f}, {1013.25f}};
        Sensor[] sensors = new Sensor[types.length];
        for (int i = 0; i < types.length; i++) {
            sensors[i] = ShadowSensor.newInstance(types[i]);
            phone.addSensor(sensors[i]);
        }

        // The app's part: create, subscribe, start.
        SensorInfoCollect collect = new SensorInfoCollect(context);
        // The bus delivers only to subscribers present when an event is posted, so this
        // registration must come before the sends.
        LocEventFactory.BUS.register(this);
        collect.onStart();

        for (int i = 0; i < types.length; i++) {
            // Each send reaches the collector's listener at once, stamped on the elapsed-realtime
            // clock that sensor events use.
            phone.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors[i])
                    .setValues(readings[i]).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        }

        collect.onStop();
        // BUS is static and outlives this call, so unregistering keeps later posts in the same JVM
        // from printing here.
        LocEventFactory.BUS.unregister(this);
    }
}
