/*
 * Stand-in for the Symetia video SDK's STManager (not served here): the middleware has nothing to
 * start, so it keeps whether it was started and the log level set for each module.
 */
package com.symetia.manager;

import java.util.EnumMap;
import java.util.Map;

public final class STManager {
    private static final Map<LogLevel, Integer> LOG_LEVELS = new EnumMap<>(LogLevel.class);
    private static boolean initialized;

    private STManager() {
    }

    public static synchronized void initMiddleWare() {
        initialized = true;
    }

    public static synchronized void setLogLevel(LogLevel module, int level) {
        LOG_LEVELS.put(module, level);
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /** The level set for the module, or null if none was set. */
    public static synchronized Integer getLogLevel(LogLevel module) {
        return LOG_LEVELS.get(module);
    }
}
