/*
 * Supplies MiniMessageHook under the name "MiniMessage". It counts as enabled and available only
 * when the running server's CommandSender exposes sendRichMessage(String).
 */
package com.norsavo.phoenixcrates.sdk.hooks.vault;

import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.AbstractHookProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.ServerHook;

import org.bukkit.command.CommandSender;

public class MiniMessageHookProvider extends AbstractHookProvider {

    public MiniMessageHookProvider() {
        super("MiniMessage");
    }

    @Override
    public boolean isCompatible() {
        return true;
    }

    @Override
    public ServerHook createHook() {
        MiniMessageHook hook = new MiniMessageHook();
        // Links the new hook back to this provider before it is handed out.
        hook.unsafe().setProvider(this);
        return hook;
    }

    @Override
    public boolean isEnabled() {
        try {
            // A reflective lookup probes the server API at runtime; a NoSuchMethodException means
            // the method is absent on this server.
            CommandSender.class.getMethod("sendRichMessage", String.class);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    @Override
    public boolean isAvailable() {
        return isEnabled();
    }
}
