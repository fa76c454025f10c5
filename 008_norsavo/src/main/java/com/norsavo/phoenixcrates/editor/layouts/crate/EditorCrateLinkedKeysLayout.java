/*
 * Builds the editor screen that manages which keys are linked to one crate. It shows a paginated
 * list of the linked key ids, an add item that opens a picker of keys not yet linked, and toggles
 * for priority reordering, whether a key is required and whether a key skips the open cost. The
 * list component is kept in the view's metadata, so its reordering flag and pending selection are
 * shared between the list's click handling and the reordering toggle. Each edit changes or
 * replaces the CrateType's linked ids and then saves. The Lite edition blocks linking a second key
 * and locks two of the toggles.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.facades.KeyFacade;
import com.norsavo.phoenixcrates.internal.LoreBuilder;
import com.norsavo.phoenixcrates.internal.PremiumTeaser;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.limbo.menus.SelectOptionMenu;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.sdk.compat.Materials;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import static com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable.key;
import static com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable.literal;
import static com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction.CUSTOM;

public class EditorCrateLinkedKeysLayout extends EditorFacade.EditorLayout {
    private CrateType crateType;

    /**
     * Paginated list of the crate's linked key ids that also serves as a two-click swap tool. The
     * reordering flag switches clicks from unlink and receive to swapping. currentSelectionIndex
     * holds the first clicked index of a pending swap and is null when none is pending.
     */
    @Getter
    public class LinkedKeysListComponent extends SimplePaginatedList<String> {
        private boolean reordering;
        private Integer currentSelectionIndex;
        /**
         * Turning reordering off drops any pending selection, so re-enabling it starts a fresh
         * swap instead of completing an old one.
         */
        public void setReordering(boolean value) {
            this.reordering = value;
            if(!value) {
                currentSelectionIndex = null;
            }
        }
        public LinkedKeysListComponent() {
            // The items supplier copies the linked ids into a new list on every call, so each
            // render works on a snapshot in the ids' iteration order.
            super(
                    SlotCompound.fromGrid(10, 3, 7),
                    new PagingData(
                            PaginationSettings.ItemsAlign.LEFT,
                            SlotCompound.from(1, 3),
                            SlotCompound.from(9, 3)
                    ),
                    view -> new ArrayList<>(crateType.getLinkedKeysIds())
            );

            // The id is looked up on every render. An id with no matching key still renders, as a
            // barrier labelled Invalid with the raw id and an error line, so it can still be
            // unlinked.
            setOnItemRender((context, index, item, crateKeyId) -> {
                final Key key = Crates.getKeysManager().getKeyByIdentifier(crateKeyId);

                // The pending swap source is drawn as a yellow pane instead of its key, marking
                // which entry the next click will swap with.
                if(currentSelectionIndex != null && index == currentSelectionIndex) {
                    item.withItem(Material.YELLOW_STAINED_GLASS_PANE)
                            .withDisplayName("&eSelected");
                } else {
                    item.withItem(key == null ? new ItemStack(Material.BARRIER) : key.getPlainItem().build())
                            .withDisplayName(EditorCrateLinkedKeysLayout.this.t("editor.keys.key.title", "%name%", key == null ? "Invalid" : key.getFormattedDisplayName(context.getViewer()), "%identifier%", key == null ? crateKeyId : key.getIdentifier())[0])
                            .withLore(
                                    LoreBuilder.builder(EditorCrateLinkedKeysLayout.this)
                                            .description(key("editor.keys.key.description"))
                                            .attribute(label("enabled"), key != null && key.isEnabled())
                                            .error(() -> key == null, literal("Linked Key doesn't exist."))
                                            .error(() -> key != null && !key.isEnabled(), literal("Linked Key not enabled."))
                                            .actions(actions())
                                            .build()
                            );
                }
            });

            // In reordering mode any click takes part in the swap: the first click stores its
            // index and the second one swaps. Otherwise only left clicks act: a plain left click
            // unlinks the key and a shift-left click gives it to the viewer.
            setOnItemClick((context, index, crateKeyId) -> {
                if(reordering) {
                    if(currentSelectionIndex == null) {
                        currentSelectionIndex = index;
                        context.getContainerView().updateView();
                        return;
                    }

                    // The selection is copied and cleared before the comparison, so clicking the
                    // same entry twice just cancels it without saving.
                    final int selectedIndex = currentSelectionIndex;
                    currentSelectionIndex = null;

                    if(selectedIndex != index) {
                        // The ids are copied to a list because Collections.swap needs one, then
                        // written back as a LinkedHashSet, which keeps the swapped order. Example:
                        // ids [a, b, c] with selection 0 and click 2 become [c, b, a].
                        final List<String> keys = new ArrayList<>(crateType.getLinkedKeysIds());
                        Collections.swap(keys, selectedIndex, index);

                        crateType.setLinkedKeysIds(new LinkedHashSet<>(keys));
                        EditorFacade.saveCrate(context.getContainerView(), crateType);
                    }

                    context.getContainerView().updateView();
                } else {
                    final Key key = Crates.getKeysManager().getKeyByIdentifier(crateKeyId);
                    final Player viewer = context.getViewer();

                    if(context.isLeftClick()) {
                        if(context.isShiftClick()) {
                            // The key is given only when it still exists; shift-left on a dangling
                            // id does nothing.
                            if(key != null) KeyFacade.giveKey(key, viewer, false);
                        } else {
                            // Unlinking removes the id from the crate's live collection, not from
                            // the rendered snapshot, and then saves.
                            crateType.getLinkedKeysIds().remove(crateKeyId);
                            EditorFacade.saveCrate(context.getContainerView(), crateType);
                            // The layout refresh runs through the scheduler one tick later rather
                            // than directly inside the click handler.
                            Crates.getScheduler().runSync(
                                    viewer,
                                    () -> EditorCrateLinkedKeysLayout.this.updateView(viewer),
                                    1L
                            );
                        }
                    }
                }
            });
        }

        /**
         * The lore actions follow the current mode, so the hint switches between reorder and
         * unlink plus receive when the view re-renders after the toggle changes.
         */
        private List<ClickAction> actions() {
            if(reordering) return Lists.newArrayList(CUSTOM("reorder", ClickAction.ClickType.LEFT, label("key")));
            else return Lists.newArrayList(
                    CUSTOM("unlink", ClickAction.ClickType.LEFT, label("key")),
                    new ClickAction(ClickAction.ClickType.SHIFT_LEFT, label("receive-key"))
            );
        }

        @Override
        public VirtualItem onPrepareAddItem(RenderViewContext context) {
            // While reordering, the add slot renders as air with no click handler, so no key can
            // be linked during a reorder.
            if(reordering) return VirtualItem.from(Material.AIR);
            final boolean lite = Crates.getPlugin().getEdition() == Edition.LITE;
            // The candidates are gathered once per render and captured by the click handler below,
            // which is why the picked key is checked again with canLinkKey before it is linked.
            final List<Key> nonLinkedKeys = KeyFacade.getNonLinkedKeys(crateType);
            if(lite) {
                // Lite edition only offers keys that may still be linked to this crate
                nonLinkedKeys.removeIf(candidate -> !KeyFacade.canLinkKey(crateType, candidate));
            }

            // Lite allows at most one linked key: with one or more already linked, the add item
            // becomes an upgrade teaser. Example: Lite with 1 linked id gives true; any other
            // edition always gives false.
            final boolean multipleKeysLocked = lite && crateType.getLinkedKeysIds().size() >= 1;

            final List<String> lore = LoreBuilder.builder(EditorCrateLinkedKeysLayout.this)
                    .description("&7By clicking here you will be", "&7able to link a key to this crate.")
                    .actions(CUSTOM("link", ClickAction.ClickType.LEFT, label("key")))
                    .error(() -> multipleKeysLocked, key("plans.upgrade-at"))
                    .error(() -> !multipleKeysLocked && nonLinkedKeys.isEmpty(), literal("&cThere are no available keys to link."))
                    .build();
            // The limit lines are appended after build, so they appear after the error lines in
            // the lore.
            if(multipleKeysLocked) {
                lore.addAll(Arrays.asList(PremiumTeaser.limitLine()));
            }
            return VirtualItem.from(Material.LIME_STAINED_GLASS_PANE)
                    .withDisplayName(multipleKeysLocked ? PremiumTeaser.title("Link Key") : "§aLink Key")
                    .withGlow(multipleKeysLocked)
                    .withLore(lore)
                    .whenClick(click -> {
                        // A locked click sends the upgrade message and closes the inventory
                        // instead of opening the picker. An empty candidate list makes the click
                        // do nothing.
                        if(multipleKeysLocked) {
                            PremiumTeaser.sendAndClose(click.getViewer(), "multiple-keys");
                            return;
                        }
                        if(nonLinkedKeys.isEmpty()) return;

                        final Player viewer = click.getViewer();
                        try {
                            final List<SelectOptionMenu.OptionItem<Key>> items = Lists.newArrayList();

                            for(Key value : nonLinkedKeys) {
                                final List<String> keyLore = LoreBuilder.builder(EditorCrateLinkedKeysLayout.this)
                                        .description("§7By clicking here, you will link", "§7this key to the crate.")
                                        .actions(CUSTOM("link", ClickAction.ClickType.LEFT, label("key")))
                                        .build();
                                items.add(new SelectOptionMenu.OptionItem<>(
                                        value,
                                        value.createItemStack(),
                                        value.getFormattedDisplayName(viewer) + " §7(Id: " + value.getIdentifier() + "§7)",
                                        keyLore
                                ));
                            }

                            // A refused key only reopens this layout. An accepted key's id is
                            // added to the live linked collection, saved through the crates
                            // manager and shown when the layout is reopened.
                            final SelectOptionMenu<Key> selection = new SelectOptionMenu<>(PhoenixCrates.getLegacyInstance(), "Link Keys", items, key -> {
                                try {
                                    if(!KeyFacade.canLinkKey(crateType, key)) {
                                        EditorCrateLinkedKeysLayout.this.open(viewer);
                                        return;
                                    }

                                    crateType.getLinkedKeysIds().add(key.getIdentifier());
                                    Crates.getCratesManager().saveCrateType(crateType);
                                    EditorCrateLinkedKeysLayout.this.open(viewer);
                                } catch (Exception e) {
                                    Translations.error(viewer, e);
                                }
                            });
                            // Going back from the picker reopens this layout for the same viewer.
                            selection.setBackConsumer(event -> EditorCrateLinkedKeysLayout.this.open(viewer));
                            selection.open(viewer);
                        } catch (Exception e) {
                            // A failure while building or opening the picker is reported to the
                            // viewer and their inventory is closed.
                            Translations.error(viewer, e);
                            viewer.closeInventory();
                        }
                    });
        }
    }

    public EditorCrateLinkedKeysLayout(CrateType crateType, EditorFacade.EditorLayout parent) {
        super(key("editor.titles.crate.link-keys"), parent);
        this.crateType = crateType;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // computeMetadataIfAbsent keeps one list instance per view under this key. The reordering
        // flag and selection therefore survive each onPrepare of the same view, and the toggle
        // below reads and writes that same instance.
        final LinkedKeysListComponent rewardsList = view.computeMetadataIfAbsent("linked-keys-list-component", LinkedKeysListComponent::new);

        addComponent(
                view,
                rewardsList
        );

        // In Lite the reordering and key-skips-cost toggles are locked, carry an upgrade error and
        // get a teaser title.
        final boolean lite = Crates.getPlugin().getEdition() == Edition.LITE;

        // The reorder toggle starts from the list's current flag and changes only screen state. It
        // saves nothing, since each swap is saved when it happens, and it refreshes the view so
        // the list re-renders in the new mode.
        addComponent(
                view,
                PremiumTeaser.lock(new EditableBoolean(
                        SlotCompound.from(2, 6),
                        createData(
                                Material.REPEATER,
                                literal(lite ? PremiumTeaser.title("Priority Reordering") : "§aPriority Reordering"),
                                literal(Lists.newArrayList("&7Click here to sort the keys", "&7in your preferred order.", "&7This will affect the priority", "&7in which they are used."))
                        ),
                        label("enabled"),
                        rewardsList.isReordering()
                ) {
                }.setOnValueChange(value -> {
                    rewardsList.setReordering(value);

                    view.updateView();
                }).addError(lite, key("plans.upgrade-at")).setLocked(ctx -> lite), "key-priority").setFixedPosition(true)
        );

        addComponent(
                view,
                new EditableBoolean(
                        SlotCompound.from(3, 6),
                        createData(
                                Material.LIME_DYE,
                                literal("§aKey Required"),
                                literal(Lists.newArrayList("&7By clicking here you will be able", "&7to change if this crate requires", "&7a key to be opened."))
                        ),
                        label("required"),
                        crateType.isKeyRequired()
                ).setOnValueChange(value -> {
                    // Key Required is saved at once; the key-skips-cost toggle below reads it for
                    // one of its warnings.
                    crateType.setKeyRequired(value);
                    EditorFacade.saveCrate(view, this.crateType);
                }).setFixedPosition(true)
        );

        // Key-skips-cost warns when no key is required or when the open money cost is zero or
        // below. Both warnings are read from the crate's current values each time they are
        // evaluated.
        addComponent(
                view,
                PremiumTeaser.lock(new EditableBoolean(
                        SlotCompound.from(7, 6),
                        createData(
                                Materials.orElse("TRIAL_KEY", Material.TRIPWIRE_HOOK),
                                lite ? PremiumTeaser.title(key("editor.crate.key-skips-cost.title")) : key("editor.crate.key-skips-cost.title"),
                                key("editor.crate.key-skips-cost.description")
                        ),
                        label("enabled"),
                        crateType.isKeySkipsCost()
                ).setOnValueChange(value -> {
                    crateType.setKeySkipsCost(value);
                    EditorFacade.saveCrate(view, this.crateType);
                }).addWarning(() -> !crateType.isKeyRequired(), key("editor.crate.key-skips-cost.needs-key"))
                .addWarning(() -> crateType.getOpenMoneyCost() <= 0, key("editor.crate.key-skips-cost.needs-cost"))
                .addError(lite, key("plans.upgrade-at")).setLocked(ctx -> lite), "key-skips-cost").setFixedPosition(true)
        );
    }

}
