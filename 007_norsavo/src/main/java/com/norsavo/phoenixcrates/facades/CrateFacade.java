/*
 * Builds a default crate type and drives the player-facing crate actions: previews, reward
 * selection, opening, paid-open confirmation and granting crate items. Every entry point reads
 * shared singletons (Crates, MenuFactory, AnimationsRegistry) rather than holding state of its
 * own. Preview and opening paths follow one order: check that the player's data is cached, run any
 * configured preview actions, then resolve and validate a menu configuration by name before
 * opening it. Opening first fires a cancellable pre-open event and then branches on the crate's
 * rewards mode, while granting hands the item to ItemDeliveryFacade and reports the outcome to the
 * player.
 */
package com.norsavo.phoenixcrates.facades;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.actions.Actions;
import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.api.crate.events.CratePreOpenEvent;
import com.norsavo.phoenixcrates.api.crate.events.CratePreviewOpenEvent;
import com.norsavo.phoenixcrates.api.crate.exceptions.CrateOpeningException;
import com.norsavo.phoenixcrates.api.crate.exceptions.CratePreviewException;
import com.norsavo.phoenixcrates.api.events.items.ItemDeliverySource;
import com.norsavo.phoenixcrates.api.reward.RewardsMode;
import com.norsavo.phoenixcrates.api.session.OpeningContext;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.Validate;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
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

import java.awt.Color;
import java.util.Collections;
import java.util.List;

import lombok.NonNull;

import org.apache.commons.lang3.NotImplementedException;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class CrateFacade {

    /**
     * When the identifier is null, one is generated from the current epoch milliseconds as
     * "crate_" plus that number, and the display name then comes from the new type's item instead
     * of the identifier; a given identifier such as "gold" yields its capitalized form via
     * StringUtil and the permission "phoenixcrates.crate.gold".
     */
    public static CrateType buildDefault(String identifier) throws Exception {
        boolean generatedIdentifier = identifier == null;
        if (generatedIdentifier)
            identifier = "crate_" + System.currentTimeMillis();

        // Three idle effects: two of type DEFAULT and one of type STAR, each with its own particle
        // and color.
        List<IdleEffect> idleEffects = Lists.newArrayList();
        idleEffects.add(new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.REDSTONE, Color.RED, 0.0d, 0.0d, 0.0d, 1.0d, 0.1d, 2)));
        idleEffects.add(new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.FLAME, Color.WHITE, 0.0d, 0.0d, 0.0d, 2d, 0.1d, 2)));
        idleEffects.add(new IdleEffect(IdleEffectType.STAR, new IdleEffectData(ParticleEffect.SMOKE_NORMAL, Color.WHITE, 0.0d, 0.0d, 0.0d, 0d, 0d, 2)));

        // Each phase is looked up by phase type and id and unwrapped directly, so building a
        // default crate depends on PRE_OPENING "DEFAULT", OPENING "NONE" and DISPLAYING "DEFAULT"
        // being present in the registry.
        OpeningAnimationWrapper openingAnimations = new OpeningAnimationWrapper(
                new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.PRE_OPENING, "DEFAULT").get(), new EmptyOpeningPhaseData()),
                new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.OPENING, "NONE").get(), new EmptyOpeningPhaseData()),
                new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.DISPLAYING, "DEFAULT").get(),
                        new ColoredOpeningPhaseData(Color.WHITE))
        );

        CrateType crateType = new CrateType();
        crateType.setIdentifier(identifier);
        crateType.setDisplayName(generatedIdentifier ? crateType.getItem().getCustomName() : StringUtil.capitalize(identifier));
        crateType.setPermission("phoenixcrates.crate." + identifier);
        crateType.setIdleEffects(idleEffects);
        crateType.setOpeningAnimations(openingAnimations);

        return crateType;
    }

    /**
     * Opens the preview for a placed crate; preview actions run before any menu check, so they
     * fire even when a later step throws or the preview event is cancelled.
     */
    public static void openPreviewMenu(Crate crate, Player player) throws CratePreviewException, CrateOpeningException {
        if (Crates.getPlayersManager().getPlayerIfCached(player, true) == null)
            throw new CratePreviewException(Translations.t("crate.data-not-available")[0]);

        CrateType type = crate.getType();

        if(type.hasPreviewActions())
            ActionsFacade.executeSerializedActions(Actions.getFactory(), Crates.getPlugin(), type.getPreviewActions(), player);

        // Selective crates show the reward selection menu instead of a preview, after the preview
        // actions above have already run.
        if(type.getRewardsMode() == RewardsMode.SELECTIVE) {
            openRewardMenu(crate, player);
            return;
        }

        // An empty menu name is only an error when the crate has no preview actions either; with
        // actions, those actions are the whole preview and the method returns quietly.
        if (type.getRewardsMenuName().isEmpty()) {
            if(!type.hasPreviewActions())
                throw new CratePreviewException("§cThis crate don't have preview menu enabled.");

            return;
        }

        ContainerConfiguration configuration = MenuFactory.getInstance().getConfigurationOrNull(type
                .getRewardsMenuName());

        if (configuration == null)
            throw new CratePreviewException("§cNo menu with the name \"" + type.getRewardsMenuName() +
                    "\" was found.");

        // The configuration must be both a CratePreviewMenuConfiguration and declare the settings
        // type REWARDS_PREVIEW, compared without case; failing either check throws.
        if (!(configuration instanceof CratePreviewMenu.CratePreviewMenuConfiguration) ||
                !configuration.getSettings().getType().equalsIgnoreCase("REWARDS_PREVIEW")
        )
            throw new CratePreviewException("§cThe menu \"" + type.getRewardsMenuName() + "\" " +
                    "is not a rewards preview menu.");

        // The event is fired only after the menu has been validated, so listeners see only
        // previews that would open; a cancelled event returns without any message.
        CratePreviewOpenEvent event = new CratePreviewOpenEvent(type, type.getRewardsMenuName(), player);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled())
            return;

        new CratePreviewMenu((CratePreviewMenu.CratePreviewMenuConfiguration) configuration, crate).open(player);
    }
    /**
     * Same sequence as the placed-crate overload but with no selective-mode branch, and the menu
     * is built from the crate type alone rather than a placed crate.
     */
    public static void openPreviewMenu(CrateType type, Player player) throws CratePreviewException {
        if (Crates.getPlayersManager().getPlayerIfCached(player, true) == null)
            throw new CratePreviewException(Translations.t("crate.data-not-available")[0]);

        if(type.hasPreviewActions())
            ActionsFacade.executeSerializedActions(Actions.getFactory(), Crates.getPlugin(), type.getPreviewActions(), player);

        if (type.getRewardsMenuName().isEmpty()) {
            if(!type.hasPreviewActions())
                throw new CratePreviewException("§cThis crate don't have preview menu enabled.");

            return;
        }

        ContainerConfiguration configuration = MenuFactory.getInstance().getConfigurationOrNull(type
                .getRewardsMenuName());

        if (configuration == null)
            throw new CratePreviewException("§cNo menu with the name \"" + type.getRewardsMenuName() +
                    "\" was found.");

        if (!(configuration instanceof CratePreviewMenu.CratePreviewMenuConfiguration) ||
                !configuration.getSettings().getType().equalsIgnoreCase("REWARDS_PREVIEW")
        )
            throw new CratePreviewException("§cThe menu \"" + type.getRewardsMenuName() + "\" " +
                    "is not a rewards preview menu.");

        CratePreviewOpenEvent event = new CratePreviewOpenEvent(type, type.getRewardsMenuName(), player);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled())
            return;

        new CratePreviewMenu((CratePreviewMenu.CratePreviewMenuConfiguration) configuration, type).open(player);
    }

    public static void openRewardMenu(Crate crate, Player player) throws CratePreviewException {
        openRewardMenu(crate, player, false);
    }

    /**
     * Rejects non-selective crates through Validate before any other check; the virtual flag is
     * passed unchanged to the selection menu, along with null as its third argument.
     */
    public static void openRewardMenu(Crate crate, Player player, boolean virtual) throws CratePreviewException {
        Validate.isTrue(crate.getType().getRewardsMode() == RewardsMode.SELECTIVE, "Rewards Selective Mode only allowed");

        if (Crates.getPlayersManager().getPlayerIfCached(player, true) == null)
            throw new CratePreviewException(Translations.t("crate.data-not-available")[0]);

        ContainerConfiguration menuConfiguration = MenuFactory.getInstance()
                .getConfigurationOrNull(crate.getType().getSelectRewardMenuName());

        if (menuConfiguration == null)
            throw new CratePreviewException("§cUnknown menu.");

        if (!(menuConfiguration instanceof CrateSelectRewardMenu.CrateSelectRewardMenuConfiguration))
            throw new CratePreviewException("§cNot a selective reward menu.");

        new CrateSelectRewardMenu((CrateSelectRewardMenu.CrateSelectRewardMenuConfiguration) menuConfiguration, crate, null, virtual).open(player);
    }

    /**
     * Sums the stack sizes of inventory items whose extracted key equals this type's identifier;
     * for example, key stacks of 3 and 5 for this crate return 8, while items without metadata are
     * skipped before extraction.
     */
    @Deprecated
    public static int countInventoryKeys(CrateType type, Player player) {
        int i = 0;
        for(ItemStack content : player.getInventory().getContents()) {
            if (content == null || !content.hasItemMeta())
                continue;

            String crateKey = KeyFacade.extractKey(content);
            if (crateKey == null || !crateKey.equals(type.getIdentifier()))
                continue;

            i = i + content.getAmount();
        }
        return i;
    }

    /**
     * Listeners can cancel the opening through the pre-open event, in which case nothing else runs
     * and no exception is thrown.
     */
    public static void openCrate(Crate crate, Player player) throws CrateOpeningException, CratePreviewException {
        CratePreOpenEvent preOpenEvent = new CratePreOpenEvent(crate, player);
        Bukkit.getPluginManager().callEvent(preOpenEvent);
        if (preOpenEvent.isCancelled())
            return;

        switch (crate.getType().getRewardsMode()) {
            case RANDOM:
                // Random crates open one at a time; the flag passed is false for crates that need
                // no key and otherwise follows the main-hand-key configuration setting.
                if (!crate.getType().isKeyRequired())
                    crate.openCrate(OpeningContext.random(player, false, 1));
                else crate.openCrate(OpeningContext.random(player, Crates.getConfiguration().isMainHandKey(), 1));
                break;
            case SELECTIVE:
                try {
                    // This path runs the preview actions itself because openRewardMenu does not,
                    // then rethrows any preview failure as an opening failure carrying the same
                    // message.
                    if(crate.getType().hasPreviewActions())
                        ActionsFacade.executeSerializedActions(Actions.getFactory(), Crates.getPlugin(), crate.getType().getPreviewActions(), player);

                    openRewardMenu(crate, player);
                } catch (CratePreviewException ex) {
                    throw new CrateOpeningException(ex.getMessage());
                }
                break;
            // Any rewards mode other than RANDOM or SELECTIVE throws NotImplementedException.
            default:
                throw new NotImplementedException();
        }
    }

    /**
     * Runs the action straight away unless a paid confirmation applies; otherwise it shows a
     * confirmation menu that runs the action on confirm and does nothing on cancel.
     */
    public static void openCrateWithMoneyConfirmation(Crate crate, Player player, CrateOpenAction action) throws CrateOpeningException, CratePreviewException {
        final CostEngineType costEngine = crate.getType().getOpenCostEngine();
        final String costCurrency = crate.getType().getOpenCostCurrency();

        // Any one of these skips confirmation: an active session, an uninstalled cost engine, a
        // cost that is not above zero, a player who cannot afford the cost, or confirmation menus
        // disabled in configuration. For example, a cost of 0 or a cost of 100 against a balance
        // of 50 both run the action directly.
        if(crate.hasActiveSession() ||
                !costEngine.isInstalled() ||
                !(crate.getType().getOpenMoneyCost() > 0.0d) ||
                !costEngine.hasEnough(player, crate.getType().getOpenMoneyCost(), costCurrency) ||
                Crates.getConfiguration().isDisableConfirmationMenus()) {
            action.run();
            return;
        }

        // The configuration named "confirmation_menu" is cast directly, so it must be a
        // ConfirmationMenuConfiguration or a ClassCastException is thrown.
        ConfirmationMenu.ConfirmationMenuConfiguration config =
                (ConfirmationMenu.ConfirmationMenuConfiguration) MenuFactory.getInstance().getConfiguration("confirmation_menu");
        // The gold ingot is named with the cost formatted by the crate's cost engine and currency,
        // prefixed with the &a color code.
        ItemStack currencyItem = ItemBuilder.of(XMaterial.GOLD_INGOT.parseItem())
                .setDisplayName("&a" + costEngine.format(crate.getType().getOpenMoneyCost(), costCurrency))
                .build();

        new ConfirmationMenu(
                config,
                () -> {
                    // Inside the confirm callback, opening failures are sent to the player as a
                    // message, while preview failures are wrapped in a RuntimeException.
                    try {
                        action.run();
                    } catch (CrateOpeningException e) {
                        Translations.send(player, e.getMessage());
                    } catch (CratePreviewException e) {
                        throw new RuntimeException(e);
                    }
                },
                () -> {},
                currencyItem,
                "&a" + costEngine.format(crate.getType().getOpenMoneyCost(), costCurrency))
                .open(player);
    }

    /**
     * Sends the "crate received" message unless silent, even when delivery dropped or discarded
     * items; for example, an amount of 0 is removed during delivery normalization, yet the message
     * still reports 0.
     */
    public static void giveCrate(@NonNull CrateType crateType, @NonNull Player player, int amount, boolean silent) {
        ItemStack item = crateType.createItemStack();
        item.setAmount(amount);

        // The player's cached data is read at once and passed to delivery, which hands it on to
        // the delivery event.
        PlayerData playerData = Crates.getPlayersManager().getCachedDataNow(player);
        ItemDeliveryFacade.DeliveryResult result = ItemDeliveryFacade.deliver(
                playerData,
                player,
                Collections.singletonList(item),
                ItemDeliverySource.CRATE_GRANT
        );

        // A dropped-items result adds the inventory-full notice; the received message below can
        // still follow it.
        if (result.hasDroppedItems())
            Translations.send(player, Translations.t("editor.errors.inventory-full-crate"));

        if (!silent) {
            Translations.send(player, Translations.t("crate-received",
                    "%display_name%", crateType.getFormattedDisplayName(player),
                    "%amount%", amount)[0]);
        }
    }

    /**
     * Lets callers pass an opening step that may throw both checked crate exceptions, which the
     * confirmation callback handles separately.
     */
    @FunctionalInterface
    public interface CrateOpenAction {
        void run() throws CrateOpeningException, CratePreviewException;
    }

}
