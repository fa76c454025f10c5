/*
 * Opens crate preview and reward-selection menus for a player, starts crate openings, builds
 * template rewards and hands out placeable crate items. The preview and reward-menu paths each
 * require the player's data to be cached, look up a named menu configuration through the menu
 * factory, check that it is the right kind of menu, and only then build and open it.
 * Selective-mode crates are sent to the reward-selection menu both when previewed and when opened.
 * Preview openings fire a cancellable event before the menu is built. Both reward templates draw
 * their ids from one shared static counter.
 */
package com.norsavo.phoenixcrates.facades;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.crate.events.CratePreviewOpenEvent;
import com.norsavo.phoenixcrates.api.crate.exceptions.CrateOpeningException;
import com.norsavo.phoenixcrates.api.crate.exceptions.CratePreviewException;
import com.norsavo.phoenixcrates.api.internal.Item;
import com.norsavo.phoenixcrates.api.reward.RewardsMode;
import com.norsavo.phoenixcrates.api.session.OpeningContext;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.Validate;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.reward.CustomAlternativeReward;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.menus.MenuFactory;
import com.norsavo.phoenixcrates.menus.crates.CratePreviewMenu;
import com.norsavo.phoenixcrates.menus.crates.CrateSelectRewardMenu;

import java.util.ArrayList;

import lombok.NonNull;

import org.apache.commons.lang.NotImplementedException;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class CrateFacade {

  /**
   * Preview for a specific crate; any checked failure reaches the caller as a
   * CratePreviewException carrying a player-facing message.
   */
  public static void openPreviewMenu(Crate crate, Player player)
      throws CratePreviewException, CrateOpeningException {
    // Selective crates never reach the preview menu, so the checks below do not apply to them;
    // openRewardMenu runs its own.
    if (crate.getType().getRewardsMode() == RewardsMode.SELECTIVE) {
      openRewardMenu(crate, player);
      return;
    }

    // Without cached player data the menu cannot open; the message is the first line of the
    // translated entry.
    if (Crates.getPlayersManager().getPlayerIfCached(player, true) == null) {
      throw new CratePreviewException(Translations.t("crate.data-not-available")[0]);
    }

    CrateType crateType = crate.getType();
    // An empty menu name is how a crate type turns the preview off.
    if (crateType.getRewardsMenuName().isEmpty()) {
      throw new CratePreviewException("§cThis crate don't have preview menu enabled.");
    }

    ContainerConfiguration menuConfiguration = MenuFactory.getInstance()
        .getConfigurationOrNull(crateType.getRewardsMenuName());
    if (menuConfiguration == null) {
      throw new CratePreviewException(
          "§cNo menu with the name \"" + crateType.getRewardsMenuName() + "\" was found.");
    }

    // The configuration must be the preview class and also declare the type REWARDS_PREVIEW,
    // matched case-insensitively, so a preview configuration with any other type string is still
    // rejected.
    if (!(menuConfiguration instanceof CratePreviewMenu.CratePreviewMenuConfiguration)
        || !menuConfiguration.getSettings().getType().equalsIgnoreCase("REWARDS_PREVIEW")) {
      throw new CratePreviewException(
          "§cThe menu \"" + crateType.getRewardsMenuName() + "\" is not a rewards preview menu.");
    }

    // The event fires only after every check passes, so listeners see only requests that would
    // open.
    CratePreviewOpenEvent crateOpenEvent = new CratePreviewOpenEvent(crateType,
        crateType.getRewardsMenuName(), player);
    Bukkit.getPluginManager().callEvent(crateOpenEvent);
    // A cancelled event ends the call silently, with no message and no exception.
    if (crateOpenEvent.isCancelled()) {
      return;
    }

    CratePreviewMenu guiCratePreview = new CratePreviewMenu(
        (CratePreviewMenu.CratePreviewMenuConfiguration) menuConfiguration, crate);
    guiCratePreview.open(player);
  }

  /**
   * Type-level preview with no crate instance. Unlike the crate overload, it checks the menu name
   * before the player cache and does not send selective types to the reward menu.
   */
  public static void openPreviewMenu(CrateType crateType, Player player)
      throws CratePreviewException {
    if (crateType.getRewardsMenuName().isEmpty()) {
      throw new CratePreviewException("§cThis crate don't have preview menu enabled.");
    }

    if (Crates.getPlayersManager().getPlayerIfCached(player, true) == null) {
      throw new CratePreviewException(Translations.t("crate.data-not-available")[0]);
    }

    ContainerConfiguration menuConfiguration = MenuFactory.getInstance()
        .getConfigurationOrNull(crateType.getRewardsMenuName());
    if (menuConfiguration == null) {
      throw new CratePreviewException(
          "§cNo menu with the name \"" + crateType.getRewardsMenuName() + "\" was found.");
    }

    if (!(menuConfiguration instanceof CratePreviewMenu.CratePreviewMenuConfiguration)
        || !menuConfiguration.getSettings().getType().equalsIgnoreCase("REWARDS_PREVIEW")) {
      throw new CratePreviewException(
          "§cThe menu \"" + crateType.getRewardsMenuName() + "\" is not a rewards preview menu.");
    }

    CratePreviewOpenEvent crateOpenEvent = new CratePreviewOpenEvent(crateType,
        crateType.getRewardsMenuName(), player);
    Bukkit.getPluginManager().callEvent(crateOpenEvent);
    if (crateOpenEvent.isCancelled()) {
      return;
    }

    CratePreviewMenu guiCratePreview = new CratePreviewMenu(
        (CratePreviewMenu.CratePreviewMenuConfiguration) menuConfiguration, crateType);
    guiCratePreview.open(player);
  }

  /**
   * Callers must pass a selective-mode crate; any other mode fails this guard before the player or
   * menu is checked.
   */
  public static void openRewardMenu(Crate crate, Player player) throws CratePreviewException {
    Validate.isTrue(crate.getType().getRewardsMode() == RewardsMode.SELECTIVE,
        "Rewards Selective Mode only allowed");
    if (Crates.getPlayersManager().getPlayerIfCached(player, true) == null) {
      throw new CratePreviewException(Translations.t("crate.data-not-available")[0]);
    }
    ContainerConfiguration menuConfiguration = MenuFactory.getInstance()
        .getConfigurationOrNull(crate.getType().getSelectRewardMenuName());
    if (menuConfiguration == null) {
      throw new CratePreviewException("§cUnknown menu.");
    }
    // The pattern binding gives the typed configuration that the menu constructor needs.
    if (!(menuConfiguration instanceof CrateSelectRewardMenu.CrateSelectRewardMenuConfiguration configuration)) {
      throw new CratePreviewException("§cNot a selective reward menu.");
    }
    CrateSelectRewardMenu menu = new CrateSelectRewardMenu(configuration, crate);
    menu.open(player);
  }

  /**
   * Random crates open directly through the crate itself. Selective crates open the reward menu,
   * and any mode not listed throws NotImplementedException.
   */
  public static void openCrate(Crate crate, Player player) throws CrateOpeningException {
    switch (crate.getType().getRewardsMode()) {
      case RANDOM -> crate.openCrate(OpeningContext.random(player, true, 1));
      case SELECTIVE -> {
        try {
          openRewardMenu(crate, player);
        } catch (CratePreviewException ex) {
          // Only the message of the preview error is passed on, so callers handle a single
          // exception type.
          throw new CrateOpeningException(ex.getMessage());
        }
      }
      default -> throw new NotImplementedException();
    }
  }

  /**
   * Unregistered template whose display item is air and whose item list is empty. Each call takes
   * the next counter value: with the counter at 3 it yields reward_3 and leaves the counter at 4.
   */
  public static CustomReward buildEmpty() {
    return new CustomReward(false, "reward_" + CustomReward.ID_COUNTER++, BaseItem.from(XMaterial.AIR), new ArrayList<>(),
        100.0, false, new ArrayList<>(), -1, -1, new ArrayList<>(),
        new CustomAlternativeReward(false, BaseItem.vanilla(XMaterial.DIAMOND_PICKAXE, "&aAlternative Item"),
            false, false, new ArrayList<>()));
  }

  public static CustomReward buildDefault() {
    return buildDefault(false);
  }

  /**
   * Same layout as buildEmpty, but with a dirt display item, a single dirt item and a
   * caller-chosen registered flag.
   */
  public static CustomReward buildDefault(boolean registered) {
    return new CustomReward(registered, "reward_" + CustomReward.ID_COUNTER++,
        BaseItem.vanilla(XMaterial.DIRT, "&7Dirt"), Lists.<Item>newArrayList(BaseItem.from(XMaterial.DIRT)),
        100.0, false, new ArrayList<>(), -1, -1, new ArrayList<>(),
        new CustomAlternativeReward(false, BaseItem.vanilla(XMaterial.DIAMOND_PICKAXE, "&aAlternative Item"),
            false, false, new ArrayList<>()));
  }

  /**
   * Builds the type's block item with a translated name that shows the type's display name and a
   * translated lore, and tags it with the type identifier under phoenixcrates:placeable-crate.
   */
  public static void giveCrate(@NonNull CrateType crateType, @NonNull Player player) {
    ItemBuilder item = ItemBuilder.of(crateType.getBlockType().createItemStack())
        .setDisplayName(
            Translations.t("items.placeable-crate.display-name", "%display_name%",
                crateType.getFormattedDisplayName(player))[0])
        .setLore(Translations.t("items.placeable-crate.lore"))
        .setNbtTag("phoenixcrates:placeable-crate", crateType.getIdentifier());

    player.getInventory().addItem(item.build());
  }
}
