package dao;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Column conversions of the two DAOs: dates as epoch milliseconds, lists as JSON text.
 */
class Converters {

    private static final Gson gson = new Gson();

    static Long fromDate(Date date) {
        return date == null ? null : date.getTime();
    }

    static Date toDate(Long millis) {
        return millis == null ? null : new Date(millis);
    }

    static String toJson(Object value) {
        return value == null ? null : gson.toJson(value);
    }

    static <T> T fromJson(String json, Type type) {
        return json == null ? null : gson.fromJson(json, type);
    }
}
