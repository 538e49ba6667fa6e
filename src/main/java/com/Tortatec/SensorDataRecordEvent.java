package com.Tortatec;

/**
 * One sensor reading as published by SensorInfoCollect: its tag and its data array.
 */
public class SensorDataRecordEvent {

    private double[] data;
    private SensorDataRecordEventName dataType;

    public double[] getData() {
        return data;
    }

    public void setData(double[] data) {
        this.data = data;
    }

    public SensorDataRecordEventName getDataType() {
        return dataType;
    }

    public void setDataType(SensorDataRecordEventName dataType) {
        this.dataType = dataType;
    }
}
