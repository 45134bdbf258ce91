// Stand-in for xUtils 2's RequestParams: query parameters and headers of a request, in insertion order.
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    private final List<String[]> queryParams = new ArrayList<String[]>();
    private final List<String[]> headers = new ArrayList<String[]>();

    public void addQueryStringParameter(String name, String value) {
        if (value != null) queryParams.add(new String[]{name, value});
    }

    public void addHeader(String name, String value) {
        if (value != null) headers.add(new String[]{name, value});
    }

    public List<String[]> getQueryStringParams() {
        return queryParams;
    }

    public List<String[]> getHeaders() {
        return headers;
    }
}
