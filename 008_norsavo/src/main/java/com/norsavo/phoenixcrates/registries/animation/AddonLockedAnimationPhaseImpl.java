/*
 * Animation phase supplied by an addon, whose only added behaviour is prompting a player to unlock
 * that addon; the constructor hands every argument to the parent unchanged.
 */
package com.norsavo.phoenixcrates.registries.animation;

import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.internal.PremiumTeaser;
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

    public AddonLockedAnimationPhaseImpl(
        Edition edition,
        PhaseType type,
        String id,
        String displayName,
        ItemStack displayItem,
        ServerVersion requiredVersion,
        AnimationPhaseImpl.OpeningPhaseSupplier unsafePhaseSupplier,
        Supplier<OpeningPhaseData> legacyDataSupplier,
        String addonName,
        String addonUrl
    ) {
        super(edition, type, id, displayName, displayItem, requiredVersion, unsafePhaseSupplier, legacyDataSupplier, addonName, addonUrl);
    }

    /**
     * Closes the player's inventory before sending the chat message. The message is yellow, opens
     * the addon URL when clicked and shows that URL on hover. The same URL is then also passed to
     * PremiumTeaser.sendBedrockUrl.
     */
    public void sendUnlockMessage(Player player) {
        TextComponent textComponent = new TextComponent(
            "Click here to unlock " + this.getAddonName() + ": " + this.getAddonUrl()
        );
        textComponent.setColor(ChatColor.YELLOW);
        textComponent.setClickEvent(new ClickEvent(
            ClickEvent.Action.OPEN_URL,
            this.getAddonUrl()
        ));
        textComponent.setHoverEvent(new HoverEvent(
            net.md_5.bungee.api.chat.HoverEvent.Action.SHOW_TEXT,
            new ComponentBuilder("Open " + this.getAddonUrl()).create()
        ));
        player.closeInventory();
        player.spigot().sendMessage(textComponent);
        PremiumTeaser.sendBedrockUrl(player, this.getAddonUrl());
    }
}
