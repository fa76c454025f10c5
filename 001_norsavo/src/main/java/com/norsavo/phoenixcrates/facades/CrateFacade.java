/*
 * Static helpers that sit between players and crates: they open a crate's preview or
 * reward-selection menu, check whether a player may open a crate, start an opening, count a
 * player's keys and deep-copy a crate type. Menus are looked up by name through MenuFactory and
 * must be of the matching configuration class before they are built and opened. The preview path
 * also fires a cancellable CratePreviewOpenEvent first. validateOpening reports the first failed
 * check as a CrateOpeningException, while openCrate only dispatches on the rewards mode and runs
 * none of those checks itself.
 */
package com.norsavo.phoenixcrates.facades;

import com.norsavo.legacy.hooks.VaultHook;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.events.CratePreviewOpenEvent;
import com.norsavo.phoenixcrates.api.exceptions.CrateOpeningException;
import com.norsavo.phoenixcrates.api.exceptions.PlayerOpenPreviewMenuException;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixcrates.lib.common.utils.utility.BukkitUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.Validate;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffect;
import com.norsavo.phoenixcrates.managers.crates.session.CrateOpeningSession;
import com.norsavo.phoenixcrates.managers.crates.session.CrateOpeningSessionData;
import com.norsavo.phoenixcrates.managers.crates.type.reward.CrateReward;
import com.norsavo.phoenixcrates.managers.crates.type.reward.RewardsMode;
import com.norsavo.phoenixcrates.managers.players.PlayerData;
import com.norsavo.phoenixcrates.menus.CratePreviewMenu;
import com.norsavo.phoenixcrates.menus.CrateSelectRewardMenu;
import com.norsavo.phoenixcrates.menus.MenuFactory;

import java.util.ArrayList;
import java.util.stream.Collectors;

import org.apache.commons.lang.NotImplementedException;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * A facade that aids in the interface of crates and players.
 * This contains useful static utility methods.
 */
public class CrateFacade {

    /**
     * Opens the preview for a placed crate. In SELECTIVE mode it hands off to openRewardMenu, so
     * that method's checks and exceptions apply instead. Otherwise the checks run in this order:
     * player data cached, menu name non-empty, menu found, menu of the preview kind.
     */
    public static void openPreviewMenu(Crate crate, Player player) throws PlayerOpenPreviewMenuException, CrateOpeningException {
        // Selective rewards mode shows the reward selection menu instead
        if (crate.getType().getRewardsMode() == RewardsMode.SELECTIVE) {
            openRewardMenu(crate, player);
            return;
        }

        // A null result means the player's data isn't loaded, so the preview is refused using the
        // first line of the translated message.
        if (Crates.getPlayersManager().getPlayerIfCached(player, true) == null) {
            throw new PlayerOpenPreviewMenuException(Translations.t("crate.data-not-available")[0]);
        }

        CrateType type = crate.getType();
        if (type.getRewardsMenuName().isEmpty()) {
            throw new PlayerOpenPreviewMenuException("§cThis crate don't have preview menu enabled.");
        } else {
            ContainerConfiguration configuration = MenuFactory.getInstance().getConfigurationOrNull(type.getRewardsMenuName());
            if (configuration == null) {
                throw new PlayerOpenPreviewMenuException("§cNo menu with the name \"" + type.getRewardsMenuName() + "\" was found.");
            }

            // Both tests must pass: the configuration's Java class and its settings type string.
            // The string is compared ignoring case, so "rewards_preview" is also accepted.
            if (!(configuration instanceof CratePreviewMenu.CratePreviewMenuConfiguration) || !configuration.getSettings().getType().equalsIgnoreCase("REWARDS_PREVIEW")) {
                throw new PlayerOpenPreviewMenuException("§cThe menu \"" + type.getRewardsMenuName() + "\" is not a rewards preview menu.");
            }

            CratePreviewOpenEvent event = new CratePreviewOpenEvent(type, type.getRewardsMenuName(), player);
            Bukkit.getPluginManager().callEvent(event);

            // A listener that cancels the event ends the call with no exception and no message, so
            // a caller sees the same outcome as a successful open.
            if (event.isCancelled()) {
                return;
            }

            new CratePreviewMenu(
                    (CratePreviewMenu.CratePreviewMenuConfiguration) configuration,
                    crate
            ).open(player);
        }
    }

    /**
     * Type-only overload with no crate instance. It has no SELECTIVE redirect, and it checks for
     * an empty menu name before checking cached player data, the reverse of the Crate overload.
     * The menu is built from the type rather than a crate.
     */
    public static void openPreviewMenu(CrateType type, Player player) throws PlayerOpenPreviewMenuException {
        if (type.getRewardsMenuName().isEmpty()) {
            throw new PlayerOpenPreviewMenuException("§cThis crate don't have preview menu enabled.");
        } else {
            if (Crates.getPlayersManager().getPlayerIfCached(player, true) == null) {
                throw new PlayerOpenPreviewMenuException(Translations.t("crate.data-not-available")[0]);
            }

            ContainerConfiguration configuration = MenuFactory.getInstance().getConfigurationOrNull(type.getRewardsMenuName());
            if (configuration == null) {
                throw new PlayerOpenPreviewMenuException("§cNo menu with the name \"" + type.getRewardsMenuName() + "\" was found.");
            }

            if (!(configuration instanceof CratePreviewMenu.CratePreviewMenuConfiguration) || !configuration.getSettings().getType().equalsIgnoreCase("REWARDS_PREVIEW")) {
                throw new PlayerOpenPreviewMenuException("§cThe menu \"" + type.getRewardsMenuName() + "\" is not a rewards preview menu.");
            }

            CratePreviewOpenEvent event = new CratePreviewOpenEvent(type, type.getRewardsMenuName(), player);
            Bukkit.getPluginManager().callEvent(event);

            if (event.isCancelled()) {
                return;
            }

            new CratePreviewMenu(
                    (CratePreviewMenu.CratePreviewMenuConfiguration) configuration,
                    type
            ).open(player);
        }
    }

    /**
     * Opens the reward-selection menu. Validate.isTrue rejects any crate whose rewards mode isn't
     * SELECTIVE. Unlike the preview path, only the configuration class is checked, not a settings
     * type string, and no event is fired.
     */
    public static void openRewardMenu(Crate crate, Player player) throws PlayerOpenPreviewMenuException {
        Validate.isTrue(
                crate.getType().getRewardsMode() == RewardsMode.SELECTIVE,
                "Rewards Selective Mode only allowed"
        );

        if (Crates.getPlayersManager().getPlayerIfCached(player, true) == null) {
            throw new PlayerOpenPreviewMenuException(Translations.t("crate.data-not-available")[0]);
        }

        ContainerConfiguration menuConfiguration =
                MenuFactory.getInstance().getConfigurationOrNull(
                        crate.getType().getSelectRewardMenuName()
                );

        if (menuConfiguration == null) {
            throw new PlayerOpenPreviewMenuException("§cUnknown menu.");
        }

        if (!(menuConfiguration instanceof CrateSelectRewardMenu.CrateSelectRewardMenuConfiguration)) {
            throw new PlayerOpenPreviewMenuException("§cNot a selective reward menu.");
        }

        new CrateSelectRewardMenu(
                (CrateSelectRewardMenu.CrateSelectRewardMenuConfiguration) menuConfiguration,
                crate
        ).open(player);
    }

    /**
     * Counts items rather than stacks: stacks of 3 and 5 matching keys give 8. Stacks without item
     * meta are skipped before extractKey is called.
     */
    public static int countInventoryKeys(CrateType type, Player player) {
        int keys = 0;

        for (ItemStack itemStack : player.getInventory().getContents()) {
            if (itemStack != null && itemStack.hasItemMeta()) {
                String keyId = CrateType.extractKey(itemStack);
                if (keyId != null && keyId.equals(type.getIdentifier())) {
                    keys += itemStack.getAmount();
                }
            }
        }

        return keys;
    }

    /**
     * RANDOM starts a session directly from random session data. SELECTIVE opens the selection
     * menu and rethrows a menu failure as a CrateOpeningException with the same message. Any other
     * mode falls out of the switch into NotImplementedException.
     */
    public static void openCrate(Crate crate, Player player) throws CrateOpeningException {
        switch (crate.getType().getRewardsMode()) {
            case RANDOM: {
                crate.openCrate(CrateOpeningSessionData.random(player, true));
                return;
            }
            case SELECTIVE: {
                try {
                    openRewardMenu(crate, player);
                } catch (PlayerOpenPreviewMenuException ex) {
                    throw new CrateOpeningException(ex.getMessage());
                }
                return;
            }
        }

        throw new NotImplementedException();
    }

    /**
     * Runs the checks in this order and throws on the first failure: permission, concurrent
     * sessions, registered rewards, type-level available rewards, cached player data, player-level
     * available rewards, keys, cooldown and money. mainHand selects whether a physical key must be
     * in the held item or may be anywhere in the inventory.
     */
    public static void validateOpening(Crate crate, Player player, boolean mainHand) throws CrateOpeningException {
        CrateType type = crate.getType();

        if (type.isPermissionRequired()) {
            if (!player.hasPermission(type.getPermission())) {
                throw new CrateOpeningException(Translations.t("crate.no-permission", "%permission%", type.getPermission())[0]);
            }
        }

        // With simultaneous openings enabled, a second open is blocked only when quick-open is
        // configured and the player's current session is unclaimed. Sneaking bypasses that block
        // and starts another opening.
        if (type.isSimultaneousOpeningsEnabled()) {
            if (Crates.getConfiguration().isCratesQuickOpen()) {
                CrateOpeningSession playerSession = crate.getCurrentSessions().get(player.getUniqueId());
                if (playerSession != null && !playerSession.isClaimed() && !player.isSneaking()) {
                    throw new CrateOpeningException(Translations.t("crate.quick-open-available")[0], false);
                }
            }
        } else {
            // With simultaneous openings disabled, any existing session for this player blocks a
            // new one, whether claimed or not.
            if (crate.getCurrentSessions().containsKey(player.getUniqueId())) {
                throw new CrateOpeningException(Translations.t("crate.already-opening")[0]);
            }
        }

        // An empty registered list means the crate has no rewards at all. This is reported with a
        // different message from the availability checks below.
        if (type.getRegisteredRewards().isEmpty()) {
            throw new CrateOpeningException(Translations.t("crate.no-rewards")[0]);
        }

        if (type.getAvailableRewards().isEmpty()) {
            throw new CrateOpeningException(Translations.t("crate.no-available-rewards")[0]);
        }

        PlayerData playerRecord = crate.getPlugin().getPlayersManager().getPlayerIfCached(player, true);
        if (playerRecord == null) {
            throw new CrateOpeningException(Translations.t("crate.data-not-available")[0]);
        }

        // Beyond the type-wide availability check, this asks the crate which rewards remain for
        // this particular player.
        if (crate.getAvailableRewards(player).isEmpty()) {
            throw new CrateOpeningException(Translations.t("crate.no-available-rewards")[0]);
        }

        // Starting from an AIR stack means extractKey still receives a stack when the inventory
        // search finds no match.
        ItemStack hand = new ItemStack(Material.AIR);

        // Virtual keys only need a non-zero count in the player record; no item is inspected.
        if (type.getKey().isVirtual()) {
            if (playerRecord.getVirtualKeys(type.getIdentifier()) == 0) {
                throw new CrateOpeningException(Translations.t("crate.no-keys")[0]);
            }
        } else {
            if (mainHand) {
                hand = player.getItemInHand();
            } else {
                // Takes the first stack whose key id matches this type; the stack's amount is not
                // checked here.
                for (ItemStack content : player.getInventory().getContents()) {
                    if (content != null) {
                        String keyId = CrateType.extractKey(content);
                        if (keyId != null && keyId.equals(type.getIdentifier())) {
                            hand = content;
                            break;
                        }
                    }
                }
            }

            String keyId = CrateType.extractKey(hand);
            // Physical keys are enforced only while the type's key is enabled. With it disabled,
            // this branch passes even when no key item was found.
            if (type.getKey().isEnabled()) {
                if (keyId == null) {
                    throw new CrateOpeningException(Translations.t("crate.no-key", "%key%", BukkitUtil.extractName(type.getKeyItemStack()))[0]);
                }

                if (!keyId.equals(type.getIdentifier())) {
                    throw new CrateOpeningException(Translations.t("crate.no-key", "%key%", BukkitUtil.extractName(type.getKeyItemStack()))[0]);
                }
            }
        }

        // The stored cooldown is a millisecond timestamp, and the configured cooldown is in
        // seconds. Example: stored 10,000 with 30 seconds gives a limit of 40,000. At 38,500 there
        // are 1,500 ms left, and (int)1.5 + 1 shows 2 seconds, so the remaining time is rounded
        // up.
        long currentCooldown = playerRecord.getCrateCooldown(type.getIdentifier()) + (type.getOpenCooldownSeconds() * 1000L);
        if (System.currentTimeMillis() < currentCooldown) {
            double leftMillis = currentCooldown - System.currentTimeMillis();
            throw new CrateOpeningException(Translations.t("crate.cooldown-wait", "%cooldown%", Translations.formatTime(((int) (leftMillis / 1000D)) + 1))[0]);
        }

        // The money check runs only when Vault is installed and the cost is positive. It only
        // checks the balance; nothing is withdrawn here.
        if (crate.getPlugin().isVaultInstalled() && (type.getOpenMoneyCost() > 0 && !VaultHook.hasMoney(player, type.getOpenMoneyCost())))
            throw new CrateOpeningException(Translations.t("crate.no-money", "%necessary_money%", Constants.DECIMAL1_FORMAT.format(type.getOpenMoneyCost()))[0], false);
    }

    /**
     * Builds a new CrateType from the same values in constructor order. Block type, engine data,
     * opening animations, the key, each idle effect and each reward are cloned, and the hologram
     * lines are copied into a new list. The remaining values are passed exactly as the getters
     * return them.
     */
    public static CrateType cloneCrateType(CrateType type) {
        return new CrateType(
                type.isRegistered(),
                type.isEnabled(),
                type.getIdentifier(),
                type.getDisplayName(),
                type.getBlockType().clone(),
                type.getEngineData().clone(),
                type.getOpenMoneyCost(),
                type.getOpenCooldownSeconds(),
                type.isSimultaneousOpeningsEnabled(),
                type.isPreviewItemEnabled(),
                type.isPermissionRequired(),
                type.getPermission(),
                type.getIdleEffects().stream().map(IdleEffect::clone).collect(Collectors.toList()),
                type.getOpeningAnimations().clone(),
                new ArrayList<>(type.getHologramLines()),
                type.getHologramOffset(),
                type.getRewardsMenuName(),
                type.getSelectRewardMenuName(),
                type.getKey().clone(),
                type.getBroadcastMessage(),
                type.getRewardsMode(),
                type.getRegisteredRewards().stream().map(CrateReward::clone).collect(Collectors.toList()),
                type.getGuaranteedRewardType()
        );
    }

    /**
     * Returns the count boxed as an Object. For virtual keys it is the stored count from
     * getCachedDataNow; otherwise it is the summed item amount from countInventoryKeys.
     */
    public static Object countTotalAvailableKeys(CrateType type, Player player) {
        if (type.getKey().isVirtual()) {
            PlayerData playerData = Crates.getPlayersManager().getCachedDataNow(player);
            return playerData.getVirtualKeys(type.getIdentifier());
        } else {
            return CrateFacade.countInventoryKeys(type, player);
        }
    }
}
