// Small working replacement for the maker's com.daltevex.common.logging library, which can't be had here.
package com.daltevex.common.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reports problems that the code recovers from.
 */
public class Logging {

    private static final Logging instance = new Logging();

    private final Logger logger = Logger.getLogger("com.daltevex");

    public static Logging getInstance() {
        return instance;
    }

    public void process(Throwable throwable) {
        logger.log(Level.WARNING, throwable.getMessage(), throwable);
    }
}
