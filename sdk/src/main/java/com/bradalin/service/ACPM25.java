/*
 * Holds one PM2.5 reading of an area, with the time kept as an unparsed string. ACWeatherMgr's
 * PM2.5 calls return it singly or in lists.
 */
package com.bradalin.service;

/**
 * An area's PM2.5 at one time: average, lowest and highest.
 */
public class ACPM25 {
    public String timestamp;
    public int avg;
    public int min;
    public int max;

    public ACPM25(String timestamp, int avg, int min, int max) {
        this.timestamp = timestamp;
        this.avg = avg;
        this.min = min;
        this.max = max;
    }

    @Override
    public String toString() {
        return "ACPM25{" +
                "timestamp=" + timestamp +
                ", avg=" + avg +
                ", min=" + min +
                ", max=" + max +
                '}';
    }
}
