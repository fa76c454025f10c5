/*
 * Builds an editor screen that lists the crates linked to one key in a paginated grid.
 * Left-clicking a crate removes the key's identifier from that crate's linked key ids and saves
 * the crate. An add button opens a selection menu of the unlinked crates, and picking one links it
 * to the key. The outer layout holds the key and adds the list component in onPrepare, and the
 * inner component reads that key through the enclosing instance on every fetch, render and click.
 * Links are stored on each CrateType as its linked key ids, so every change goes through
 * saveCrateType followed by a view refresh or reopen.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.key;

import com.google.common.collect.Lists;
import com.norsavo.legacy.menus.SelectOptionMenu;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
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
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.engine.vanilla_model.VanillaModelEngineData;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;

import java.util.Arrays;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class EditorKeyLinkedCratesLayout extends EditorFacade.EditorLayout {
    /**
     * Shared head item for crates whose engine name is MODEL_ENGINE, built once when the class
     * loads. getDisplayItem hands out clones, so no slot ever holds this static instance itself.
     */
    public static ItemStack MODEL_ENGINE_SKULL = Utilities
            .getNMSFactory()
            .createTexturedSkullFromBase64("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYTFhNTEwM2FmMzgxZjc4OThjNTFlNGQwOTMwZWZmMzNlOWRiMTAxYjkyOWQ4MWVlY2M0NGUzNGNhMTgxNzEwNCJ9fX0=");
    /**
     * Key whose links are shown and edited. It is set once in the constructor and read by the
     * inner component's lambdas.
     */
    private final Key key;

    /**
     * Inner, non-static class, so its lambdas can reach key and the enclosing layout's t, label
     * and updateView helpers.
     */
    public class CratesListComponent extends SimplePaginatedList<CrateType> {

        public CratesListComponent() {

            // The data lambda queries KeyFacade.getLinkedCrates(key) again for each view, so a
            // crate unlinked by a click is gone once the view refreshes.
            super(
                    SlotCompound.fromGrid(10, 3, 7),
                    new PagingData(
                            PaginationSettings.ItemsAlign.LEFT,
                            SlotCompound.from(1, 3),
                            SlotCompound.from(9, 3)
                    ),
                    (view) -> KeyFacade.getLinkedCrates(key)
            );

            // The title fills %name% with the crate's name as formatted for the viewer and
            // %identifier% with its id, keeping only the first line of the translation. The lore
            // shows the enabled flag and the left-click unlink hint.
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

            // Only left clicks act. The id is removed from the crate's list in memory before
            // saving, so if the save throws, the viewer is shown the error and it is logged, but
            // the removal is not undone. The refresh is handed to the sync scheduler instead of
            // running inside the click handler.
            setOnItemClick((context, index, crateType) -> {
                Player viewer = context.getViewer();
                if (context.isLeftClick()) {
                    crateType.getLinkedKeysIds().remove(key.getIdentifier());
                    try {
                        Crates.getCratesManager().saveCrateType(crateType);
                    } catch (Exception e) {
                        Translations.error(viewer, e);
                        Crates.getLogger().error("Error saving crate", e);
                    }
                    Crates.getScheduler().runSync(() -> EditorKeyLinkedCratesLayout.this.updateView(viewer), 1L);
                }
                if (context.isLeftClick()) {
                    crateType.getLinkedKeysIds().remove(key.getIdentifier());
                    try {
                        Crates.getCratesManager().saveCrateType(crateType);
                    } catch (Exception e) {
                        Translations.error(viewer, e);
                        Crates.getLogger().error("Error saving crate", e);
                    }
                    Crates.getScheduler().runSync(() -> EditorKeyLinkedCratesLayout.this.updateView(viewer), 1L);
                }
            });
        }

        /**
         * Picks the icon from the engine name. MODEL_ENGINE gives a clone of the shared skull.
         * VANILLA_MODEL builds an item from the engine data's material and custom model data, and
         * the cast needs that engine's data to be a VanillaModelEngineData. Any other engine falls
         * back to the crate's block material.
         */
        private ItemStack getDisplayItem(CrateType crateType) {
            return switch (crateType.getEngineType().getName()) {
                case "MODEL_ENGINE" -> MODEL_ENGINE_SKULL.clone();
                case "VANILLA_MODEL" -> {
                    VanillaModelEngineData engineData = (VanillaModelEngineData) crateType.getEngineData();
                    yield ItemBuilder.of(engineData.getMaterial()).setCustomModelData(engineData.getCustomModelData()).build();
                }
                default -> crateType.getBlockMaterial().parseItem();
            };
        }

        /**
         * Returns air, so no add button appears, when no crate is left unlinked from this key.
         */
        @Override
        public VirtualItem onPrepareAddItem(RenderViewContext context) {
            if (KeyFacade.getNonLinkedCrates(key).isEmpty()) {
                return VirtualItem.air();
            }

            List<String> lore = ClickActionsFacade
                    .applyActions(
                            EditorKeyLinkedCratesLayout.this,
                            Arrays.asList(
                                    "&7By clicking here you will be",
                                    "&7able to link a crate to this key."
                            ),
                            ClickAction.CUSTOM("link", ClickAction.ClickType.LEFT, label("crate"))
                    );

            // Once one or more crates are linked, two lines are appended to the lore: the plan
            // notice and the translated upgrade hint.
            if (KeyFacade.getLinkedCrates(key).size() >= 1) {
                lore.add("§cMultiple keys only available on Pro+ plan.");
                lore.add(t("plans.upgrade-at")[0]);
            }


            return VirtualItem.from(XMaterial.LIME_STAINED_GLASS_PANE)
                    .withDisplayName("§aLink Crate")
                    .withLore(lore)
                    .whenClick((click) -> {
                        // Uses the same check as the lore, so when one or more crates are already
                        // linked the click does nothing. The menu opens only while the key has
                        // zero linked crates.
                        if (KeyFacade.getLinkedCrates(key).size() >= 1) {
                            return;
                        }

                        // The unlinked crates are fetched again at click time, so the menu
                        // reflects links made after the button was rendered.
                        List<CrateType> unlinkedCrates = KeyFacade.getNonLinkedCrates(key);
                        Player viewer = click.getViewer();
                        try {
                            List<SelectOptionMenu.OptionItem<CrateType>> items = Lists.newArrayList();
                            // Each option carries the crate itself as its value, along with the
                            // same icon as the list, the viewer-formatted name and a one-line
                            // hint.
                            for (CrateType value : unlinkedCrates) {
                                items.add(
                                        new SelectOptionMenu.OptionItem<>(
                                                value,
                                                getDisplayItem(value),
                                                value.getFormattedDisplayName(viewer),
                                                Lists.newArrayList("§7Click to link this crate.")
                                        )
                                );
                            }

                            SelectOptionMenu<CrateType> selection = new SelectOptionMenu<>(
                                    PhoenixCrates.getLegacyInstance(),
                                    "Link Crates",
                                    items,
                                    (crateType) -> {
                                        // The chosen crate gets the key id and is saved, and then
                                        // this layout is reopened so the list is rebuilt. If
                                        // saving fails, the viewer sees the error, but the id
                                        // stays added in memory.
                                        try {
                                            crateType.getLinkedKeysIds().add(key.getIdentifier());
                                            Crates.getCratesManager().saveCrateType(crateType);
                                            EditorKeyLinkedCratesLayout.this.open(viewer);
                                        } catch (Exception e1) {
                                            Translations.error(viewer, e1);
                                        }
                                    }
                            );

                            // Back returns to this layout, not to its parent.
                            selection.setBackConsumer((event) -> EditorKeyLinkedCratesLayout.this.open(viewer));
                            selection.open(viewer);
                        } catch (Exception e) {
                            Translations.error(viewer, e);
                            viewer.closeInventory();
                        }
                    });
        }
    }

    public EditorKeyLinkedCratesLayout(Key key, EditorFacade.EditorLayout parent) {
        // The title comes from a translation key, and parent is passed to the base layout.
        super(Translatable.key("editor.titles.key.linked-crates"), parent);
        this.key = key;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // A new list component is created each time a view is prepared.
        addComponent(view, new CratesListComponent());
    }
}
