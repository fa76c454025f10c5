package com.norsavo.phoenixcrates.lib.common.utils.configuration.logger;

import org.bukkit.Bukkit;

/**
 * Prints configuration log lines on the server console.
 */
public class BukkitYamlLogger extends ConfigYamlLogger {

    @Override
    public void flushRaw(String line) {
        Bukkit.getConsoleSender().sendMessage(line);
    }
}
