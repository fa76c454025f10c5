/*
 * Builds a paginated menu that lists every reward registered for a crate type and lets the viewer
 * pick one to redeem after a confirmation dialog. onPrepare stores the viewer's key count and
 * permission flag as view metadata and caches the list component, and the item render callback
 * reads that metadata for each reward. Rewards the viewer can currently receive show their own
 * item, and a click leads to a confirmation that opens the crate for that reward. Other rewards
 * show the configured locked item and ignore clicks. The nested configuration supplies the
 * defaults for title, rows, filler, close button, pagination and both reward templates.
 */
package com.norsavo.phoenixcrates.menus;

import com.google.common.collect.Lists;
import com.norsavo.legacy.menus.ConfirmationMenu;
import com.norsavo.phoenixcrates.api.crate.GenericReward;
import com.norsavo.phoenixcrates.api.crate.exceptions.CrateOpeningException;
import com.norsavo.phoenixcrates.facades.KeyFacade;
import com.norsavo.phoenixcrates.internal.Placeholders;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.internal.menus.GenericConfigurableLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration.ItemConfiguration;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration.NonSlotItemConfiguration;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.PaginatedContainerConfiguration;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.PlaceholderUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.api.session.OpeningContext;
import com.norsavo.phoenixcrates.managers.crates.type.reward.CrateReward;

import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;

/**
 * Menu bound to one crate; the configuration object supplies layout and text, and the crate
 * supplies rewards, keys and permission rules.
 */
public class CrateSelectRewardMenu extends GenericConfigurableLayout<CrateSelectRewardMenu.CrateSelectRewardMenuConfiguration> {
    @Getter
    private final Crate crate;

    public CrateSelectRewardMenu(CrateSelectRewardMenuConfiguration configuration, @NonNull Crate crate) {
        super(configuration);
        this.crate = crate;
    }

    @Override
    public void onPrepare(ContainerView containerView) {
        // Counted once per preparation so each rendered item reads a stored value instead of
        // recounting; the render side falls back to 0 if it is absent.
        containerView.setMetadata("available-keys", KeyFacade.countTotalAvailableKeys(crate.getType(), containerView.getViewer()), true);
        // True when the crate type needs no permission; otherwise true only if the viewer holds
        // the type's permission node.
        containerView.setMetadata("has-permission", !crate.getType().isPermissionRequired() || (containerView.getViewer().hasPermission(crate.getType().getPermission())), true);

        // Created only when the view has no list stored under this key, so later prepares of the
        // same view reuse the stored component.
        SimplePaginatedList<CrateReward> rewards = containerView.computeMetadataIfAbsent("selective-rewards.list", () -> createPaginationComponent());
        addComponent(containerView, rewards);
    }

    private SimplePaginatedList<CrateReward> createPaginationComponent() {
        // The item source is all registered rewards, not only the available ones; whether each is
        // locked is decided per item in the render callback.
        return (SimplePaginatedList<CrateReward>) createSimplePagination(getConfiguration(), CrateReward.class, view -> crate.getType().getRegisteredRewards())
                .setOnItemRender((context, index, item, reward) -> {
                    boolean hasPermission = context.getContainerView().getMetadata("has-permission", true);
                    int availableKeys = context.getContainerView().getMetadata("available-keys", 0);
                    // Recomputed for each rendered reward, and compared by identifier rather than
                    // by object.
                    List<String> availableRewards = crate.getAvailableRewards(context.getViewer()).stream().map(GenericReward::getIdentifier).collect(Collectors.toList());
                    CrateSelectRewardMenuConfiguration containerConfiguration = getConfiguration();

                    if (availableRewards.contains(reward.getIdentifier())) {
                        // When the type needs no keys the requirement is 0, so notEnoughKeys stays
                        // false for any non-negative count. Example: 2 keys against a requirement
                        // of 3 gives notEnoughKeys true.
                        int requiredKeys = crate.getType().isKeyRequired() ? reward.getRequiredKeys() : 0;
                        boolean notEnoughKeys = availableKeys < requiredKeys;
                        RewardItemConfiguration rewardConfiguration = containerConfiguration.getUnlockedRewardItem();

                        // Falls back to the invalid-reward item when the reward has no display
                        // item, so the builder always has an item.
                        ItemBuilder builder = ItemBuilder.of(reward.getDisplayItem().orElse(CrateReward.INVALID_REWARD));
                        // Fills the unlocked template: %reward_lore% becomes the reward item's own
                        // lore and %required_keys% becomes the computed requirement.
                        List<String> lore = r(rewardConfiguration.getLore(), "%reward_lore%", builder.getLore(), "%required_keys%", requiredKeys);

                        if (!hasPermission)
                            lore.add(t("crate.no-permission", "%permission%", crate.getType().getPermission())[0]);

                        if (notEnoughKeys)
                            lore.add(t("crate.redeem-no-keys", "%required_keys%", reward.getRequiredKeys())[0]);

                        item.withItem(builder)
                                .withDisplayName(r(rewardConfiguration.getDisplayName(), "%reward_name%", builder.getDisplayName()))
                                .withLore(lore);

                        // The click handler is attached only when both checks pass, so blocked
                        // rewards still render but do nothing on click.
                        if (!notEnoughKeys && hasPermission) {
                            // Confirming opens the crate in selective mode for this reward;
                            // cancelling reopens this menu for the viewer; the reward item is
                            // passed to the dialog.
                            item.whenClick(clickEvent -> new ConfirmationMenu(getPlugin(), "Are you sure?", () -> {
                                try {
                                    crate.openCrate(OpeningContext.selective(context.getViewer(), reward));
                                } catch (CrateOpeningException e) {
                                    // On failure the exception message goes to the viewer, and
                                    // this menu is not reopened.
                                    Translations.send(context.getViewer(), e.getMessage());
                                }
                            }, () -> open(context.getViewer()), reward.getDisplayItem().orElse(CrateReward.INVALID_REWARD)).open(context.getViewer()));
                        }
                    } else {
                        // Locked rewards use the configured material instead of the reward's item;
                        // the reward item only supplies the name and lore text.
                        NonSlotItemConfiguration rewardConfiguration = containerConfiguration.getLockedRewardItem();
                        ItemBuilder rewardDisplay = ItemBuilder.of(reward.getDisplayItem().orElse(CrateReward.INVALID_REWARD));
                        ItemBuilder builder = ItemBuilder.of(rewardConfiguration.getMaterial().parseItem());

                        item.withItem(builder)
                                .withDisplayName(Translations.r(rewardConfiguration.getDisplayName(), "%reward_name%", rewardDisplay.getDisplayName()))
                                .withLore(Translations.r(rewardConfiguration.getLore(), "%reward_lore%", rewardDisplay.getLore(), "%required_keys%", reward.getRequiredKeys()))
                                .whenClick(clickEvent -> { /* Clicking on a reward you did not unlock yet does nothing */});
                    }
                });
    }

    @Override
    public void onOpen(OpenViewContext context) {
        // The parent's handling runs first, then the title and container size are set for this
        // viewer.
        super.onOpen(context);

        // %crate% is replaced with the type's name formatted for the viewer, then any remaining
        // placeholders are resolved against the viewer.
        context.setContainerTitle(Placeholders.setPlaceholders(PlaceholderUtil.replacePlaceholdersAndColors(getPlugin(), getConfiguration().getSettings().getTitle(),
                "%crate%", crate.getType().getFormattedDisplayName(context.getViewer())), context.getViewer()));
        // The row count sets the container type; the default is 6 rows.
        context.setContainerType(ContainerType.fromRows(getConfiguration().getSettings().getRows()));
    }

    /**
     * Defaults for this menu, with the two reward templates read from the reward.unlocked and
     * reward.locked paths.
     */
    @Getter
    public static class CrateSelectRewardMenuConfiguration extends PaginatedContainerConfiguration {
        @ConfigField(path = "reward.unlocked")
        protected final RewardItemConfiguration unlockedRewardItem;

        @ConfigField(path = "reward.locked")
        protected final NonSlotItemConfiguration lockedRewardItem;

        public CrateSelectRewardMenuConfiguration() {
            this.settings.setType("SELECT_REWARD");
            this.settings.setTitle("%crate% &r&7Rewards");
            this.settings.setRows(6);
            this.settings.setRefreshEnabled(false);
            this.settings.setRefreshRate(20);

            // Inherited items are cleared so only the entries below make up the default layout.
            this.items.clear();
            // Slots 45 to 53 are the bottom row of a 54-slot (6-row) inventory; the close button
            // at 49 lies inside this range.
            this.items.put("down-filler", new ContainerItemsConfiguration.ItemConfiguration(
                    new SlotCompound(45, 53), new ComplexMaterial(XMaterial.BLACK_STAINED_GLASS_PANE), 1, 0, false,
                    "&e", Lists.newArrayList(), Lists.newArrayList()));
            this.items.put("close-menu", new ContainerItemsConfiguration.ItemConfiguration(
                    new SlotCompound(49, 49), new ComplexMaterial(XMaterial.ARROW), 1, 0, false,
                    "&aClose Menu", Lists.newArrayList("&7Click here to close this menu.", "", "&6Left-Click: &eClose menu."), Lists.newArrayList("[CLOSE_INVENTORY]")));

            this.pagination.setAlignItems(PaginationSettings.ItemsAlign.LEFT);
            this.pagination.setSlots(SlotCompound.fromGrid(10, 3, 7));
            // An air fill item leaves unused pagination slots empty.
            this.pagination.setFillItem(new NonSlotItemConfiguration(new ComplexMaterial(XMaterial.AIR), 0, false, "", Lists.newArrayList(), Lists.newArrayList()));
            // Slot 18 and slot 26 are the left and right ends of the third row in a 9-wide
            // inventory; %page% appears in both button names.
            this.pagination.setPreviousItem(new ItemConfiguration(new SlotCompound(18), new ComplexMaterial(XMaterial.ARROW), 1, 0, false, "&6Previous page - Page %page%", Lists.newArrayList("&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<"), Lists.newArrayList()));
            this.pagination.setNextItem(new ItemConfiguration(new SlotCompound(26), new ComplexMaterial(XMaterial.ARROW), 1, 0, false, "&6Next page - Page %page%", Lists.newArrayList("&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>"), Lists.newArrayList()));

            // The render callback fills %reward_name%, %reward_lore% and %required_keys% in this
            // template.
            this.unlockedRewardItem = new RewardItemConfiguration("&7%reward_name%", Lists.newArrayList(
                    "%reward_lore%", "", "&fRequired Keys: &7%required_keys%", "", "&7(This lore is configured at the menus folder)", "", "&6Left-Click: &eClick here to redeem."
            ));

            // The locked item uses a red pane with its own text, and its %reward_lore% placeholder
            // is filled in the same way as for unlocked rewards.
            this.lockedRewardItem = new NonSlotItemConfiguration(new ComplexMaterial(XMaterial.RED_STAINED_GLASS_PANE), 0, false, "&7%reward_name% &c(Locked)",
                    Lists.newArrayList("&8(This reward is locked)", "", "&fRequired Keys: &7%required_keys%", "", "&7(This lore is configured at the menus folder)", "", "&6Left-Click: &eClick here to redeem.", "&cThis reward can't be redeemed anymore."),
                    Lists.newArrayList());
        }

        @Override
        public CrateSelectRewardMenuConfiguration clone() {
            // Returns a fresh default configuration rather than a copy of the current field
            // values.
            return new CrateSelectRewardMenuConfiguration();
        }
    }

    @NoArgsConstructor
    @AllArgsConstructor
    @Getter
    public static class RewardItemConfiguration {
        @ConfigField protected String displayName;
        @ConfigField protected List<String> lore;
    }
}
