/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.extras.common.log;

import java.util.logging.Level;

/** Hands out logs; this stand-in writes through java.util.logging. */
public final class Logger {
    private Logger() {
    }

    /** @return the log of the class */
    public static Log getInstance(Class<?> type) {
        return new Log(java.util.logging.Logger.getLogger(type.getName()));
    }

    /** A log. */
    public static final class Log {
        private final java.util.logging.Logger logger;

        private Log(java.util.logging.Logger logger) {
            this.logger = logger;
        }

        /** @param message what to log */
        public void error(Object message) {
            logger.log(Level.SEVERE, String.valueOf(message));
        }

        /** @param message what to log @param cause its cause, may be null */
        public void error(Object message, Throwable cause) {
            logger.log(Level.SEVERE, String.valueOf(message), cause);
        }

        /** @param message what to log */
        public void warn(Object message) {
            logger.log(Level.WARNING, String.valueOf(message));
        }

        /** @param message what to log */
        public void info(Object message) {
            logger.log(Level.INFO, String.valueOf(message));
        }

        /** @param message what to log */
        public void debug(Object message) {
            logger.log(Level.FINE, String.valueOf(message));
        }
    }
}
