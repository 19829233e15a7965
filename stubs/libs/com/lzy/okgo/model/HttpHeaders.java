// Replaces com.lzy.okgo.model.HttpHeaders (OkGo HTTP library): the headers a request adds of its own.
package com.lzy.okgo.model;

import org.json.JSONObject;

import java.util.LinkedHashMap;

public class HttpHeaders {
    private final LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public String toJSONString() {
        return new JSONObject(headersMap).toString();
    }

    @Override
    public String toString() {
        return toJSONString();
    }
}
