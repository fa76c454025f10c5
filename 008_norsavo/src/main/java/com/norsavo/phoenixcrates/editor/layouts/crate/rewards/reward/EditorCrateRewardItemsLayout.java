/*
 * Editor screen for a reward's win items: a paginated list of the items, plus a number control for
 * how many of them can be won. That number is capped at the list size, and -1 means unlimited.
 * Adding an item takes two clicks through the player's own inventory. Clicking a non-empty slot
 * there sets the list's selected flag, and the list then renders green panes. Clicking the list
 * with an item on the cursor appends that item. Left-clicking a listed item removes it and gives
 * back a clone, and right-clicking only gives a clone. save registers the reward and crate when
 * needed and also runs on close. The list is kept in view metadata under "items-list", so
 * onPrepare and onClick share one instance and its selected flag.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.rewards.reward;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.internal.Item;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.LoreBuilder;
import com.norsavo.phoenixcrates.internal.PremiumTeaser;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.CloseViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemStackUtil;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.sdk.compat.Materials;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@Getter
public class EditorCrateRewardItemsLayout extends EditorFacade.EditorLayout {
    private final CrateType crateType;
    private final CustomReward reward;

    public EditorCrateRewardItemsLayout(CrateType crateType, CustomReward reward, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crate.reward-items"), parent);
        this.crateType = crateType;
        this.reward = reward;
    }

    @Override
    public void onPrepare(final ContainerView view) {
        // The player's own inventory must stay clickable so they can pick an item onto the cursor
        // before dropping it into the list.
        view.setCancelOnOtherInventoryClick(false);

        // computeMetadataIfAbsent returns the stored instance when the view is prepared again, so
        // the selected flag survives and onClick reaches the same object.
        final ItemsListComponent itemsList = view.computeMetadataIfAbsent("items-list", ItemsListComponent::new);
        addComponent(view, itemsList);

        // Normalises the stored maximum against the current list. With 3 win items, a stored 5
        // becomes 3 and a stored -7 becomes -1. With an empty list the value is always -1.
        int itemsMax = reward.getWinItems().size();
        int itemAmountNormalized = itemsMax == 0 ? -1 : Math.min(Math.max(-1, reward.getMaxWinItemAmount()), itemsMax);
        reward.setMaxWinItemAmount(itemAmountNormalized);

        // On the LITE edition the control gets a teaser title and an upgrade warning, and it is
        // locked.
        final boolean lite = Crates.getPlugin().getEdition() == Edition.LITE;
        addComponent(view, PremiumTeaser.lock(new EditableNumber(SlotCompound.from(2, 6),
                        createData(Materials.orElse("ORANGE_SHULKER_BOX", Material.CHEST),
                                lite
                                        ? PremiumTeaser.title(Translatable.key("editor.crate.reward.max-win-item-amount.title"))
                                        : Translatable.key("editor.crate.reward.max-win-item-amount.title"),
                                Translatable.key("editor.crate.reward.max-win-item-amount.description")),
                        label("amount"), itemAmountNormalized)
                        .setFormatter(value -> Translatable.literal(value.intValue() < 0 ? "∞" : value.intValue()))
                        .setClickAction(ClickAction.REMOVE(ClickAction.ClickType.RIGHT, Translatable.literal("1")), (editable, context) -> {
                            // Right click lowers the value by one; unlimited (-1) stays unchanged.
                            // 3 becomes 2, and both 1 and 0 become -1, so clicking never leaves 0.
                            int current = editable.getValue().get().intValue();
                            if (current <= -1) return;
                            editable.safeSetValue(context.getContainerView(), current == 1 ? -1 : current - 1, true, false);
                        })
                        .setClickAction(ClickAction.ADD(ClickAction.ClickType.LEFT, Translatable.literal("1")), (editable, context) -> {
                            // Left click raises the value up to the list size, and unlimited jumps
                            // to 1. With 3 items: -1, 1, 2, 3, then it stops. With 0 items, -1 is
                            // set to 1 here, but onValueChange clamps it back to -1.
                            int current = editable.getValue().get().intValue();
                            int max = reward.getWinItems().size();
                            if (current >= max) return;
                            editable.safeSetValue(context.getContainerView(), current < 0 ? 1 : current + 1, true, false);
                        })
                        .setClickAction(ClickAction.SET(ClickAction.ClickType.SHIFT_LEFT, label("unlimited")), (editable, context) -> {
                            // Shift-left resets the value to unlimited; shift-right has no action.
                            editable.safeSetValue(context.getContainerView(), -1, true, false);
                        })
                        .removeClickAction(ClickAction.ClickType.SHIFT_RIGHT)
                        .setOnValueChange(value -> {
                            // The value is clamped again because the list may have changed since
                            // the control was built. Example: with 2 items, 5 is stored as 2.
                            int max = reward.getWinItems().size();
                            int clamped = max == 0 ? -1 : Math.min(Math.max(-1, value.intValue()), max);
                            reward.setMaxWinItemAmount(clamped);
                            save(view);
                        })
                        .addWarning(() -> lite, Translatable.key("plans.upgrade-at"))
                        .setLocked(value -> lite),
                "max-win-items"));
    }

    @Override
    public void onClick(final ClickViewContext context) {
        // Only clicks in the viewer's bottom inventory change the selection; all clicks still
        // reach super.onClick below.
        if (context.getClickedInventory().equals(context.getViewer().getOpenInventory().getBottomInventory())) {
            final ItemsListComponent itemsList = context.getContainerView().computeMetadataIfAbsent("items-list", ItemsListComponent::new);
            // Clicking a slot that holds an item arms the list, and clicking an empty slot disarms
            // it.
            itemsList.selected = context.getCurrentItem() != null;

            // The redraw is scheduled with a delay of 1 instead of running inside this click
            // handler.
            Crates.getScheduler().runSync(context.getViewer(), () -> context.getContainerView().updateView(), 1L);
        }

        super.onClick(context);
    }

    /**
     * Saves on close even when nothing changed, so list additions, which are not saved when made,
     * are kept.
     */
    @Override public void onClose(CloseViewContext context) {
        save(context.getHolder());
    }

    /**
     * The reward is added to the crate if it is not registered yet, and then the crate is saved,
     * or registered if new. Any exception is shown to the player and closes the inventory.
     */
    private void save(final ContainerView view) {
        Player player = view.getViewer();
        try {
            if (!reward.isRegistered()) crateType.addReward(reward);

            final CratesManager manager = Crates.getCratesManager();
            if (crateType.isRegistered()) manager.saveCrateType(crateType);
            else manager.registerCrateType(crateType, true);
        } catch (Exception e) {
            Translations.error(player, e);
            player.closeInventory();
        }
    }

    @Getter
    @Setter
    private class ItemsListComponent extends SimplePaginatedList<Item> {
        /**
         * True after the player clicks an item in their own inventory; it switches rendering to
         * drop targets and lets a cursor click add an item.
         */
        private boolean selected;

        public ItemsListComponent() {
            // Pages over reward.getWinItems() with paging controls at (1, 3) and (9, 3), aligned
            // left.
            super(
                    SlotCompound.fromGrid(10, 3, 7),
                    new PagingData(
                            PaginationSettings.ItemsAlign.LEFT,
                            SlotCompound.from(1, 3), SlotCompound.from(9, 3)
                    ),
                    reward.getWinItems()
            );

            // Each entry shows its built stack, with the item's own lore as the description and
            // the remove and receive click hints.
            setOnItemRender((context, index, item, customItem) -> {
                var itemStack = customItem.build();
                item.withItem(itemStack)
                        .withLore(LoreBuilder.builder(EditorCrateRewardItemsLayout.this)
                                .description(ItemStackUtil.extractRawLore(itemStack))
                                .actions(
                                        ClickAction.REMOVE(ClickAction.ClickType.LEFT, Translatable.key("labels.item")),
                                        ClickAction.RECEIVE(ClickAction.ClickType.RIGHT, Translatable.key("labels.item"))
                                )
                                .build());
            });

            // Right click hands out a clone and leaves the list unchanged. Left click removes the
            // item, saves, then gives the player a clone and redraws.
            setOnItemClick((context, index, customItem) -> {
                if (context.isRightClick()) {
                    // Get
                    context.getViewer().getInventory().addItem(customItem.build().clone());
                } else if (context.isLeftClick()) {
                    // Delete
                    reward.getWinItems().remove(customItem);
                    save(context.getContainerView());
                    context.getViewer().getInventory().addItem(customItem.build().clone());

                    context.getContainerView().updateView();
                }
            });

            // Slot shown for adding a new win item.
            setAddItemSlot(VirtualItem.from(Material.LIME_STAINED_GLASS_PANE)
                    .withDisplayName(t("editor.crate.reward.win-items.add-item.title")[0])
                    .withLore(t("editor.crate.reward.win-items.add-item.description")));
        }

        @Override
        public void onRender(RenderViewContext context) {
            // While armed, every slot of the list shows a green pane instead of the items.
            if (this.selected) getSlot().forEach(slot -> VirtualItem.from(Material.GREEN_STAINED_GLASS_PANE).withSlot(slot).withDisplayName("§a").render(context));
            else super.onRender(context);
        }

        @Override
        public void onClick(ClickViewContext context) {
            // The click is cancelled so items cannot be pulled out of the list; super still runs
            // the item-click and paging handlers.
            context.setCancelled(true);
            super.onClick(context);

            // With an empty cursor there is nothing to add, so the selection is cleared.
            if (context.getCursor() == null || context.getCursor().getType() == Material.AIR) {
                this.selected = false;
                return;
            }

            if (selected) {
                // Appends a clone of the cursor item. If the reward's display is not valid, the
                // same item also becomes the display item.
                reward.getWinItems().add(BaseItem.from(context.getCursor().clone()));
                if (!getReward().isDisplayValid()) {
                    Translations.send(context.getViewer(), "§7Added item as display item as well.");
                    reward.setDisplayItem(BaseItem.from(context.getCursor().clone()));
                }
                // The cursor is emptied, so the item moves into the reward instead of staying with
                // the player; the flag is then cleared and the view redrawn.
                context.setCursor(new ItemStack(Material.AIR));

                selected = false;
                context.getContainerView().updateView();
            }
        }
    }
}
