package com.norsavo.phoenixcrates.sdk.hooks.floodgate;

import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.ServerHook;

import org.apache.commons.lang.Validate;
import org.bukkit.entity.Player;
import org.geysermc.cumulus.form.Form;
import org.geysermc.floodgate.api.FloodgateApi;
import org.geysermc.floodgate.api.player.FloodgatePlayer;

/**
 * Bedrock players through the Floodgate API.
 */
public class FloodgateHook extends ServerHook {

    protected FloodgateHook() {
    }

    @Override
    public void init() {
    }

    @Override
    public void load() {
        Validate.isTrue(FloodgateApi.getInstance() != null, "Floodgate not found or initialized.");
    }

    @Override
    public void unload() {
    }

    @Override
    public void reload() {
        unload();
        load();
    }

    public boolean isBedrockPlayer(Player player) {
        return FloodgateApi.getInstance().isFloodgatePlayer(player.getUniqueId());
    }

    /**
     * The input mode's name, e.g. "TOUCH"; "UNKNOWN" for players not on Bedrock.
     */
    public String getInputMode(Player player) {
        FloodgatePlayer floodgatePlayer = FloodgateApi.getInstance().getPlayer(player.getUniqueId());
        return floodgatePlayer == null ? "UNKNOWN" : floodgatePlayer.getInputMode().name();
    }

    /**
     * False when the player is not on Bedrock or the form could not be sent.
     */
    public boolean sendForm(Player player, Form form) {
        return FloodgateApi.getInstance().sendForm(player.getUniqueId(), form);
    }
}
