// An ad stand-in: the ad controller is not rebuilt; its calls do nothing.
package com.d.c;

public class a {
    /** On resume. */
    public void a() {
    }

    /** On pause. */
    public void b() {
    }
}
