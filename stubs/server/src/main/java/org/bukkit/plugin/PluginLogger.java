// Stand-in for the Bukkit API: a plug-in's logger, which prefixes records with "[Name] ".
package org.bukkit.plugin;

import org.bukkit.Bukkit;

import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class PluginLogger extends Logger {
    private final String pluginName;

    public PluginLogger(Plugin context) {
        super(context.getClass().getCanonicalName(), null);
        String prefix = context.getDescription().getPrefix();
        this.pluginName = prefix != null ? "[" + prefix + "] " : "[" + context.getDescription().getName() + "] ";
        // The parent here is the logger of the global Bukkit server, whereas Bukkit uses the
        // plug-in's own getServer().getLogger().
        setParent(Bukkit.getLogger());
        setLevel(java.util.logging.Level.ALL);
    }

    @Override
    public void log(LogRecord logRecord) {
        logRecord.setMessage(pluginName + logRecord.getMessage());
        super.log(logRecord);
    }
}
