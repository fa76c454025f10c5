/*
 * Wraps the PlayerPoints API for whole-number balances. load fetches the API from the PlayerPoints
 * instance and unload drops it. has, take and give go through getApi, which throws
 * IllegalArgumentException until load has run.
 */
package com.norsavo.phoenixcrates.sdk.hooks.playerpoints;

import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.ServerHook;

import org.apache.commons.lang.Validate;
import org.black_ixx.playerpoints.PlayerPoints;
import org.black_ixx.playerpoints.PlayerPointsAPI;
import org.bukkit.entity.Player;

/**
 * Whole points through the PlayerPoints API, which load() fetches and unload() clears.
 */
public class PlayerPointsHook extends ServerHook {

    /**
     * Null before load and after unload.
     */
    private PlayerPointsAPI api;

    protected PlayerPointsHook() {
    }

    @Override
    public void init() {
    }

    @Override
    public void load() {
        this.api = PlayerPoints.getInstance().getAPI();
    }

    @Override
    public void unload() {
        this.api = null;
    }

    @Override
    public void reload() {
        // Unloading first means that a load which throws leaves the field null rather than holding
        // the old API.
        unload();
        load();
    }

    private PlayerPointsAPI getApi() {
        Validate.isTrue(this.api != null, "PlayerPoints not found or initialized.");
        return this.api;
    }

    /**
     * The check is inclusive: 10 points with an amount of 10 gives true.
     */
    public boolean has(Player player, int amount) {
        return getApi().look(player.getUniqueId()) >= amount;
    }

    public boolean take(Player player, int amount) {
        return getApi().take(player.getUniqueId(), amount);
    }

    public boolean give(Player player, int amount) {
        return getApi().give(player.getUniqueId(), amount);
    }

    public String format(int amount) {
        // Plain text with no singular form: 5 gives "5 Points", and 1 gives "1 Points".
        return amount + " Points";
    }
}
