/*
 * Names the six kinds of sensor record that tag published events.
 */
package com.Tortatec;

public enum SensorDataRecordEventName {
    AccRecord,MagRecord,GyroRecord,LightRecord,ProximityRecord,PressureRecord
}
