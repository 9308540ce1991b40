// A thin hand-on to AQuery 0.25.9: the query client. Its requests go through the JVM's
// http.proxyHost/http.proxyPort when they are set (AQuery's HTTP client doesn't read them).
package com.a;

import android.content.Context;

import com.a.b.b;
import com.androidquery.AQuery;

public class a_2 {
    private final AQuery query;

    public a_2(Context context) {
        query = new AQuery(context);
    }

    /** Fetches url as type; the callback gets the result, or null on failure. */
    public <T> void a(String url, Class<T> type, b<T> callback) {
        String proxyHost = System.getProperty("http.proxyHost");
        if (proxyHost != null && proxyHost.length() > 0) {
            callback.proxy(proxyHost, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
        }
        query.ajax(url, type, callback);
    }
}
