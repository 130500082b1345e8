/*
 * Prints a throwable's stack trace to standard error.
 */
package net.mellalor.shaolib.util;

public class DebugUtil {
    public static void stackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
