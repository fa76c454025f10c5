package com.norsavo.phoenixcrates.sdk.platforms.server.components.actor;

import com.norsavo.phoenixcrates.api.sdk.internal.Actor;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * The sender of a command (a player or the console) as an Actor.
 */
public class CommandActor implements Actor {

    /**
     * The id of every sender that is not a player.
     */
    private static final UUID CONSOLE_ID = new UUID(0L, 0L);

    private final CommandSender sender;

    public CommandActor(CommandSender sender) {
        this.sender = sender;
    }

    @Override
    public CommandSender raw() {
        return sender;
    }

    @Override
    public boolean isPlayer() {
        return sender instanceof Player;
    }

    @Override
    public @NotNull UUID getUniqueId() {
        return sender instanceof Player ? ((Player) sender).getUniqueId() : CONSOLE_ID;
    }

    @Override
    public boolean hasPermission(String permission) {
        return sender.hasPermission(permission);
    }

    @Override
    public void sendMessage(String... messages) {
        sender.sendMessage(messages);
    }
}
