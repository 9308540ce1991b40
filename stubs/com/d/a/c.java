// A working replacement (no served package): the rate prompt's policy.
package com.d.a;

public enum c {
    /** Each prompt that is not taken doubles the time before the next. */
    INCREMENTAL
}
