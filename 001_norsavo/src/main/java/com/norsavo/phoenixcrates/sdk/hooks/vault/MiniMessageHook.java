/*
 * Sends text through CommandSender.sendRichMessage; init, load and unload do nothing, so reload
 * only calls those empty methods.
 */
package com.norsavo.phoenixcrates.sdk.hooks.vault;

import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.ServerHook;

import org.bukkit.command.CommandSender;

public class MiniMessageHook extends ServerHook {

    /**
     * Protected, so instances come from MiniMessageHookProvider.createHook in this package.
     */
    protected MiniMessageHook() {
    }

    @Override
    public void init() {
    }

    @Override
    public void load() {
    }

    public void sendRichMessage(CommandSender player, String message) {
        player.sendRichMessage(message);
    }

    @Override
    public void unload() {
    }

    @Override
    public void reload() {
        this.unload();
        this.load();
    }
}
