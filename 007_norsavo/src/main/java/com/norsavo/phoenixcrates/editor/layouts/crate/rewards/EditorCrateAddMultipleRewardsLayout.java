/*
 * Provides a chest-style screen where a player places items in the top five rows and turns each
 * one into a crate reward in a single step. The add button passes every non-empty item through
 * RewardFacade.buildDefault into the crate type, saves the crate type, clears those slots and goes
 * back to the parent layout. Clicks on the bottom row are blocked so the buttons stay in place,
 * while other slots act like normal storage. On close, any items still in the storage slots are
 * given back to the player's inventory.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.rewards;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.CloseViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.facades.RewardFacade;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class EditorCrateAddMultipleRewardsLayout extends EditorFacade.EditorLayout {
    private final CrateType crateType;
    protected final EditorFacade.EditorLayout parent;

    public EditorCrateAddMultipleRewardsLayout(CrateType crateType, EditorFacade.EditorLayout parent) {
        // The parent goes into this class's own field rather than to the superclass, which
        // receives null.
        super(Translatable.key("editor.titles.crate.multiple-rewards"), null);
        this.parent = parent;
        this.crateType = crateType;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Default click cancelling is turned off so the player can move items in and out freely;
        // onClick blocks only the button row.
        view.setCancelOnContainerClick(false);
        view.setCancelOnOtherInventoryClick(false);

        addComponent(view, createComponent(createData(4, 6, XMaterial.GRAY_DYE.parseItem(), Translatable.concatenate("§c", label("cancel")), Translatable.empty()),
                Lists.newArrayList(new ClickAction(ClickAction.ClickType.LEFT, label("cancel"))),
                context -> parent.open(context.getViewer()))
        );
        addComponent(view, createComponent(createData(6, 6, XMaterial.LIME_DYE.parseItem(), Translatable.concatenate("§a", Translatable.key("layout.actions.description.add", "%value%", label("items"))), Translatable.empty()),
                Lists.newArrayList(new ClickAction(ClickAction.ClickType.LEFT, Translatable.key("layout.actions.description.add", "%value%", label("items")))),
                context -> {

                    // Items are converted in slot order 0 to 44, and each one becomes its own
                    // reward.
                    Inventory inventory = context.getInventory();
                    for(ItemStack itemStack : getInventoryItems(inventory)) {
                        CustomReward reward = RewardFacade.buildDefault(itemStack);
                        crateType.addReward(reward);
                    }

                    try {
                        ((PhoenixCrates) plugin).getCratesManager().saveCrateType(crateType);
                        // The slots are cleared only after a successful save, so the onClose that
                        // runs when the parent opens finds no items to hand back. If the save
                        // throws, the items stay in the slots and are returned to the player when
                        // the inventory closes.
                        clearInventoryItems(inventory);
                        parent.open(context.getViewer());
                    } catch (Exception e) {
                        context.getViewer().sendMessage(t("error-processing", "%message%", e.getMessage()));
                        context.getViewer().closeInventory();
                        e.printStackTrace();
                    }
                }));
    }

    @Override
    public void onOpen(OpenViewContext context) {
        // Only the first line of the translated title is used as the container title.
        context.setContainerTitle(t(getTitle())[0]);
        context.setContainerType(ContainerType.CONTAINER_9X6);
    }

    @Override
    public void onRender(RenderViewContext context) {
        // For a 9x6 container getRows() is 6, so this fills x 1 to 9 of row 6, the same row as the
        // cancel (x 4) and add (x 6) buttons.
        for(int x = 1; x <= 9; x++) {
            context.setSlot(x, context.getContainerType().getRows(), ItemBuilder.of(XMaterial.BLACK_STAINED_GLASS_PANE).setDisplayName("§2"));
        }
        super.onRender(context);
    }

    @Override
    public void onClick(ClickViewContext context) {
        // Only the first five rows of the menu accept items; the bottom row holds the buttons
        if(context.getClickedInventory().equals(context.getViewer().getOpenInventory().getTopInventory())) {
            // Raw slots 0 to 44 are the five storage rows (5 × 9). Slot 45 and above is the button
            // row, and negative values are outside the top inventory, so both are cancelled.
            int slot = context.getRawSlot();
            context.setCancelled(slot < 0 || slot >= 45);
        }
        super.onClick(context);
    }

    @Override
    public void onClose(CloseViewContext context) {
        Player viewer = context.getViewer();
        // Reads the top inventory still open at close time, so whatever remains in the storage
        // slots goes back to the player.
        Inventory menuInventory = viewer.getOpenInventory().getTopInventory();
        viewer.getInventory().addItem(getInventoryItems(menuInventory).toArray(new ItemStack[0]));
    }

    /**
     * Scans only slots 0 to 44 and skips null and AIR stacks, so the button row is never counted
     * as input.
     */
    private List<ItemStack> getInventoryItems(Inventory inventory) {
        List<ItemStack> items = Lists.newArrayList();
        for(int i = 0; i < 45; i++) {
            ItemStack item = inventory.getItem(i);
            if (item == null || item.getType() == Material.AIR)
                continue;
            items.add(item);
        }
        return items;
    }

    /**
     * Writes AIR stacks into the storage slots and leaves the button row as it is.
     */
    private void clearInventoryItems(Inventory inventory) {
        for(int i = 0; i < 45; i++) {
            inventory.setItem(i, new ItemStack(Material.AIR));
        }
    }
}
