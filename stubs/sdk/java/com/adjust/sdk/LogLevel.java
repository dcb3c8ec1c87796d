// Stand-in for the Adjust SDK's LogLevel (SUPRESS spelled as the app spells it).
package com.adjust.sdk;

public enum LogLevel {
    /**
     * Only two of the Adjust SDK's log levels.
     */
    VERBOSE, SUPRESS
}
