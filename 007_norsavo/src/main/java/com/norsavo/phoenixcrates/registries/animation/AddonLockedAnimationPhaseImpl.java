/*
 * Represents an addon phase that is listed but not usable yet, whose only added behaviour is
 * sending a player to the addon's URL. It builds on the addon name and URL kept by the parent
 * class.
 */
package com.norsavo.phoenixcrates.registries.animation;

import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.lib.common.utils.version.ServerVersion;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.OpeningPhaseData;

import java.util.function.Supplier;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class AddonLockedAnimationPhaseImpl extends AddonAnimationPhaseImpl {
    public AddonLockedAnimationPhaseImpl(Edition edition, PhaseType type, String id, String displayName, ItemStack displayItem,
                                         ServerVersion requiredVersion, OpeningPhaseSupplier unsafePhaseSupplier,
                                         Supplier<OpeningPhaseData> legacyDataSupplier, String addonName, String addonUrl) {
        super(edition, type, id, displayName, displayItem, requiredVersion, unsafePhaseSupplier, legacyDataSupplier, addonName, addonUrl);
    }

    /**
     * Builds a yellow chat line that opens the addon URL when clicked and shows "Open <url>" on
     * hover; e.g. name "X" and URL "u" give the text "Click here to unlock X: u".
     */
    public void sendUnlockMessage(Player player) {
        TextComponent textComponent = new TextComponent("Click here to unlock " + getAddonName() + ": " + getAddonUrl());
        textComponent.setColor(ChatColor.YELLOW);
        textComponent.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, getAddonUrl()));
        textComponent.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("Open " + getAddonUrl()).create()));
        // Closes any open inventory first so the player is back in the world view, where the chat
        // link can be clicked.
        player.closeInventory();
        player.spigot().sendMessage(textComponent);
    }
}
