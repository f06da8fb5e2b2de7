/* Stand-in for the platform's ILogger. */
package com.businessobjects.foundation.logging;

public interface ILogger {
    boolean isDebugEnabled();

    boolean isInfoEnabled();

    boolean isErrorEnabled();

    void debug(String message);

    void info(String message);

    void error(String message);

    void error(String message, Throwable cause);

    /** Logs the message as an error when the condition is false; never throws. */
    void assertTrue(boolean condition, String message);
}
