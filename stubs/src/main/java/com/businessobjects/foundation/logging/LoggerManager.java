/* Stand-in for the platform's LoggerManager: loggers over java.util.logging. */
package com.businessobjects.foundation.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class LoggerManager {
    private LoggerManager() {
    }

    public static ILogger getLogger(Class<?> owner) {
        final Logger logger = Logger.getLogger(owner.getName());
        return new ILogger() {
            public boolean isDebugEnabled() {
                return logger.isLoggable(Level.FINE);
            }

            public boolean isInfoEnabled() {
                return logger.isLoggable(Level.INFO);
            }

            public boolean isErrorEnabled() {
                return logger.isLoggable(Level.SEVERE);
            }

            public void debug(String message) {
                logger.fine(message);
            }

            public void info(String message) {
                logger.info(message);
            }

            public void error(String message) {
                logger.severe(message);
            }

            public void error(String message, Throwable cause) {
                logger.log(Level.SEVERE, message, cause);
            }

            public void assertTrue(boolean condition, String message) {
                if (!condition) {
                    logger.severe("Assertion failed: " + message);
                }
            }
        };
    }
}
