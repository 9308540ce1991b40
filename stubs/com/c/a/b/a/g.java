// A thin hand-on to Universal Image Loader 1.9.5: QueueProcessingType (mapped by name).
package com.c.a.b.a;

public enum g {
    FIFO, LIFO
}
