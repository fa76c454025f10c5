/*
 * Declares levelled logging at error, warn, info and debug, each with an overload that also takes
 * the Throwable behind the message.
 */
package com.norsavo.phoenixcrates.api.sdk.logger;

public interface Logger {

    void error(String message);

    void warn(String message);

    void info(String message);

    void debug(String message);

    void error(String message, Throwable cause);

    void warn(String message, Throwable cause);

    void info(String message, Throwable cause);

    void debug(String message, Throwable cause);
}
