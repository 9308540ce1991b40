// A thin hand-on to Universal Image Loader 1.9.5: ImageScaleType (mapped by name).
package com.c.a.b.a;

public enum d {
    EXACTLY_STRETCHED
}
