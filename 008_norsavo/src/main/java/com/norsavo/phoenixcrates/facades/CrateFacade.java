/*
 * Static entry points for crate handling: building a default crate type, opening the reward
 * preview or selective reward menus, opening a crate according to its rewards mode, putting a
 * confirmation menu in front of paid openings, and giving crate items. Opening goes through
 * openCrateWithMoneyConfirmation, which either runs the passed action directly or defers it to a
 * confirmation callback. openCrate then either opens the crate with a random context or routes to
 * the selective reward menu. Every menu path first requires cached player data and reports a
 * missing menu configuration, or a menu of the wrong kind, as a CratePreviewException with a
 * player-facing message.
 */
package com.norsavo.phoenixcrates.facades;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.actions.Actions;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationPhase;
import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.api.crate.events.CratePreOpenEvent;
import com.norsavo.phoenixcrates.api.crate.events.CratePreviewOpenEvent;
import com.norsavo.phoenixcrates.api.crate.exceptions.CrateOpeningException;
import com.norsavo.phoenixcrates.api.crate.exceptions.CratePreviewException;
import com.norsavo.phoenixcrates.api.events.items.ItemDeliverySource;
import com.norsavo.phoenixcrates.api.reward.RewardsMode;
import com.norsavo.phoenixcrates.api.session.OpeningContext;
import com.norsavo.phoenixcrates.internal.Addons;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.api.sdk.utilities.Validate;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectData;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectType;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhase;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.ColoredOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.EmptyOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.cost.CostEngineType;
import com.norsavo.phoenixcrates.managers.crates.type.list.OpeningAnimationWrapper;
import com.norsavo.phoenixcrates.managers.players.PlayerData;
import com.norsavo.phoenixcrates.menus.MenuFactory;
import com.norsavo.phoenixcrates.menus.crates.ConfirmationMenu;
import com.norsavo.phoenixcrates.menus.crates.CratePreviewMenu;
import com.norsavo.phoenixcrates.menus.crates.CrateSelectRewardMenu;
import com.norsavo.phoenixcrates.registries.AnimationsRegistry;
import com.norsavo.phoenixcrates.registries.InformationRegistry;

import java.awt.Color;
import java.util.Collections;
import java.util.List;

import lombok.NonNull;

import org.apache.commons.lang3.NotImplementedException;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class CrateFacade {

    /**
     * Deferred opening step handed to openCrateWithMoneyConfirmation; it may throw either
     * exception type, and the confirmation callback treats the two differently.
     */
    @FunctionalInterface
    public interface CrateOpenAction {
        void run() throws CrateOpeningException, CratePreviewException;
    }

    /**
     * A null identifier is replaced by "crate_" plus the current epoch milliseconds, so two calls
     * in the same millisecond produce the same identifier. Each opening phase is fetched from
     * AnimationsRegistry by phase type and id and unwrapped with get(), so the PRE_OPENING and
     * DISPLAYING "DEFAULT" phases and the OPENING "NONE" phase must already be registered when
     * this runs.
     */
    public static CrateType buildDefault(String identifier) throws Exception {
        boolean generatedIdentifier = identifier == null;
        if(generatedIdentifier)
            identifier = "crate_" + System.currentTimeMillis();

        List<IdleEffect> idleEffects = Lists.newArrayList();
        idleEffects.add(new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.REDSTONE, Color.RED, 0, 0, 0, 1, 0.1d, 2)));
        idleEffects.add(new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.FLAME, Color.WHITE, 0, 0, 0, 2, 0.1d, 2)));
        idleEffects.add(new IdleEffect(IdleEffectType.STAR, new IdleEffectData(ParticleEffect.SMOKE_NORMAL, Color.WHITE, 0, 0, 0, 0, 0, 2)));

        OpeningAnimationWrapper openingAnimations = new OpeningAnimationWrapper(
                new OpeningPhase((AnimationPhase) AnimationsRegistry.getInstance().getPhaseById(PhaseType.PRE_OPENING, "DEFAULT").get(), new EmptyOpeningPhaseData()),
                new OpeningPhase((AnimationPhase) AnimationsRegistry.getInstance().getPhaseById(PhaseType.OPENING, "NONE").get(), new EmptyOpeningPhaseData()),
                new OpeningPhase((AnimationPhase) AnimationsRegistry.getInstance().getPhaseById(PhaseType.DISPLAYING, "DEFAULT").get(), new ColoredOpeningPhaseData(Color.WHITE))
        );

        CrateType crateType = new CrateType();
        crateType.setIdentifier(identifier);
        // A generated identifier has no readable text, so the display name comes from the custom
        // name of the new type's default item; a given identifier such as "gold" is capitalized by
        // StringUtil instead.
        crateType.setDisplayName(generatedIdentifier ? crateType.getItem().getCustomName() : StringUtil.capitalize(identifier));
        // The permission node is derived from the final identifier, for example
        // "phoenixcrates.crate.gold".
        crateType.setPermission("phoenixcrates.crate." + identifier);
        crateType.setIdleEffects(idleEffects);
        crateType.setOpeningAnimations(openingAnimations);
        return crateType;
    }

    /**
     * Preview actions run before any menu check, so they still fire when the menu is missing or
     * misconfigured, or when the event is cancelled. A crate with no menu name and at least one
     * preview action is treated as previewed and returns quietly; with neither, the call throws.
     */
    public static void openPreviewMenu(Crate crate, Player player) throws CratePreviewException, CrateOpeningException {
        PlayerData data = Crates.getPlayersManager().getPlayerIfCached(player, true);
        if (data == null)
            throw new CratePreviewException(Translations.t("crate.data-not-available")[0]);

        CrateType type = crate.getType();
        if(type.hasPreviewActions()) {
            ActionsFacade.executeSerializedActions(Actions.getFactory(), Crates.getPlugin(), type.getPreviewActions(), player);
        }

        // Selective crates show the reward selection menu instead of the preview, after their
        // preview actions have already run.
        if (type.getRewardsMode() == RewardsMode.SELECTIVE) {
            openRewardMenu(crate, player);
            return;
        }

        if (type.getRewardsMenuName().isEmpty()) {
            if(!type.hasPreviewActions())
                throw new CratePreviewException("§cThis crate don't have preview menu enabled.");
            return;
        }

        ContainerConfiguration configuration = MenuFactory.getInstance().getConfigurationOrNull(type.getRewardsMenuName());
        if (configuration == null)
            throw new CratePreviewException("§cNo menu with the name \"" + type.getRewardsMenuName() + "\" was found.");

        // The configuration must be both a preview menu configuration and have the settings type
        // REWARDS_PREVIEW, compared ignoring case.
        if (!(configuration instanceof CratePreviewMenu.CratePreviewMenuConfiguration) || !configuration.getSettings().getType().equalsIgnoreCase("REWARDS_PREVIEW"))
            throw new CratePreviewException("§cThe menu \"" + type.getRewardsMenuName() + "\" is not a rewards preview menu.");

        CratePreviewOpenEvent event = new CratePreviewOpenEvent(type, type.getRewardsMenuName(), player);
        // CratePreviewOpenEvent is cancellable; listeners can stop the menu after the preview
        // actions have already executed.
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;

        new CratePreviewMenu((CratePreviewMenu.CratePreviewMenuConfiguration) configuration, crate).open(player);
    }

    /**
     * Same steps as the Crate overload, but there is no selective-mode diversion and the menu is
     * built from the type alone, so it needs no placed crate.
     */
    public static void openPreviewMenu(CrateType type, Player player) throws CratePreviewException {
        PlayerData data = Crates.getPlayersManager().getPlayerIfCached(player, true);
        if (data == null)
            throw new CratePreviewException(Translations.t("crate.data-not-available")[0]);

        if(type.hasPreviewActions()) {
            ActionsFacade.executeSerializedActions(Actions.getFactory(), Crates.getPlugin(), type.getPreviewActions(), player);
        }

        if (type.getRewardsMenuName().isEmpty()) {
            if(!type.hasPreviewActions())
                throw new CratePreviewException("§cThis crate don't have preview menu enabled.");
            return;
        }

        ContainerConfiguration configuration = MenuFactory.getInstance().getConfigurationOrNull(type.getRewardsMenuName());
        if (configuration == null)
            throw new CratePreviewException("§cNo menu with the name \"" + type.getRewardsMenuName() + "\" was found.");

        if (!(configuration instanceof CratePreviewMenu.CratePreviewMenuConfiguration) || !configuration.getSettings().getType().equalsIgnoreCase("REWARDS_PREVIEW"))
            throw new CratePreviewException("§cThe menu \"" + type.getRewardsMenuName() + "\" is not a rewards preview menu.");

        CratePreviewOpenEvent event = new CratePreviewOpenEvent(type, type.getRewardsMenuName(), player);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;

        new CratePreviewMenu((CratePreviewMenu.CratePreviewMenuConfiguration) configuration, type).open(player);
    }

    public static void openRewardMenu(Crate crate, Player player) throws CratePreviewException {
        openRewardMenu(crate, player, false);
    }
    /**
     * Only selective-mode crates are accepted; the Validate check rejects any other mode before
     * player data is checked. The virtual flag is passed unchanged to the selection menu.
     */
    public static void openRewardMenu(Crate crate, Player player, boolean virtual) throws CratePreviewException {
        Validate.isTrue(crate.getType().getRewardsMode() == RewardsMode.SELECTIVE, "Rewards Selective Mode only allowed");
        PlayerData data = Crates.getPlayersManager().getPlayerIfCached(player, true);
        if (data == null)
            throw new CratePreviewException(Translations.t("crate.data-not-available")[0]);

        ContainerConfiguration menuConfiguration = MenuFactory.getInstance().getConfigurationOrNull(crate.getType().getSelectRewardMenuName());
        if (menuConfiguration == null)
            throw new CratePreviewException("§cUnknown menu.");
        if (!(menuConfiguration instanceof CrateSelectRewardMenu.CrateSelectRewardMenuConfiguration))
            throw new CratePreviewException("§cNot a selective reward menu.");

        new CrateSelectRewardMenu((CrateSelectRewardMenu.CrateSelectRewardMenuConfiguration) menuConfiguration, crate, null, virtual).open(player);
    }

    @Deprecated
    public static int countInventoryKeys(CrateType type, Player player) {
        int count = 0;
        for (ItemStack content : player.getInventory().getContents()) {
            if(content == null)
                continue;
            if(!content.hasItemMeta())
                continue;
            String crateKey = KeyFacade.extractKey(content);
            if(crateKey == null)
                continue;
            if(!crateKey.equals(type.getIdentifier()))
                continue;
            count += content.getAmount();
        }
        return count;
    }

    /**
     * A cancelled CratePreOpenEvent stops the opening silently. Modes other than RANDOM and
     * SELECTIVE throw NotImplementedException.
     */
    public static void openCrate(Crate crate, Player player) throws CrateOpeningException, CratePreviewException {
        CratePreOpenEvent preOpenEvent = new CratePreOpenEvent(crate, player);
        Bukkit.getPluginManager().callEvent(preOpenEvent);
        if(preOpenEvent.isCancelled())
            return;
        switch (crate.getType().getRewardsMode()) {
            case RANDOM -> {
                // Keyless crates pass false in the slot that otherwise carries the configured
                // main-hand-key setting; both branches open a single crate.
                if(!crate.getType().isKeyRequired()) {
                    crate.openCrate(OpeningContext.random(player, false, 1));
                } else {
                    crate.openCrate(OpeningContext.random(player, Crates.getConfiguration().isMainHandKey(), 1));
                }
            }
            case SELECTIVE -> {
                // Preview actions run here and openRewardMenu is called directly rather than
                // through openPreviewMenu, so they run once. A preview failure is rethrown as an
                // opening failure with the same message.
                try {
                    if(crate.getType().hasPreviewActions()) {
                        ActionsFacade.executeSerializedActions(Actions.getFactory(), Crates.getPlugin(), crate.getType().getPreviewActions(), player);
                    }
                    openRewardMenu(crate, player);
                } catch (CratePreviewException ex) {
                    throw new CrateOpeningException(ex.getMessage());
                }
            }
            default -> throw new NotImplementedException();
        }
    }

    public static void openCrateWithMoneyConfirmation(Crate crate, Player player, CrateOpenAction action) throws CrateOpeningException, CratePreviewException {
        CostEngineType costEngine = crate.getType().getOpenCostEngine();
        String costCurrency = crate.getType().getOpenCostCurrency();
        // Paid openings ask for confirmation first, unless keys cover the cost or confirmations are disabled
        if(!crate.hasActiveSession() && costEngine.isInstalled() && crate.getType().getOpenMoneyCost() > 0 && costEngine.hasEnough(player, crate.getType().getOpenMoneyCost(), costCurrency) &&
                !Crates.getConfiguration().isDisableConfirmationMenus() && !crate.hasKeysToSkipCost(player, 1, Crates.getConfiguration().isMainHandKey()) &&
                !InformationRegistry.isEnabled(crate.getType(), Addons.MASS_OPENING_PAID)) {
            // The cast assumes the configuration registered as "confirmation_menu" is a
            // ConfirmationMenuConfiguration; a different type fails with ClassCastException.
            ConfirmationMenu.ConfirmationMenuConfiguration config = (ConfirmationMenu.ConfirmationMenuConfiguration) MenuFactory.getInstance().getConfiguration("confirmation_menu");
            // A gold ingot named with the cost formatted by the cost engine in the crate's
            // currency shows what the player will pay.
            ItemStack currencyItem = ItemBuilder.of(new ItemStack(Material.GOLD_INGOT)).setDisplayName("&a" + costEngine.format(crate.getType().getOpenMoneyCost(), costCurrency)).build();
            new ConfirmationMenu(
                    config,
                    () -> {
                        try {
                            // On confirm, an opening failure is reported to the player as a
                            // translated message, while a preview failure is wrapped in a
                            // RuntimeException and propagates out of the callback. The cancel
                            // callback does nothing.
                            action.run();
                        } catch (CrateOpeningException ex) {
                            Translations.send(player, ex.getMessage());
                        } catch (CratePreviewException e) {
                            throw new RuntimeException(e);
                        }
                    },
                    () -> {},
                    currencyItem,
                    "&a" + costEngine.format(crate.getType().getOpenMoneyCost(), costCurrency)
            ).open(player);
            return;
        }
        // Without the confirmation, the action runs synchronously on the caller's thread and its
        // exceptions reach the caller.
        action.run();
    }

    /**
     * Builds a single crate item stack with the requested amount and hands it to
     * ItemDeliveryFacade as a crate grant. The inventory-full message is sent whenever some items
     * were dropped, even when silent is true; silent only suppresses the "crate-received" message,
     * of which only the first translated line is sent.
     */
    public static void giveCrate(@NonNull CrateType crateType, @NonNull Player player, int amount, boolean silent) {
        ItemStack item = crateType.createItemStack();
        item.setAmount(amount);
        PlayerData playerData = Crates.getPlayersManager().getCachedDataNow(player);
        ItemDeliveryFacade.DeliveryResult result = ItemDeliveryFacade.deliver(playerData,
                player,
                Collections.singletonList(item),
                ItemDeliverySource.CRATE_GRANT);
        if(result.hasDroppedItems()) {
            Translations.send(player, Translations.t("editor.errors.inventory-full-crate"));
        }
        if(!silent) {
            Translations.send(player, Translations.t("crate-received", "%display_name%", crateType.getFormattedDisplayName(player), "%amount%", amount)[0]);
        }
    }
}
