/*
 * Editor screen that lists the crate types linked to one key and lets the viewer unlink or link
 * crates. The outer layout holds the key. Its inner paginated component reads the key's linked
 * crates from KeyFacade and renders each one with an engine-dependent icon and LoreBuilder lore. A
 * left click removes the key id from that crate and saves it. A separate add item opens a
 * SelectOptionMenu of crates not yet linked; choosing one adds the key id, saves the crate and
 * reopens this layout, and save failures are reported to the viewer through Translations.error.
 */
package com.norsavo.phoenixcrates.editor.layouts.key;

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
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.menus.SelectOptionMenu;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.engine.vanilla_model.VanillaModelEngineData;
import com.norsavo.phoenixcrates.managers.keys.Key;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class EditorKeyLinkedCratesLayout extends EditorFacade.EditorLayout {

    /**
     * Built once when the class loads; getDisplayItem hands out clones so no rendered item shares
     * this mutable stack.
     */
    public static ItemStack MODEL_ENGINE_SKULL = Utilities.getNMSFactory().createTexturedSkullFromBase64("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYTFhNTEwM2FmMzgxZjc4OThjNTFlNGQwOTMwZWZmMzNlOWRiMTAxYjkyOWQ4MWVlY2M0NGUzNGNhMTgxNzEwNCJ9fX0=");

    /**
     * Non-static inner class, so its lambdas and methods can read the enclosing layout's key
     * field.
     */
    public class CratesListComponent extends SimplePaginatedList<CrateType> {

        public CratesListComponent() {
            // The supplier asks KeyFacade for the linked crates each time it runs instead of
            // caching a list, so later views pick up links changed by the click handlers.
            super(
                    SlotCompound.fromGrid(10, 3, 7),
                    new PagingData(
                            PaginationSettings.ItemsAlign.LEFT,
                            SlotCompound.from(1, 3),
                            SlotCompound.from(9, 3)
                    ),
                    view -> KeyFacade.getLinkedCrates(key)
            );
            // The title uses only the first line of the translated "editor.crates.type.title",
            // with %name% set to the viewer-specific name and %identifier% to the crate id. The
            // lore shows enabled as a yes/no attribute and offers left click to unlink.
            setOnItemRender((context, index, item, crateType) -> {
                item.withItem(getDisplayItem(crateType))
                        .withDisplayName(t("editor.crates.type.title", "%name%", crateType.getFormattedDisplayName(context.getViewer()), "%identifier%", crateType.getIdentifier())[0])
                        .withLore(
                                LoreBuilder.builder(EditorKeyLinkedCratesLayout.this)
                                        .description(Translatable.key("editor.crates.type.description"))
                                        .attribute(label("enabled"), crateType.isEnabled())
                                        .actions(ClickAction.CUSTOM("unlink", ClickAction.ClickType.LEFT, label("crate")))
                                        .build()
                        );
            });
            setOnItemClick((context, index, crateType) -> {
                Player viewer = context.getViewer();
                // The key id is removed from the crate's in-memory ids before saving, so if
                // saveCrateType throws, the object stays unlinked while the viewer and the log get
                // the error. The refresh is scheduled with delay 1 in both cases.
                if (context.isLeftClick()) {
                    crateType.getLinkedKeysIds().remove(key.getIdentifier());
                    try {
                        Crates.getCratesManager().saveCrateType(crateType);
                    } catch (Exception e) {
                        Translations.error(viewer, e);
                        Crates.getLogger().error("Error saving crate", e);
                    }
                    Crates.getScheduler().runSync(() -> updateView(viewer), 1L);
                }
                if(context.isLeftClick()) {
                    crateType.getLinkedKeysIds().remove(key.getIdentifier());
                    try {
                        Crates.getCratesManager().saveCrateType(crateType);
                    } catch (Exception e) {
                        Translations.error(viewer, e);
                        Crates.getLogger().error("Error saving crate", e);
                    }
                    Crates.getScheduler().runSync(() -> updateView(viewer), 1L);
                }
            });
        }

        /**
         * Picks the icon by engine name. A model engine gets a copy of the shared skull, and a
         * vanilla model builds an item from its material and custom model data. Any other name
         * falls through to the block material.
         */
        private ItemStack getDisplayItem(CrateType crateType) {
            switch (crateType.getEngineType().getName()) {
                case "MODEL_ENGINE":
                    return MODEL_ENGINE_SKULL.clone();
                case "VANILLA_MODEL":
                    // The cast relies on "VANILLA_MODEL" crates carrying VanillaModelEngineData;
                    // any other data type raises ClassCastException here.
                    VanillaModelEngineData data = (VanillaModelEngineData) crateType.getEngineData();
                    return ItemBuilder.of(data.getMaterial()).setCustomModelData(data.getCustomModelData()).build();
                // default has no statements of its own, so unknown engine names run the
                // VANILLA_BLOCK branch.
                default:
                case "VANILLA_BLOCK":
                    return crateType.getBlockMaterial().parseItem();
            }
        }

        /**
         * nonLinkedCrates is fetched once per render and captured by the click handler, so the
         * menu lists crates that were unlinked when this item was drawn.
         */
        @Override
        public VirtualItem onPrepareAddItem(RenderViewContext context) {
            List<CrateType> nonLinkedCrates = KeyFacade.getNonLinkedCrates(key);
            // Error suppliers run inside build, so both lines reflect render-time state. The first
            // shows once the key has one or more linked crates, and the second shows when no
            // candidate exists.
            List<String> lore = LoreBuilder.builder(EditorKeyLinkedCratesLayout.this)
                    .description("&7By clicking here you will be", "&7able to link a crate to this key.")
                    .actions(ClickAction.CUSTOM("link", ClickAction.ClickType.LEFT, label("crate")))
                    .error(() -> KeyFacade.getLinkedCrates(key).size() >= 1, Translatable.literal("§cMultiple keys only available on Pro version.", t("plans.upgrade-at")[0]))
                    .error(nonLinkedCrates::isEmpty, Translatable.literal("§cThere are no available crates to link."))
                    .build();
            return VirtualItem.from(XMaterial.LIME_STAINED_GLASS_PANE)
                    .withDisplayName("§aLink Crate")
                    .withLore(lore)
                    .whenClick(click -> {
                        // Mirrors the lore errors, re-querying the linked count now. For example,
                        // a key already linked to one crate gives size 1 >= 1, so the click does
                        // nothing.
                        if(nonLinkedCrates.isEmpty() || KeyFacade.getLinkedCrates(key).size() >= 1)
                            return;
                        Player viewer = click.getViewer();
                        try {
                            // One option per candidate, with the list's icon logic and a label of
                            // the form "§a<name> §7(Id: <id>§7)".
                            List<SelectOptionMenu.OptionItem<CrateType>> items = Lists.newArrayList();
                            for(CrateType value : nonLinkedCrates) {
                                List<String> itemLore = LoreBuilder.builder(EditorKeyLinkedCratesLayout.this)
                                        .description("§7By clicking here, you will link", "§7this crate to the key.")
                                        .actions(ClickAction.CUSTOM("select", ClickAction.ClickType.LEFT, label("crate")))
                                        .build();
                                //noinspection DataFlowIssue
                                items.add(new SelectOptionMenu.OptionItem<>(
                                        value,
                                        getDisplayItem(value),
                                        "§a" + value.getFormattedDisplayName(viewer) + " §7(Id: " + value.getIdentifier() + "§7)",
                                        itemLore
                                ));
                            }
                            // Choosing an option adds the key id, saves the crate and reopens this
                            // layout. If that throws, the viewer gets the error and the layout is
                            // not reopened.
                            SelectOptionMenu selection = new SelectOptionMenu<>(
                                    PhoenixCrates.getLegacyInstance(),
                                    "Link Crates",
                                    items,
                                    crate -> {
                                        try {
                                            crate.getLinkedKeysIds().add(key.getIdentifier());
                                            Crates.getCratesManager().saveCrateType(crate);
                                            open(viewer);
                                        } catch (Exception e) {
                                            Translations.error(viewer, e);
                                        }
                                    }
                            );
                            selection.setBackConsumer(event -> open(viewer));
                            selection.open(viewer);
                        } catch (Exception e) {
                            Translations.error(viewer, e);
                            viewer.closeInventory();
                        }
                    });
        }
    }

    /**
     * Set once in the constructor and read by the inner component for every query and link change.
     */
    private final Key key;

    public EditorKeyLinkedCratesLayout(Key key, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.key.linked-crates"), parent);
        this.key = key;
    }

    /**
     * Each prepare adds a new list component to the given view.
     */
    @Override
    public void onPrepare(ContainerView view) {
        addComponent(view, new CratesListComponent());
    }
}
