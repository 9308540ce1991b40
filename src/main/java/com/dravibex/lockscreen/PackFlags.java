/*
 * Holds two public mutable static build-variant flags, both starting false.
 */
package com.dravibex.lockscreen;

public class PackFlags {
    public static boolean isAmazonBuild = false;
    public static boolean isSamsungBuild = false;
}
