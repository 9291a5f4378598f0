/* Stand-in for the Symetia video SDK's LogLevel (not served here): the SDK module a log level is set for. */
package com.symetia.manager;

public enum LogLevel {
    VIDEO
}
