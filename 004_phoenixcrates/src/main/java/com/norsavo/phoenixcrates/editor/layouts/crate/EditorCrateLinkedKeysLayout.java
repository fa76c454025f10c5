/*
 * Shows one crate type's linked key identifiers in a paginated list and edits them. A left click
 * unlinks a key, a shift-left click gives it to the viewer, and a lime pane opens a menu of keys
 * that are not yet linked. The list component is stored in the view's metadata, so its reordering
 * flag and pending selection survive each `onPrepare`. In reordering mode two clicks swap two
 * entries. A locked toggle switches that mode, and a second toggle sets whether the crate needs a
 * key. Every change writes to the shared `crateType` and then saves it.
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
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickActionsFacade;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.menus.SelectOptionMenu;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.keys.Key;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.bukkit.entity.Player;

public class EditorCrateLinkedKeysLayout extends EditorFacade.EditorLayout {

    /**
     * The single crate type edited by this layout. The list, the link menu and both toggles change
     * it in place, including through the collection returned by `getLinkedKeysIds()`.
     */
    private CrateType crateType;

    /**
     * A non-static inner class, so its lambdas can read the enclosing layout's `crateType`, `t`
     * and `label`.
     */
    public class LinkedKeysListComponent extends SimplePaginatedList<String> {

        /**
         * While true, clicks select and swap entries instead of unlinking them or giving keys, and
         * the link button is hidden.
         */
        private boolean reordering;
        /**
         * The list index of the first click of a swap. Null means nothing is selected yet.
         */
        private Integer currentSelectionIndex;

        /**
         * Turning reordering off drops any half-finished selection, so a later reordering session
         * starts with no entry picked.
         */
        public void setReordering(boolean reordering) {
            this.reordering = reordering;
            if (!reordering) {
                this.currentSelectionIndex = null;
            }
        }

        /**
         * The paging controls sit at column 1 and column 9 of row 3. The supplier copies the
         * linked identifiers into a new list each time it runs, so each render shows the crate's
         * current set in its iteration order.
         */
        public LinkedKeysListComponent() {
            super(
                    SlotCompound.fromGrid(10, 3, 7),
                    new PagingData(
                            PaginationSettings.ItemsAlign.LEFT,
                            SlotCompound.from(1, 3),
                            SlotCompound.from(9, 3)
                    ),
                    view -> new ArrayList<>(EditorCrateLinkedKeysLayout.this.crateType.getLinkedKeysIds())
            );

            // Looks up each identifier in the keys manager. When no key matches, it shows a
            // barrier item named "Invalid" with the raw identifier, shows enabled as false and
            // adds a "doesn't exist" error.
            this.setOnItemRender((context, index, item, crateKeyId) -> {
                Key key = Crates.getKeysManager().getKeyByIdentifier(crateKeyId);
                // The null check must come first, because comparing the `Integer` with `int`
                // unboxes it and would throw on null. The selected entry is drawn as a yellow pane
                // instead of its key.
                if (this.currentSelectionIndex != null && index == this.currentSelectionIndex) {
                    item.withItem(XMaterial.YELLOW_STAINED_GLASS_PANE)
                            .withDisplayName("&eSelected");
                } else {
                    item.withItem(key == null ? XMaterial.BARRIER.parseItem() : key.getPlainItem().build())
                            .withDisplayName(EditorCrateLinkedKeysLayout.this.t("editor.keys.key.title",
                                    "%name%", key == null ? "Invalid" : key.getFormattedDisplayName(context.getViewer()),
                                    "%identifier%", key == null ? crateKeyId : key.getIdentifier())[0])
                            .withLore(LoreBuilder.builder(EditorCrateLinkedKeysLayout.this)
                                    .description(Translatable.key("editor.keys.key.description"))
                                    .attribute(EditorCrateLinkedKeysLayout.this.label("enabled"), key != null && key.isEnabled())
                                    .error(() -> key == null, Translatable.literal("Linked Key doesn't exist."))
                                    .error(() -> key != null && !key.isEnabled(), Translatable.literal("Linked Key not enabled."))
                                    .actions(actions())
                                    .build());
                }
            });

            // Handles clicks in two modes: reordering swaps entries, and normal mode reacts only
            // to left clicks, so other click types do nothing there.
            this.setOnItemClick((context, index, crateKeyId) -> {
                if (reordering) {
                    if (this.currentSelectionIndex == null) {
                        // The first click of a swap only records the index and redraws the view,
                        // so the yellow selection pane appears.
                        this.currentSelectionIndex = index;
                        context.getContainerView().updateView();
                    } else {
                        // The index is copied to a local variable before the field is cleared, so
                        // the selection is reset whether or not a swap happens.
                        int selectedIndex = this.currentSelectionIndex;
                        this.currentSelectionIndex = null;

                        // Clicking the same entry twice just cancels the selection without saving.
                        if (selectedIndex != index) {
                            // A set has no positions, so the entries are copied into a list,
                            // swapped and rebuilt as a `LinkedHashSet`, which keeps the new order.
                            // For example, [a, b, c] with picks 0 then 2 becomes [c, b, a].
                            List<String> keys = new ArrayList<>(crateType.getLinkedKeysIds());
                            Collections.swap(keys, selectedIndex, index);
                            crateType.setLinkedKeysIds(new LinkedHashSet<>(keys));
                            EditorFacade.saveCrate(context.getContainerView(), crateType);
                        }

                        context.getContainerView().updateView();
                    }
                } else {
                    // Normal mode looks up the key again at click time, so it works on the current
                    // state of the keys manager.
                    Key key = Crates.getKeysManager().getKeyByIdentifier(crateKeyId);
                    Player viewer = context.getViewer();

                    if (context.isLeftClick()) {
                        if (context.isShiftClick()) {
                            // A shift-left click on an identifier with no matching key does
                            // nothing.
                            if (key != null) {
                                KeyFacade.giveKey(key, viewer);
                            }
                        } else {
                            // A plain left click removes the identifier from the live set and
                            // saves. The layout is then redrawn through the scheduler with a delay
                            // of 1 instead of inline.
                            crateType.getLinkedKeysIds().remove(crateKeyId);

                            EditorFacade.saveCrate(
                                    context.getContainerView(),
                                    crateType
                            );

                            Crates.getScheduler().runSync(
                                    () -> EditorCrateLinkedKeysLayout.this.updateView(viewer),
                                    1L
                            );
                        }
                    }
                }
            });
        }

        /**
         * Chooses the action lines shown in each entry's lore. Reordering mode shows only the
         * reorder action, and normal mode shows unlink plus the shift-left receive action.
         */
        private List<ClickAction> actions() {
            if (this.reordering) {
                return Lists.newArrayList(
                        ClickAction.CUSTOM("reorder", ClickAction.ClickType.LEFT, EditorCrateLinkedKeysLayout.this.label("key"))
                );
            } else {
                return Lists.newArrayList(
                        ClickAction.CUSTOM("unlink", ClickAction.ClickType.LEFT, EditorCrateLinkedKeysLayout.this.label("key")),
                        new ClickAction(
                                ClickAction.ClickType.SHIFT_LEFT,
                                EditorCrateLinkedKeysLayout.this.label("receive-key")
                        )
                );
            }
        }

        /**
         * Builds the extra link slot of the list. In reordering mode it returns air, so there is
         * no link button.
         */
        @Override
        public VirtualItem onPrepareAddItem(RenderViewContext context) {
            if (this.reordering) {
                return VirtualItem.from(XMaterial.AIR);
            }

            // The non-linked keys are computed at render time, and the click handler below uses
            // this same list. A click therefore acts on the keys that were available at the last
            // redraw.
            List<Key> nonLinkedKeys = KeyFacade.getNonLinkedKeys(crateType);
            List<String> lore = ClickActionsFacade.applyActions(
                    EditorCrateLinkedKeysLayout.this,
                    Arrays.asList(
                            "&7By clicking here you will be",
                            "&7able to link a key to this crate."
                    ),
                    ClickAction.CUSTOM("link", ClickAction.ClickType.LEFT, EditorCrateLinkedKeysLayout.this.label("key"))
            );

            // If one or more identifiers are already linked, the limit message wins. The "no
            // available keys" line appears only when nothing is linked and no unlinked key exists.
            if (crateType.getLinkedKeysIds().size() >= 1) {
                lore.add("§cMultiple keys only available on Pro version.");
                lore.add(EditorCrateLinkedKeysLayout.this.t("plans.upgrade-at")[0]);
            } else if (nonLinkedKeys.isEmpty()) {
                lore.add("§cThere are no available keys to link.");
            }

            return VirtualItem.from(XMaterial.LIME_STAINED_GLASS_PANE)
                    .withDisplayName("§aLink Key")
                    .withLore(lore)
                    .whenClick(click -> {
                        // Repeats both lore conditions, so the click does nothing whenever a
                        // warning line was shown. This allows at most one key to be linked through
                        // this button.
                        if (nonLinkedKeys.isEmpty() || crateType.getLinkedKeysIds().size() >= 1) {
                            return;
                        }

                        Player viewer = click.getViewer();
                        try {
                            // Builds one option per unlinked key, using the key's item, its
                            // formatted name with its identifier, and a lore with the link action.
                            List<SelectOptionMenu.OptionItem<Key>> items = Lists.newArrayList();
                            for (Key value : nonLinkedKeys) {
                                List<String> keyLore = LoreBuilder.builder(EditorCrateLinkedKeysLayout.this)
                                        .description("§7By clicking here, you will link", "§7this key to the crate.")
                                        .actions(
                                                ClickAction.CUSTOM("link", ClickAction.ClickType.LEFT,
                                                        EditorCrateLinkedKeysLayout.this.label("key"))
                                        ).build();
                                items.add(
                                        new SelectOptionMenu.OptionItem<>(
                                                value,
                                                value.createItemStack(),
                                                value.getFormattedDisplayName(viewer)
                                                        + " §7(Id: " + value.getIdentifier() + "§7)",
                                                keyLore
                                        )
                                );
                            }

                            // Choosing a key adds its identifier, saves through the crates manager
                            // and reopens this layout. A failure is reported to the viewer without
                            // closing the inventory.
                            SelectOptionMenu<Key> selection = new SelectOptionMenu<>(
                                    PhoenixCrates.getLegacyInstance(),
                                    "Link Keys",
                                    items,
                                    key -> {
                                        try {
                                            crateType.getLinkedKeysIds().add(key.getIdentifier());
                                            Crates.getCratesManager().saveCrateType(crateType);
                                            EditorCrateLinkedKeysLayout.this.open(viewer);
                                        } catch (Exception e) {
                                            Translations.error(viewer, e);
                                        }
                                    }
                            );
                            // The back action returns to this layout instead of the parent.
                            selection.setBackConsumer(event -> {
                                EditorCrateLinkedKeysLayout.this.open(viewer);
                            });
                            selection.open(viewer);
                        } catch (Exception e) {
                            // If building or opening the menu fails, the error is reported and the
                            // inventory is closed.
                            Translations.error(viewer, e);
                            viewer.closeInventory();
                        }
                    });
        }

        /**
         * Read by the reordering toggle to set its initial value from the stored component.
         */
        public boolean isReordering() {
            return reordering;
        }

        public Integer getCurrentSelectionIndex() {
            return currentSelectionIndex;
        }
    }

    /**
     * The crate type is kept by reference, so every edit made here acts on the caller's object.
     */
    public EditorCrateLinkedKeysLayout(CrateType crateType, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crate.link-keys"), parent);
        this.crateType = crateType;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The component is created only if this view has none under this key. Later prepares of
        // the same view reuse it, which keeps the reordering flag and selection from being reset
        // on each redraw.
        LinkedKeysListComponent rewardsList = view.computeMetadataIfAbsent(
                "linked-keys-list-component",
                LinkedKeysListComponent::new
        );
        // The stored component is added again on every prepare, and it rebuilds its entries
        // through its supplier.
        this.addComponent(view, rewardsList);

        // Key Reordering Button //
        this.addComponent(
                view,
                new EditableBoolean(
                        SlotCompound.from(2, 6),
                        this.createData(
                                XMaterial.REPEATER,
                                Translatable.literal("§aPriority Reordering §8(Pro)"),
                                Translatable.literal(Lists.newArrayList(
                                        "&7Click here to sort the keys", "&7in your preferred order.",
                                        "&7This will affect the priority", "&7in which they are used."
                                ))
                        ),
                        this.label("enabled"),
                        rewardsList.isReordering()
                ) {}
                        .setOnValueChange((value) -> {
                            // Switching the mode changes the item rendering, the lore actions and
                            // the link slot, so the whole view is redrawn. The toggle is locked
                            // for every context.
                            rewardsList.setReordering(value);

                            view.updateView();
                        })
                        .addError(Translatable.key("plans.unlock-pro"))
                        .addError(Translatable.key("plans.upgrade-at"))
                        .setLocked(context -> true)
                        .setFixedPosition(true)
        );

        // Key Required Button //
        this.addComponent(
                view,
                new EditableBoolean(
                        SlotCompound.from(3, 6),
                        this.createData(
                                XMaterial.LIME_DYE,
                                Translatable.literal("§aKey Required"),
                                Translatable.literal(Lists.newArrayList(
                                        "&7By clicking here you will be able", "&7to change if this crate requires",
                                        "&7a key to be opened."
                                ))
                        ),
                        this.label("required"),
                        crateType.isKeyRequired()
                ).setOnValueChange((value) -> {
                    // Writes the new value into the crate type and saves it through the view at
                    // once, with no separate confirm step.
                    crateType.setKeyRequired(value);
                    EditorFacade.saveCrate(view, crateType);
                }).setFixedPosition(true)
        );
    }

}
