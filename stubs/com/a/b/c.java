// A thin hand-on to AQuery 0.25.9: AjaxStatus.
package com.a.b;

import com.androidquery.callback.AjaxStatus;

public class c extends AjaxStatus {
    public c(AjaxStatus status) {
        super(status.getCode(), status.getMessage());
    }
}
