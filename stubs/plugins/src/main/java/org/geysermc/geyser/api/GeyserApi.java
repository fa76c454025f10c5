// Stand-in for the Geyser API: Bedrock connections and sending them forms.
package org.geysermc.geyser.api;

import java.util.UUID;

import org.geysermc.api.util.InputMode;
import org.geysermc.cumulus.form.Form;
import org.geysermc.geyser.api.connection.GeyserConnection;

import standin.plugins.forms.ConsoleForms;

public class GeyserApi {

    private static GeyserApi instance;

    /** Throws while Geyser is not running, as the real accessor does. */
    public static GeyserApi api() {
        if (instance == null) {
            throw new IllegalStateException("Geyser is not loaded");
        }
        return instance;
    }

    public static void setInstance(GeyserApi api) {
        instance = api;
    }

    public boolean isBedrockPlayer(UUID uuid) {
        return ConsoleForms.isBedrock(uuid);
    }

    /** Null for players that are not on Bedrock. */
    public GeyserConnection connectionByUuid(UUID uuid) {
        return isBedrockPlayer(uuid) ? () -> InputMode.valueOf(ConsoleForms.inputMode(uuid)) : null;
    }

    public boolean sendForm(UUID uuid, Form form) {
        return isBedrockPlayer(uuid) && ConsoleForms.show(uuid, form);
    }
}
