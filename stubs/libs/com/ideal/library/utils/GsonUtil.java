// Replaces com.ideal.library.utils.GsonUtil (a small utility library).
package com.ideal.library.utils;

import com.google.gson.Gson;

public class GsonUtil {

    public static <T> T parseJsonWithGson(String jsonData, Class<T> type) {
        return new Gson().fromJson(jsonData, type);
    }

    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }
}
