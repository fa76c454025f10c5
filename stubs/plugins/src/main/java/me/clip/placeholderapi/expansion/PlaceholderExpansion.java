// Stand-in for the PlaceholderAPI API: the base class of an expansion, registered with the PlaceholderAPI stand-in.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /** Whether the expansion stays registered across PlaceholderAPI reloads. */
    public boolean persist() {
        return false;
    }

    /** The value of %identifier_params%, or null to leave the placeholder as written. */
    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }

    /** False when PlaceholderAPI is not loaded or another expansion holds the identifier. */
    public boolean register() {
        PlaceholderAPIPlugin plugin = PlaceholderAPIPlugin.getInstance();
        return plugin != null && plugin.register(this);
    }

    public boolean unregister() {
        PlaceholderAPIPlugin plugin = PlaceholderAPIPlugin.getInstance();
        return plugin != null && plugin.unregister(this);
    }

    public boolean isRegistered() {
        PlaceholderAPIPlugin plugin = PlaceholderAPIPlugin.getInstance();
        return plugin != null && plugin.isRegistered(this);
    }
}
