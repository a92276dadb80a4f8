package com.bravetor.soar;

/**
 * What the loader runs in: its options, its error handler and its log.
 */
public class Host {
    private final SoarOptions options;
    private final SoarErrorHandler errorHandler = new SoarErrorHandler();

    public Host(SoarOptions options) {
        this.options = options;
    }

    public SoarOptions getOptions() {
        return options;
    }

    public SoarErrorHandler getErrorHandler() {
        return errorHandler;
    }

    /** Tells whether messages of the given level are logged; always logs them whatever the level. */
    public boolean isLogEnabled(int level, boolean always) {
        return always || level <= options.logLevel;
    }

    public void log(int level, String message) {
        System.out.println(message);
    }
}
