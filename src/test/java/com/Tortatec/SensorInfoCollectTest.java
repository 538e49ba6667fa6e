/*
 * Checks SensorInfoCollect against a Robolectric shadow sensor manager that holds one sensor of
 * each of six types. This test is subscribed on the shared bus, so every published
 * SensorDataRecordEvent lands in events, synchronously with send. Each test gets a fresh collector
 * and covers one of these: start, repeated start, the tag and data layout per sensor, the
 * published time, stop and restart, or the example's printed output.
 */
package com.Tortatec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.google.common.eventbus.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import cn.edu.whu.lmars.loccore.event.LocEventFactory;

@RunWith(RobolectricTestRunner.class)
public class SensorInfoCollectTest {

    /** In the order of SensorDataRecordEventName. */
    private static final int[] TYPES = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED,
            Sensor.TYPE_GYROSCOPE, Sensor.TYPE_LIGHT, Sensor.TYPE_PROXIMITY, Sensor.TYPE_PRESSURE};
    /**
     * Readings are stamped this many ms in the past, so the tests can tell the published time
     * follows the sensor timestamp rather than the moment of delivery.
     */
    private static final long AGE_MS = 5;

    private final List<SensorDataRecordEvent> events = new ArrayList<>();
    private SensorManager manager;
    private ShadowSensorManager phone;
    private SensorInfoCollect collect;

    @Subscribe
    public void receive(SensorDataRecordEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        phone = shadowOf(manager);
        for (int type : TYPES) {
            phone.addSensor(ShadowSensor.newInstance(type));
        }
        collect = new SensorInfoCollect(context);
        // BUS is static, so this registration lasts until tearDown removes it; without that,
        // instances from earlier tests would keep collecting.
        LocEventFactory.BUS.register(this);
    }

    @After
    public void tearDown() {
        LocEventFactory.BUS.unregister(this);
    }

    private void send(int type, float... values) {
        // Takes the default sensor so the event names the same Sensor the collector listens to;
        // AGE_MS of 5 becomes 5,000,000 ns subtracted from the timestamp.
        phone.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(manager.getDefaultSensor(type))
                .setValues(values).setTimestamp(SystemClock.elapsedRealtimeNanos() - AGE_MS * 1000000L).build());
    }

    private void assertRegisteredForAll() {
        for (int type : TYPES) {
            assertTrue(phone.hasListener(collect, manager.getDefaultSensor(type)));
        }
    }

    @Test
    public void startRegistersForAllSixSensorsOnlyOnce() {
        collect.onStart();
        assertRegisteredForAll();

        Sensor light = manager.getDefaultSensor(Sensor.TYPE_LIGHT);
        manager.unregisterListener(collect, light);
        // A second onStart while already started must not register again, so light stays without a
        // listener.
        collect.onStart();
        assertFalse(phone.hasListener(collect, light));
    }

    @Test
    public void eachReadingIsPublishedWithItsTagAndLayout() {
        collect.onStart();
        long before = System.currentTimeMillis();
        send(Sensor.TYPE_ACCELEROMETER, 1f, 2f, 3f);
        send(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED, 10f, 20f, 30f, 1f, 2f, 3f);
        send(Sensor.TYPE_GYROSCOPE, 4f, 5f, 6f);
        send(Sensor.TYPE_LIGHT, 7f, 8f, 9f);
        send(Sensor.TYPE_PROXIMITY, 5f);
        send(Sensor.TYPE_PRESSURE, 1013f);
        long after = System.currentTimeMillis();

        // 0 where the time stands; it is checked on its own.
        double[][] layouts = {{1, 2, 3, 0}, {9, 18, 27, 0, 1, 2, 3}, {4, 5, 6, 0}, {7, 8, 9, 0}, {5, 0}, {1013, 0}};
        // The time follows the three values of the first four sensors and the single value of
        // proximity and pressure.
        int[] timeAt = {3, 3, 3, 3, 1, 1};
        assertEquals(TYPES.length, events.size());
        for (int i = 0; i < TYPES.length; i++) {
            SensorDataRecordEvent event = events.get(i);
            assertEquals(SensorDataRecordEventName.values()[i], event.getDataType());
            double ms = event.getData()[timeAt[i]];
            // The time is wall-clock ms moved back by the reading's age, so it must fall inside
            // the window measured around the sends, shifted back by AGE_MS.
            assertTrue(ms >= before - AGE_MS && ms <= after - AGE_MS);
            layouts[i][timeAt[i]] = ms;
            // Copying the measured time into the expected row lets one exact compare check the
            // rest; the magnetometer row is each axis minus its bias, 10-1=9, 20-2=18, 30-3=27,
            // then the biases 1, 2, 3.
            assertArrayEquals(layouts[i], event.getData(), 0);
        }

        // Each callback makes a new event and array: an earlier event keeps its values.
        send(Sensor.TYPE_ACCELEROMETER, 4f, 5f, 6f);
        // events.get(6) is the second accelerometer reading; the first event still holding 1 shows
        // its array was not reused.
        assertNotSame(events.get(0), events.get(6));
        assertEquals(1, events.get(0).getData()[0], 0);
    }

    @Test
    public void stopUnregistersAndStartRegistersAgain() {
        collect.onStart();
        collect.onStop();
        // hasListener without a sensor covers every sensor, and a reading sent afterwards must
        // publish nothing.
        assertFalse(phone.hasListener(collect));
        send(Sensor.TYPE_ACCELEROMETER, 1f, 2f, 3f);
        assertTrue(events.isEmpty());

        // A start after a stop must register for all six sensors again.
        collect.onStart();
        assertRegisteredForAll();
    }

    @Test
    public void readmeExamplePrintsOneEventPerSensor() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The autoflush stream captures each println made by the example's subscriber.
        System.setOut(new PrintStream(printed, true));
        try {
            new SensorInfoCollectExample().run();
        } finally {
            System.setOut(out);
        }
        String[] lines = printed.toString().trim().split("\n");
        // One printed line per sensor, since each of the example's six sends yields one event.
        assertEquals(TYPES.length, lines.length);
        // lines[1] is the magnetometer: 30-2=28, -20-1=-21, 40-(-3)=43, then the biases; the time
        // is a large double that Double.toString writes with an exponent, hence [0-9.E]+.
        assertTrue(lines[1].matches("MagRecord \\[28\\.0, -21\\.0, 43\\.0, [0-9.E]+, 2\\.0, 1\\.0, -3\\.0]"));
    }
}
