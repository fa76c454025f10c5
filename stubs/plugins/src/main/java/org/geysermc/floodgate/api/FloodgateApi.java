// Stand-in for the Floodgate API: who joined through Bedrock, and sending them forms.
package org.geysermc.floodgate.api;

import java.util.UUID;

import org.geysermc.cumulus.form.Form;
import org.geysermc.floodgate.api.player.FloodgatePlayer;
import org.geysermc.floodgate.util.InputMode;

import standin.plugins.forms.ConsoleForms;

public class FloodgateApi {

    private static FloodgateApi instance;

    /** Null while Floodgate is not running. */
    public static FloodgateApi getInstance() {
        return instance;
    }

    public static void setInstance(FloodgateApi api) {
        instance = api;
    }

    public boolean isFloodgatePlayer(UUID uuid) {
        return ConsoleForms.isBedrock(uuid);
    }

    /** Null for players that are not on Bedrock. */
    public FloodgatePlayer getPlayer(UUID uuid) {
        return isFloodgatePlayer(uuid) ? () -> InputMode.valueOf(ConsoleForms.inputMode(uuid)) : null;
    }

    /** False when the player is not on Bedrock or the form could not be shown. */
    public boolean sendForm(UUID uuid, Form form) {
        return isFloodgatePlayer(uuid) && ConsoleForms.show(uuid, form);
    }
}
