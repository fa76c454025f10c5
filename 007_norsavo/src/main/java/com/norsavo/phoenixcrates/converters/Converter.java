/*
 * Contract for a migrator from another crate plugin: its name, whether that plugin is present, and
 * conversion for a player.
 */
package com.norsavo.phoenixcrates.converters;

import org.bukkit.entity.Player;

public interface Converter {
    String getPluginName();
    boolean isAvailable();
    void convert(Player player) throws Exception;
}
