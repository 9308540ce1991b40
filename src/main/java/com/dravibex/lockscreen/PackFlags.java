package com.dravibex.lockscreen;

/**
 * Process-wide mutable switches, both false until some code sets them.
 */
public class PackFlags {
    public static boolean flagOne = false;
    public static boolean flagTwo = false;
}
