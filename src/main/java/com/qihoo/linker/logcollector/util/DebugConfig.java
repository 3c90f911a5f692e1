package com.qihoo.linker.logcollector.util;

/**
 * Set only through LogCollector.setDebugMode, alongside Logger.debugEnabled. Off by default.
 */
public class DebugConfig {

    // Global debug switch
    public static boolean DEBUG = false;

}
