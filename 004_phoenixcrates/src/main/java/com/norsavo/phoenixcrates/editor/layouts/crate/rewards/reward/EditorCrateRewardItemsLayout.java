/*
 * Lets a player edit the win items of one crate reward from an inventory screen. A paginated list
 * shows each item: left-clicking one takes it out of the reward and gives it back, and
 * right-clicking gives a copy. To add an item, the player clicks a stack in their own inventory.
 * That marks the list as selected and turns its slots into green drop panes, and clicking a pane
 * with the stack on the cursor moves the stack into the reward. The list component is kept in the
 * view's metadata, so both click handlers share its selected flag, and save persists changes on
 * close and after each removal.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.rewards.reward;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.internal.Item;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.ItemStackUtil;
import com.norsavo.phoenixcrates.internal.LoreBuilder;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.CloseViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class EditorCrateRewardItemsLayout extends EditorFacade.EditorLayout {

  private final CrateType crateType;
  private final CustomReward reward;

  public EditorCrateRewardItemsLayout(CrateType crateType, CustomReward reward, EditorFacade.EditorLayout parent) {
    super(Translatable.key("editor.titles.crate.reward-items"), parent);
    this.crateType = crateType;
    this.reward = reward;
  }

  @Override
  public void onPrepare(ContainerView view) {
    // Clicks in the player's own inventory are not cancelled, so the player can pick a stack up
    // onto the cursor before dropping it on the list.
    view.setCancelOnOtherInventoryClick(false);
    // Stored under the "items-list" key so that onClick gets this same instance, with its selected
    // flag, instead of a new one.
    ItemsListComponent itemsList = view.computeMetadataIfAbsent("items-list", ItemsListComponent::new);
    addComponent(view, itemsList);
  }

  @Override
  public void onClick(ClickViewContext context) {
    // Only clicks in the bottom inventory change the selection: a slot holding an item arms the
    // drop target, and an empty slot disarms it.
    if (context.getClickedInventory().equals(context.getViewer().getOpenInventory().getBottomInventory())) {
      ItemsListComponent itemsList = context.getContainerView().computeMetadataIfAbsent("items-list", ItemsListComponent::new);
      itemsList.selected = context.getCurrentItem() != null;
      // The redraw is scheduled one tick later instead of inline, so it runs after Bukkit has
      // finished handling this click.
      Crates.getScheduler().runSync(() -> context.getContainerView().updateView(), 1L);
    }
    super.onClick(context);
  }

  @Override
  public void onClose(CloseViewContext context) {
    save(context.getHolder());
  }

  /**
   * Adds the reward to the crate if it isn't there yet, then saves the crate type, or registers it
   * when the crate itself is new. Any exception is shown to the player and the inventory is
   * closed.
   */
  private void save(ContainerView view) {
    Player player = view.getViewer();
    try {
      if (!reward.isRegistered()) {
        crateType.addReward(reward);
      }
      CratesManager manager = Crates.getCratesManager();
      if (crateType.isRegistered()) {
        manager.saveCrateType(crateType);
      } else {
        manager.registerCrateType(crateType, true);
      }
    } catch (Exception e) {
      Translations.error(player, e);
      player.closeInventory();
    }
  }

  public CrateType getCrateType() {
    return crateType;
  }

  public CustomReward getReward() {
    return reward;
  }

  /**
   * Paginated list of the reward's win items; selected is true while the player has armed an add
   * from their own inventory.
   */
  private class ItemsListComponent extends SimplePaginatedList<Item> {

    private boolean selected;

    public ItemsListComponent() {
      super(SlotCompound.fromGrid(10, 3, 7),
          new PagingData(PaginationSettings.ItemsAlign.LEFT, SlotCompound.from(1, 3), SlotCompound.from(9, 3)),
          reward.getWinItems()
      );

      setOnItemRender((context, index, item, customItem) -> {
        ItemStack itemStack = customItem.build();
        item.withItem(itemStack)
            .withLore(LoreBuilder.builder(EditorCrateRewardItemsLayout.this)
                .description(ItemStackUtil.extractLore(itemStack))
                .actions(
                    ClickAction.REMOVE(ClickAction.ClickType.LEFT, Translatable.key("labels.item")),
                    ClickAction.RECEIVE(ClickAction.ClickType.RIGHT, Translatable.key("labels.item"))
                ).build());
      });

      setOnItemClick((context, index, customItem) -> {
        if (context.isRightClick()) {
          context.getViewer().getInventory().addItem(customItem.build().clone());
        } else if (context.isLeftClick()) {
          // Left click removes the item and saves, then gives the player a clone, so the item
          // moves back to them instead of being lost.
          reward.getWinItems().remove(customItem);
          EditorCrateRewardItemsLayout.this.save(context.getContainerView());
          context.getViewer().getInventory().addItem(customItem.build().clone());
          context.getContainerView().updateView();
        }
      });
      // The add slot's name is the first line of the translated title.
      setAddItemSlot(VirtualItem.from(XMaterial.LIME_STAINED_GLASS_PANE)
          .withDisplayName(EditorCrateRewardItemsLayout.this.t("editor.crate.reward.win-items.add-item.title")[0])
          .withLore(EditorCrateRewardItemsLayout.this.t("editor.crate.reward.win-items.add-item.description")));
    }

    @Override
    public void onRender(RenderViewContext context) {
      // While selected, every list slot is drawn as a blank-named green pane, so the items are
      // hidden and any slot accepts the drop.
      if (selected) {
        getSlot().forEach(slot -> VirtualItem.from(XMaterial.GREEN_STAINED_GLASS_PANE)
            .withSlot(slot)
            .withDisplayName("§a")
            .render(context));
      } else {
        super.onRender(context);
      }
    }

    @Override
    public void onClick(ClickViewContext context) {
      // Cancelled first so no stack lands in the editor's inventory; super.onClick still runs the
      // per-item remove and receive handlers.
      context.setCancelled(true);
      super.onClick(context);
      // An empty cursor means there is nothing to add, so the selection is simply cleared.
      if (context.getCursor() == null || context.getCursor().getType() == Material.AIR) {
        this.selected = false;
        return;
      }
      if (this.selected) {
        // The cursor is cloned separately for the win item and for the display item, so neither
        // entry is the stack that is cleared just below.
        reward.getWinItems().add(BaseItem.from(context.getCursor().clone()));
        if (!getReward().isDisplayValid()) {
          Translations.send(context.getViewer(), "§7Added item as display item as well.");
          reward.setDisplayItem(BaseItem.from(context.getCursor().clone()));
        }
        // Clearing the cursor uses up the stack, since its copy now lives in the reward.
        context.setCursor(new ItemStack(Material.AIR));
        selected = false;
        context.getContainerView().updateView();
      }
    }

    public boolean isSelected() {
      return selected;
    }

    public void setSelected(boolean selected) {
      this.selected = selected;
    }
  }
}
