/*
 * Fetches PM2.5, air quality index and weather readings for an area from a remote service and
 * hands them to the caller as typed objects. Every public method follows one pattern. It refuses
 * with a NO_LOGIN error when no account is logged in. Otherwise it builds a named ACMsg carrying
 * the area, plus a day or hour count for history queries, and passes it to the inherited sendReq
 * with a listener. The listener reads fields from the reply and calls the caller's success
 * callback with the built object or list.
 */
package com.bradalin.cloudservice;

import com.bradalin.common.ACConfiguration;
import com.bradalin.service.ACAQI;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACPM25;
import com.bradalin.service.ACWeather;
import com.bradalin.service.ACWeatherMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the ACWeatherMgr contract and declares no fields, so all connection details live in
 * the base manager as set by the constructor.
 */
public class ACWeatherManager extends ACBaseManager implements ACWeatherMgr {

    /**
     * All nine query methods go to the one service named by the PM2.5 name and version constants,
     * including the AQI and weather calls. It is reached through the router address read from
     * configuration at construction time.
     */
    public ACWeatherManager() {
        super(ACConfiguration.PM25_SERVICE_NAME, ACConfiguration.PM25_SERVICE_VERSION, ACConfiguration.getRouterAddr());
    }

    @Override
    public void getLatestPM25(final String area, final PayloadCallback<ACPM25> callback) {
        // The login check runs before any request is built, so a logged-out caller gets the error
        // through the same callback, synchronously, and nothing is sent.
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        // The request is identified only by the name set next; that string is what tells this call
        // apart from the others sent to the same service.
        ACMsg req = ACMsg.getACMsg(null);
        req.setName("getLatestPM25Data");
        req.put("area", area);
        // sendReq, inherited from the base manager, is given both the caller's callback and this
        // listener; finish receives the reply message and turns it into the payload.
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                String timestamp = resp.getString("timestamp");
                // The reply's value field is the average reading; it becomes the second
                // constructor argument, after the timestamp and before min and max.
                int avg = resp.getInt("value");
                int min = resp.getInt("min");
                int max = resp.getInt("max");
                callback.success(new ACPM25(timestamp, avg, min, max));
            }
        });
    }

    @Override
    public void getLastDaysPM25(final String area, final int day, final PayloadCallback<List<ACPM25>> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg(null);
        req.setName("getLastDaysPM25Data");
        req.put("area", area);
        // The day count is forwarded unchanged under the days key; no range check is done here, so
        // zero or negative counts reach the service as given.
        req.put("days", day);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // Each history entry becomes one ACPM25 in the order received. For example, a
                // reply with three entries for days=3 yields a three-element list. An empty
                // history yields an empty list passed to success, not an error.
                List<ACObject> objectList = resp.getList("history");
                List<ACPM25> pm25s = new ArrayList<ACPM25>();
                for (ACObject object : objectList) {
                    String timestamp = object.getString("timestamp");
                    int avg = object.getInt("value");
                    int min = object.getInt("min");
                    int max = object.getInt("max");
                    pm25s.add(new ACPM25(timestamp, avg, min, max));
                }
                callback.success(pm25s);
            }
        });
    }

    @Override
    public void getLastHoursPM25(final String area, final int hour, final PayloadCallback<List<ACPM25>> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg(null);
        req.setName("getLastHoursPM25Data");
        req.put("area", area);
        // Same request shape as the day query but keyed by hours; the reply is still read from the
        // history key.
        req.put("hours", hour);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // Parsing is identical to getLastDaysPM25, so a change to the reply format has to
                // be made in both listeners.
                List<ACObject> objectList = resp.getList("history");
                List<ACPM25> pm25s = new ArrayList<ACPM25>();
                for (ACObject object : objectList) {
                    String timestamp = object.getString("timestamp");
                    int avg = object.getInt("value");
                    int min = object.getInt("min");
                    int max = object.getInt("max");
                    pm25s.add(new ACPM25(timestamp, avg, min, max));
                }
                callback.success(pm25s);
            }
        });
    }

    @Override
    public void getLatestAqi(final String area, final PayloadCallback<ACAQI> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg(null);
        // Unlike the PM2.5 and weather request names, the AQI names carry no Data suffix; the
        // exact string is what the service receives.
        req.setName("getLatestAqi");
        req.put("area", area);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // The reply names the index aqi rather than value. ACAQI takes the index first and
                // the timestamp last, the reverse of ACPM25's argument order, so keep this order
                // when editing.
                int AQI = resp.getInt("aqi");
                int minAQI = resp.getInt("min");
                int maxAQI = resp.getInt("max");
                String timestamp = resp.getString("timestamp");
                callback.success(new ACAQI(AQI, minAQI, maxAQI, timestamp));
            }
        });
    }

    @Override
    public void getLastDaysAqi(final String area, final int day, final PayloadCallback<List<ACAQI>> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg(null);
        req.setName("getLastDaysAqi");
        req.put("area", area);
        req.put("days", day);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // History entries use the same keys as the latest-AQI reply, so an entry with aqi
                // 80, min 60 and max 95 becomes ACAQI(80, 60, 95, timestamp).
                List<ACObject> objectList = resp.getList("history");
                List<ACAQI> aqiList = new ArrayList<ACAQI>();
                for (ACObject object : objectList) {
                    int AQI = object.getInt("aqi");
                    int minAQI = object.getInt("min");
                    int maxAQI = object.getInt("max");
                    String timestamp = object.getString("timestamp");
                    aqiList.add(new ACAQI(AQI, minAQI, maxAQI, timestamp));
                }
                callback.success(aqiList);
            }
        });
    }

    @Override
    public void getLastHoursAqi(final String area, final int hour, final PayloadCallback<List<ACAQI>> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg(null);
        req.setName("getLastHoursAqi");
        req.put("area", area);
        // Hours are sent unchecked, as in the other hour-based queries.
        req.put("hours", hour);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // Parsing matches getLastDaysAqi entry for entry; only the request name and count
                // key differ.
                List<ACObject> objectList = resp.getList("history");
                List<ACAQI> aqiList = new ArrayList<ACAQI>();
                for (ACObject object : objectList) {
                    int AQI = object.getInt("aqi");
                    int minAQI = object.getInt("min");
                    int maxAQI = object.getInt("max");
                    String timestamp = object.getString("timestamp");
                    aqiList.add(new ACAQI(AQI, minAQI, maxAQI, timestamp));
                }
                callback.success(aqiList);
            }
        });
    }

    @Override
    public void getLatestWeather(final String area, final PayloadCallback<ACWeather> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg(null);
        req.setName("getLatestWeatherData");
        req.put("area", area);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                String timestamp = resp.getString("timestamp");
                // Temperatures are read as doubles while the humidity fields are read as ints.
                // ACWeather takes the timestamp, then the three temperatures, then the three
                // humidities, in that order.
                double temperature = resp.getDouble("temperature");
                double minTemperature = resp.getDouble("minTemperature");
                double maxTemperature = resp.getDouble("maxTemperature");
                int humidity = resp.getInt("humidity");
                int minHumidity = resp.getInt("minHumidity");
                int maxHumidity = resp.getInt("maxHumidity");
                callback.success(new ACWeather(timestamp, temperature, minTemperature, maxTemperature, humidity, minHumidity, maxHumidity));
            }
        });
    }

    @Override
    public void getLastDaysWeather(final String area, final int day, final PayloadCallback<List<ACWeather>> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg(null);
        req.setName("getLastDaysWeatherData");
        req.put("area", area);
        req.put("days", day);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // Each history entry carries the same seven keys as the latest-weather reply and
                // becomes one ACWeather, keeping the reply's order.
                List<ACObject> objectList = resp.getList("history");
                List<ACWeather> weatherList = new ArrayList<ACWeather>();
                for (ACObject object : objectList) {
                    String timestamp = object.getString("timestamp");
                    double temperature = object.getDouble("temperature");
                    double minTemperature = object.getDouble("minTemperature");
                    double maxTemperature = object.getDouble("maxTemperature");
                    int humidity = object.getInt("humidity");
                    int minHumidity = object.getInt("minHumidity");
                    int maxHumidity = object.getInt("maxHumidity");
                    weatherList.add(new ACWeather(timestamp, temperature, minTemperature, maxTemperature, humidity, minHumidity, maxHumidity));
                }
                callback.success(weatherList);
            }
        });
    }

    @Override
    public void getLastHoursWeather(final String area, final int hour, final PayloadCallback<List<ACWeather>> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg(null);
        req.setName("getLastHoursWeatherData");
        req.put("area", area);
        req.put("hours", hour);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // Same parsing as getLastDaysWeather; the two listeners must stay in step if the
                // entry format changes.
                List<ACObject> objectList = resp.getList("history");
                List<ACWeather> weatherList = new ArrayList<ACWeather>();
                for (ACObject object : objectList) {
                    String timestamp = object.getString("timestamp");
                    double temperature = object.getDouble("temperature");
                    double minTemperature = object.getDouble("minTemperature");
                    double maxTemperature = object.getDouble("maxTemperature");
                    int humidity = object.getInt("humidity");
                    int minHumidity = object.getInt("minHumidity");
                    int maxHumidity = object.getInt("maxHumidity");
                    weatherList.add(new ACWeather(timestamp, temperature, minTemperature, maxTemperature, humidity, minHumidity, maxHumidity));
                }
                // Success is only reached after every entry has been converted, so the caller
                // receives the whole list in one call.
                callback.success(weatherList);
            }
        });
    }
}
