/*
 * Part of the cloud stand-in (see Cloud): the zc-pm25 service, answered from per-area series read
 * from a JSON file: {"area": [{"timestamp": "yyyy-MM-dd HH:mm:ss", "pm25": n, "aqi": n,
 * "temperature": x, "humidity": n}, ...]}. Latest, last N days and last N hours are computed from
 * the timestamps, counting back from the area's newest reading.
 */
package standin;

import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import standin.Cloud.Err;
import standin.Cloud.Handler;
import standin.Cloud.Req;

/**
 * Parses the JSON once, in the constructor, into one TreeMap per area keyed by the parsed
 * timestamp. A later reading with the same timestamp therefore replaces an earlier one, and every
 * lookup works on sorted time ranges. register adds three handlers for each of PM25, Aqi and
 * Weather. kind() picks which fields summary() averages and bounds: PM2.5, AQI and humidity are
 * rounded to whole numbers, and temperature averages to one decimal. An unknown area, or one with
 * no readings, gives NOT_FOUND.
 */
class Weather {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private final Map<String, TreeMap<LocalDateTime, Map<String, Object>>> areas = new LinkedHashMap<>();

    Weather(byte[] json) {
        Map<String, Object> file = (Map<String, Object>) Cloud.plain(JsonParser.parseString(new String(json, StandardCharsets.UTF_8)));
        for (Map.Entry<String, Object> area : file.entrySet()) {
            TreeMap<LocalDateTime, Map<String, Object>> series = new TreeMap<>();
            for (Object reading : (List<Object>) area.getValue()) {
                Map<String, Object> m = (Map<String, Object>) reading;
                series.put(LocalDateTime.parse((String) m.get("timestamp"), TIME), m);
            }
            areas.put(area.getKey(), series);
        }
    }

    private TreeMap<LocalDateTime, Map<String, Object>> series(Req r) throws Err {
        TreeMap<LocalDateTime, Map<String, Object>> series = areas.get(r.s("area"));
        if (series == null || series.isEmpty()) {
            throw new Err(Cloud.NOT_FOUND, "unknown area " + r.s("area"));
        }
        return series;
    }

    /** Average, lowest and highest of one reading's field over some readings. */
    private static void summary(Map<String, Object> out, String timestamp, Iterable<Map<String, Object>> readings, String field,
                                String avgKey, String minKey, String maxKey, boolean whole) {
        double sum = 0, min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        int n = 0;
        for (Map<String, Object> reading : readings) {
            double v = ((Number) reading.get(field)).doubleValue();
            sum += v;
            min = Math.min(min, v);
            max = Math.max(max, v);
            n++;
        }
        out.put("timestamp", timestamp);
        out.put(avgKey, whole ? (Object) Math.round(sum / n) : (Object) (Math.round(sum / n * 10) / 10.0));
        out.put(minKey, whole ? (Object) Math.round(min) : (Object) min);
        out.put(maxKey, whole ? (Object) Math.round(max) : (Object) max);
    }

    private static void kind(Map<String, Object> out, String kind, String timestamp, Iterable<Map<String, Object>> readings) {
        if (kind.equals("PM25")) {
            summary(out, timestamp, readings, "pm25", "value", "min", "max", true);
        } else if (kind.equals("Aqi")) {
            summary(out, timestamp, readings, "aqi", "aqi", "min", "max", true);
        } else {
            summary(out, timestamp, readings, "humidity", "humidity", "minHumidity", "maxHumidity", true);
            summary(out, timestamp, readings, "temperature", "temperature", "minTemperature", "maxTemperature", false);
        }
    }

    void register(Map<String, Handler> handlers) {
        String[][] kinds = {{"PM25", "PM25Data"}, {"Aqi", "Aqi"}, {"Weather", "WeatherData"}};
        for (String[] k : kinds) {
            final String kind = k[0];
            // latest: the newest reading, with the lowest and highest of its day
            handlers.put("zc-pm25/getLatest" + k[1], r -> {
                TreeMap<LocalDateTime, Map<String, Object>> series = series(r);
                LocalDateTime last = series.lastKey();
                kind(r.out, kind, last.format(TIME), series.subMap(last.toLocalDate().atStartOfDay(), true, last, true).values());
                Map<String, Object> newest = new LinkedHashMap<>();
                kind(newest, kind, last.format(TIME), List.of(series.get(last)));
                for (String key : new String[]{"value", "aqi", "humidity", "temperature"}) {
                    if (newest.containsKey(key)) {
                        r.out.put(key, newest.get(key));
                    }
                }
            });
            handlers.put("zc-pm25/getLastDays" + k[1], r -> {
                TreeMap<LocalDateTime, Map<String, Object>> series = series(r);
                LocalDateTime day = series.lastKey().toLocalDate().atStartOfDay().minusDays(r.l("days") - 1);
                List<Object> history = new ArrayList<>();
                for (; !day.isAfter(series.lastKey()); day = day.plusDays(1)) {
                    Map<LocalDateTime, Map<String, Object>> readings = series.subMap(day, day.plusDays(1));
                    if (!readings.isEmpty()) {
                        Map<String, Object> m = new LinkedHashMap<>();
                        kind(m, kind, day.toLocalDate().toString(), readings.values());
                        history.add(m);
                    }
                }
                r.out.put("history", history);
            });
            handlers.put("zc-pm25/getLastHours" + k[1], r -> {
                TreeMap<LocalDateTime, Map<String, Object>> series = series(r);
                List<Object> history = new ArrayList<>();
                for (Map.Entry<LocalDateTime, Map<String, Object>> e : series.tailMap(series.lastKey().minusHours(r.l("hours")), false).entrySet()) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    kind(m, kind, e.getKey().format(TIME), List.of(e.getValue()));
                    history.add(m);
                }
                r.out.put("history", history);
            });
        }
    }
}
