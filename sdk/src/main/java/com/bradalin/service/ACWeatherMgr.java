/*
 * Declares three kinds of area data, PM2.5, AQI and weather, each fetched three ways: the latest
 * reading, the last n days or the last n hours. Every call is asynchronous and hands its reading
 * or list to a PayloadCallback.
 */
package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

import java.util.List;

/**
 * PM2.5, AQI and weather of an area (service zc-pm25).
 */
public interface ACWeatherMgr {
    void getLatestPM25(String area, PayloadCallback<ACPM25> callback);

    /**
     * day, like hour in the calls below, says how far back the list reaches.
     */
    void getLastDaysPM25(String area, int day, PayloadCallback<List<ACPM25>> callback);

    void getLastHoursPM25(String area, int hour, PayloadCallback<List<ACPM25>> callback);

    void getLatestAqi(String area, PayloadCallback<ACAQI> callback);

    void getLastDaysAqi(String area, int day, PayloadCallback<List<ACAQI>> callback);

    void getLastHoursAqi(String area, int hour, PayloadCallback<List<ACAQI>> callback);

    void getLatestWeather(String area, PayloadCallback<ACWeather> callback);

    void getLastDaysWeather(String area, int day, PayloadCallback<List<ACWeather>> callback);

    void getLastHoursWeather(String area, int hour, PayloadCallback<List<ACWeather>> callback);

}
