/* STAND-IN for the Adjust SDK's log levels (see Adjust). */
package com.adjust.sdk;

/**
 * Adjust defines more levels; only ERROR here.
 */
public enum LogLevel {
    ERROR
}
