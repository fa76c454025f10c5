// Stand-in for the Bukkit API: wraps an exception thrown by a listener.
package org.bukkit.event;

public class EventException extends Exception {
    public EventException(Throwable cause) {
        super(cause);
    }

    public EventException(String message) {
        super(message);
    }
}
