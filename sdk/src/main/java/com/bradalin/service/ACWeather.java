/*
 * Holds one weather reading of an area. Temperature and its low and high are doubles, humidity and
 * its low and high are ints, and the time stays an unparsed string. ACWeatherMgr's weather calls
 * return it singly or in lists.
 */
package com.bradalin.service;

/**
 * An area's weather at one time.
 */
public class ACWeather {
    public String timestamp;
    public double temperature;
    public double minTemperature;
    public double maxTemperature;
    public int humidity;
    public int minHumidity;
    public int maxHumidity;

    public ACWeather(String timestamp, double temperature, double minTemperature, double maxTemperature, int humidity, int minHumidity, int maxHumidity) {
        this.timestamp = timestamp;
        this.temperature = temperature;
        this.minTemperature = minTemperature;
        this.maxTemperature = maxTemperature;
        this.humidity = humidity;
        this.minHumidity = minHumidity;
        this.maxHumidity = maxHumidity;
    }

    /**
     * Prints every field, with the doubles in Java's default form, such as 21.5.
     */
    @Override
    public String toString() {
        return "ACWeather{" +
                "timestamp=" + timestamp +
                ", temperature=" + temperature +
                ", minTemperature=" + minTemperature +
                ", maxTemperature=" + maxTemperature +
                ", humidity=" + humidity +
                ", minHumidity=" + minHumidity +
                ", maxHumidity=" + maxHumidity +
                '}';
    }
}
