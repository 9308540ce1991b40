// A thin hand-on to AQuery 0.25.9: AjaxCallback, its result handed to a(url, result, status).
package com.a.b;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

public abstract class b<T> extends AjaxCallback<T> {
    /** The result is null when the request failed. */
    public abstract void a(String url, T result, c status);

    @Override
    public void callback(String url, T result, AjaxStatus status) {
        a(url, result, new c(status));
    }
}
