package com.norsavo.phoenixcrates.sdk.hooks.geyser;

import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.ServerHook;

import org.bukkit.entity.Player;
import org.geysermc.cumulus.form.Form;
import org.geysermc.geyser.api.GeyserApi;
import org.geysermc.geyser.api.connection.GeyserConnection;

/**
 * Bedrock players through the Geyser API. GeyserApi.api() throws while Geyser is not loaded, so
 * load() fails then and the hook stays disabled.
 */
public class GeyserHook extends ServerHook {

    protected GeyserHook() {
    }

    @Override
    public void init() {
    }

    @Override
    public void load() {
        GeyserApi.api();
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
        return GeyserApi.api().isBedrockPlayer(player.getUniqueId());
    }

    /**
     * The input mode's name, e.g. "TOUCH"; "UNKNOWN" for players not on Bedrock.
     */
    public String getInputMode(Player player) {
        GeyserConnection connection = GeyserApi.api().connectionByUuid(player.getUniqueId());
        return connection == null ? "UNKNOWN" : connection.inputMode().name();
    }

    /**
     * False when the player is not on Bedrock or the form could not be sent.
     */
    public boolean sendForm(Player player, Form form) {
        return GeyserApi.api().sendForm(player.getUniqueId(), form);
    }
}
