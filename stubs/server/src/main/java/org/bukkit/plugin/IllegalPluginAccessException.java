// Stand-in for the Bukkit API: a plug-in used the server in a way it may not (e.g. while disabled).
package org.bukkit.plugin;

public class IllegalPluginAccessException extends RuntimeException {
    public IllegalPluginAccessException(String msg) {
        super(msg);
    }
}
