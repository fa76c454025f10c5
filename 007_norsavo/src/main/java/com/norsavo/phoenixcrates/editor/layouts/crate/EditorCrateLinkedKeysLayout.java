/*
 * Builds the editor screen for one crate type's linked keys: a paginated list of the crate's
 * linked key identifiers, an add slot for linking more keys, a priority-reordering toggle and a
 * key-required toggle. The list reads the crate's linked key ids again on each render, and every
 * edit changes the crate object in place and then saves it. Reordering mode is a flag on the list
 * component that the toggle, the item renderer, the click handler and the action lore all read; in
 * that mode one click selects an entry and a second click swaps it with another. On the lite
 * edition the toggle is locked, and the add slot is locked once one key is linked.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.facades.KeyFacade;
import com.norsavo.phoenixcrates.internal.LoreBuilder;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.EditableObject;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.limbo.menus.SelectOptionMenu;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.keys.Key;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import lombok.Getter;

import org.bukkit.entity.Player;

public class EditorCrateLinkedKeysLayout extends EditorFacade.EditorLayout {
    /**
     * The crate being edited; the inner list component reads and changes it directly, so every
     * change shows on the next render.
     */
    private CrateType crateType;

    public EditorCrateLinkedKeysLayout(CrateType crateType, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crate.link-keys"), parent);
        this.crateType = crateType;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Fetching the component from view metadata means a later onPrepare on the same view
        // reuses the same instance, so its reordering flag and current selection are kept instead
        // of being reset.
        LinkedKeysListComponent rewardsList = view.computeMetadataIfAbsent("linked-keys-list-component", LinkedKeysListComponent::new);
        addComponent(view, rewardsList);

        boolean lite = Crates.getPlugin().getEdition() == Edition.LITE;

        // The initial value comes from the list's own flag, so the toggle shows the mode that is
        // already active when the view is prepared again.
        EditableObject<Boolean> autoToggle = new EditableBoolean(SlotCompound.from(2, 6), createData(
                XMaterial.REPEATER, Translatable.literal(lite ? "§aPriority Reordering §8(Premium)" : "§aPriority Reordering"),
                Translatable.literal(Lists.newArrayList(
                        "&7Click here to sort the keys",
                        "&7in your preferred order.",
                        "&7This will affect the priority",
                        "&7in which they are used."
                ))
        ), label("enabled"), rewardsList.isReordering()) {}
                .setOnValueChange(value -> {
                    // Turning reordering off also drops any half-made selection (see
                    // setReordering), and the refresh redraws the list items with the actions for
                    // the new mode.
                    rewardsList.setReordering(value);
                    view.updateView();
                })
                .addError(lite, Translatable.key("plans.unlock-premium"))
                .addError(lite, Translatable.key("plans.upgrade-at"))
                .setLocked(ctx -> lite)
                .setFixedPosition(true);
        addComponent(view, autoToggle);

        EditableObject<Boolean> keyRequired = new EditableBoolean(SlotCompound.from(3, 6), createData(
                XMaterial.LIME_DYE, Translatable.literal("§aKey Required"),
                Translatable.literal(Lists.newArrayList(
                        "&7By clicking here you will be able",
                        "&7to change if this crate requires",
                        "&7a key to be opened."
                ))
        ), label("required"), crateType.isKeyRequired())
                .setOnValueChange(value -> {
                    // Written straight to the crate and saved at once; unlike the reordering flag,
                    // this value is persisted.
                    crateType.setKeyRequired(value);
                    EditorFacade.saveCrate(view, crateType);
                })
                .setFixedPosition(true);
        addComponent(view, keyRequired);
    }

    @Getter
    public class LinkedKeysListComponent extends SimplePaginatedList<String> {
        /**
         * Shared between the toggle, the render and click callbacks, and actions(), so all of them
         * switch mode together.
         */
        private boolean reordering;
        /**
         * Null means nothing is selected; otherwise it holds the index that the click callback
         * received on the first click of a swap.
         */
        private Integer currentSelectionIndex;
        public void setReordering(boolean reordering) {
            this.reordering = reordering;
            // Clearing the selection on disable stops a stale first pick from pairing with a click
            // made after reordering is turned on again.
            if(!reordering) {
                currentSelectionIndex = null;
            }
        }
        public LinkedKeysListComponent() {
            // The supplier copies the linked id collection into a new list on every render, so the
            // displayed order is the collection's iteration order, which is the priority order
            // that reordering changes.
            super(SlotCompound.fromGrid(10, 3, 7), new PagingData(PaginationSettings.ItemsAlign.LEFT, SlotCompound.from(1, 3), SlotCompound.from(9,3)), (view -> new ArrayList<>(crateType.getLinkedKeysIds())));

            setOnItemRender((renderContext, integer, virtualItem, crateKeyId) -> {
                // The lookup can return null when a linked id no longer matches a loaded key; such
                // entries still render, as a barrier with the name "Invalid" and the raw id.
                Key key = Crates.getKeysManager().getKeyByIdentifier(crateKeyId);
                // The selected entry is drawn as a yellow pane in place of its key, so the player
                // can see which slot the next click will swap with.
                if(currentSelectionIndex != null && integer == currentSelectionIndex) {
                    virtualItem
                            .withItem(XMaterial.YELLOW_STAINED_GLASS_PANE)
                            .withDisplayName("&eSelected");
                    return;
                }
                virtualItem
                        .withItem(key == null ? XMaterial.BARRIER.parseItem() : key.getPlainItem().build())
                        .withDisplayName(t("editor.keys.key.title", "%name%", key == null ? "Invalid" : key.getFormattedDisplayName(renderContext.getViewer()), "%identifier%", key == null ? crateKeyId : key.getIdentifier())[0])
                        .withLore(LoreBuilder.builder(EditorCrateLinkedKeysLayout.this)
                                .description(Translatable.key("editor.keys.key.description"))
                                .attribute(label("enabled"), key != null && key.isEnabled())
                                .error(() -> key == null, Translatable.literal("Linked Key doesn't exist."))
                                .error(() -> key != null && !key.isEnabled(), Translatable.literal("Linked Key not enabled."))
                                .actions(actions())
                                .build()
                        );
            });
            setOnItemClick((clickContext, integer, crateKeyId) -> {
                if(reordering) {
                    if(currentSelectionIndex == null) {
                        currentSelectionIndex = integer;
                        clickContext.getContainerView().updateView();
                    } else {
                        // The selection is cleared before any branch, so every path through the
                        // second click leaves the list ready for a new first pick.
                        int selectedIndex = currentSelectionIndex;
                        currentSelectionIndex = null;
                        if(selectedIndex == integer) {
                            // Same slot clicked again, priority stays unchanged
                            clickContext.getContainerView().updateView();
                            return;
                        }

                        // Swap the two keys to change their priority
                        List<String> keys = new ArrayList<>(crateType.getLinkedKeysIds());
                        Collections.swap(keys, selectedIndex, integer);
                        crateType.setLinkedKeysIds(new LinkedHashSet<>(keys));
                        EditorFacade.saveCrate(clickContext.getContainerView(), crateType);
                        clickContext.getContainerView().updateView();
                    }
                } else {
                    // Outside reordering, only left clicks do anything: shift-left gives the
                    // viewer a copy of the key if it exists, and a plain left click unlinks the id
                    // even when the key is missing, which is how dangling ids can be removed.
                    Key key = Crates.getKeysManager().getKeyByIdentifier(crateKeyId);
                    Player viewer = clickContext.getViewer();
                    if(clickContext.isLeftClick()) {
                        if(clickContext.isShiftClick()) {
                            if(key != null) {
                                KeyFacade.giveKey(key, viewer, false);
                            }
                        } else {
                            crateType.getLinkedKeysIds().remove(crateKeyId);
                            EditorFacade.saveCrate(clickContext.getContainerView(), crateType);
                            // After unlinking, the whole layout is refreshed for the viewer
                            // through the scheduler with a delay of 1, not immediately.
                            Crates.getScheduler().runSync(viewer, () -> EditorCrateLinkedKeysLayout.this.updateView(viewer), 1L);
                        }
                    }
                }
            });
        }

        /**
         * Keeps the lore in line with the click handler: during reordering a left click selects or
         * swaps, and otherwise a left click unlinks and shift-left gives the key.
         */
        private List<ClickAction> actions() {
            if (reordering) return Lists.newArrayList(
                    ClickAction.CUSTOM("reorder", ClickAction.ClickType.LEFT, label("key"))
            );
            return Lists.newArrayList(
                    ClickAction.CUSTOM("unlink", ClickAction.ClickType.LEFT, label("key")),
                    new ClickAction(ClickAction.ClickType.SHIFT_LEFT, label("receive-key"))
            );
        }
        @Override
        public VirtualItem onPrepareAddItem(RenderViewContext ctx) {
            // While reordering, the add slot is plain air with no click handler, so the linked set
            // cannot grow in the middle of a swap.
            if (reordering) {
                return VirtualItem.from(XMaterial.AIR);
            }
            boolean lite = Crates.getPlugin().getEdition() == Edition.LITE;
            // The candidates are keys not yet linked to this crate; on lite the list is narrowed
            // further to keys that canLinkKey accepts.
            List<Key> allUnlinkedKeys = KeyFacade.getNonLinkedKeys(crateType);
            if(lite) allUnlinkedKeys.removeIf(key -> !KeyFacade.canLinkKey(crateType, key));
            // On lite, linking is locked as soon as one key is linked; for example, with one
            // linked id, size() >= 1 is true and the premium errors are shown.
            boolean locked = lite && crateType.getLinkedKeysIds().size() >= 1;

            List<String> lore = LoreBuilder.builder(EditorCrateLinkedKeysLayout.this)
                    .description("&7By clicking here you will be", "&7able to link a key to this crate.")
                    .actions(ClickAction.CUSTOM("link", ClickAction.ClickType.LEFT, label("key")))
                    .error(() -> locked, Translatable.key("plans.unlock-premium"))
                    .error(() -> locked, Translatable.key("plans.upgrade-at"))
                    .error(() -> !locked && allUnlinkedKeys.isEmpty(), Translatable.literal("&cThere are no available keys to link."))
                    .build();

            return VirtualItem.from(XMaterial.LIME_STAINED_GLASS_PANE).withDisplayName(locked ? "§aLink Key §8(Premium)" : "§aLink Key").withLore(lore).whenClick(clickEvent -> {
                // The click guard matches the lore errors, so a locked or empty add slot does
                // nothing when clicked.
                if(allUnlinkedKeys.isEmpty() || locked) return;
                Player player = clickEvent.getViewer();
                try {
                    List<SelectOptionMenu.OptionItem<Key>> items = Lists.newArrayList();
                    for (Key key : allUnlinkedKeys) {
                        List<String> itemLore = LoreBuilder.builder(EditorCrateLinkedKeysLayout.this)
                                .description("§7By clicking here, you will link", "§7this key to the crate.")
                                .actions(ClickAction.CUSTOM("link", ClickAction.ClickType.LEFT, label("key")))
                                .build();
                        // Each option carries the Key itself, so the selection callback gets the
                        // object back without looking it up again.
                        items.add(new SelectOptionMenu.OptionItem<>(key, key.createItemStack(), key.getFormattedDisplayName(player) + " §7(Id: " + key.getIdentifier() + "§7)", itemLore));
                    }

                    SelectOptionMenu<Key> selection = new SelectOptionMenu<>(PhoenixCrates.getLegacyInstance(), "Link Keys", items, selectedKey -> {
                        try {
                            // The candidate list was built when the add slot was rendered, so the
                            // choice is checked again here; if it is refused, the layout is
                            // reopened and nothing is linked.
                            if(!KeyFacade.canLinkKey(crateType, selectedKey)) {
                                EditorCrateLinkedKeysLayout.this.open(player);
                                return;
                            }
                            crateType.getLinkedKeysIds().add(selectedKey.getIdentifier());
                            // This path saves through the crates manager and then reopens the
                            // layout, which rebuilds the list with the new id.
                            Crates.getCratesManager().saveCrateType(crateType);
                            EditorCrateLinkedKeysLayout.this.open(player);
                        } catch (Exception e) {
                            Translations.error(player, e);
                        }
                    });
                    // Going back from the picker reopens this layout without making any change.
                    selection.setBackConsumer(c -> EditorCrateLinkedKeysLayout.this.open(player));
                    selection.open(player);
                } catch (Exception e) {
                    Translations.error(player, e);
                    player.closeInventory();
                }
            });
        }
    }
}
