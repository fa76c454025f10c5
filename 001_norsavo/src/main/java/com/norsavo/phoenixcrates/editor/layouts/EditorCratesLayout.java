/*
 * Lists every registered crate type in a paged editor grid and lets the viewer open a type's
 * settings, give themselves a placeable crate or a key, or start a new type. The outer layout's
 * onPrepare adds one CratesListComponent. That component reads its rows from the crates manager
 * whenever the view asks for them. It picks each row's icon from the type's engine and dispatches
 * clicks by shift state and mouse button. A trailing add tile builds a default type and opens the
 * main settings layout with this layout as parent, so going back returns here.
 */
package com.norsavo.phoenixcrates.editor.layouts;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.editor.layouts.crate.EditorCrateMainSettingsLayout;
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
import com.norsavo.phoenixcrates.sdk.api.locales.translatable.Translatable;

import java.util.Arrays;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class EditorCratesLayout extends EditorFacade.EditorLayout {
    /**
     * Shared skull icon built once, when the class loads, from a base64 texture. getDisplayItem
     * hands out a clone for each row, so a change to one rendered item never reaches the others.
     */
    public static ItemStack MODEL_ENGINE_SKULL = Utilities.getNMSFactory().createTexturedSkullFromBase64("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYTFhNTEwM2FmMzgxZjc4OThjNTFlNGQwOTMwZWZmMzNlOWRiMTAxYjkyOWQ4MWVlY2M0NGUzNGNhMTgxNzEwNCJ9fX0=");

    // Supports paging
    public class CratesListComponent extends SimplePaginatedList<CrateType> {
        /**
         * The item source is a lambda, so the registered types are fetched when the view renders
         * rather than captured here. Items are aligned left, and the paging controls sit at
         * positions (1,3) and (9,3).
         */
        public CratesListComponent() {
            super(
                    SlotCompound.fromGrid(10, 3, 7),
                    new PagingData(PaginationSettings.ItemsAlign.LEFT, SlotCompound.from(1, 3), SlotCompound.from(9, 3)),
                    view -> Crates.getCratesManager().getRegisteredTypes()
            );

            // The title takes only the first line of the translated array. %name% is filled with
            // the display name formatted for this viewer and %identifier% with the type id. The
            // lore lists the enabled flag and the three actions that setOnItemClick handles.
            setOnItemRender((context, index, item, data) -> item
                    .withItem(getDisplayItem(data))
                    .withDisplayName(t("editor.crates.type.title", "%name%", data.getFormattedDisplayName(context.getViewer()), "%identifier%", data.getIdentifier())[0])
                    .withLore(LoreBuilder.builder(EditorCratesLayout.this)
                            .description(Translatable.key("editor.crates.type.description"))
                            .attribute(label("enabled"), data.isEnabled())
                            .actions(ClickAction.NAVIGATE, new ClickAction(ClickAction.ClickType.SHIFT_LEFT, label("receive-placeable-crate")), new ClickAction(ClickAction.ClickType.SHIFT_RIGHT, label("receive-crate-key"))).build()
                    )
            );

            // Shift is tested before the plain left click, so shift-left and shift-right hand out
            // items and a plain left click opens the editor. A plain right click matches no branch
            // and does nothing.
            setOnItemClick((context, index, item) -> {
                Player viewer = context.getViewer();
                if(context.isShiftClick()) {
                    if(context.isLeftClick()) {
                        // The placeable crate is the type's block turned into an item. It carries
                        // the type identifier under the phoenixcrates:placeable-crate NBT tag,
                        // with the translated name and lore.
                        ItemBuilder builder = ItemBuilder.of(item.getBlockType().createItemStack())
                                .setDisplayName(Translations.t("items.placeable-crate.display-name", "%display_name%", item.getFormattedDisplayName(viewer))[0])
                                .setLore(Translations.t("items.placeable-crate.lore"))
                                .setNbtTag("phoenixcrates:placeable-crate", item.getIdentifier());

                        context.getViewer().getInventory().addItem(builder.build());
                        Translations.send(context.getViewer(), Translations.t("crate-type-received"));
                    }else if(context.isRightClick()) {
                        // Virtual keys are stored as a count in player data rather than given as
                        // items. The fetching notice is sent only when that data is not already
                        // cached, because the fetch below runs in either case.
                        if(item.getKey().isVirtual()) {
                            if(!Crates.getPlayersManager().isDataCached(context.getViewer()))
                                Translations.send(context.getViewer(), "§aFetching from database....");

                            Crates.getPlayersManager().fetchPlayerDataAsync(context.getViewer()).whenComplete((data, __) -> {
                                // Read-modify-write of the count for this type identifier once the
                                // async fetch completes: a stored count of 2 becomes 3, and the
                                // message reports an amount of 1.
                                data.setVirtualKeys(item.getIdentifier(), data.getVirtualKeys(item.getIdentifier()) + 1);
                                Translations.send(context.getViewer(), Translations.t("crate-virtual-key-received", "%display_name%", item.getFormattedDisplayName(context.getViewer()), "%amount%", 1));
                            });
                        }else{
                            // Physical key: the type's key item is copied with its amount forced
                            // to 1, so exactly one key is given whatever the template stack holds.
                            ItemBuilder builder = ItemBuilder.of(item.getKeyItemStack())
                                    .setAmount(1);
                            context.getViewer().getInventory().addItem(builder.build());
                            Translations.send(context.getViewer(), Translations.t("crate-key-received", "%display_name%", item.getFormattedDisplayName(context.getViewer()), "%amount%", 1));
                        }
                    }
                }else if(context.isLeftClick()) {
                    // Building or opening the settings layout can throw. The error is reported to
                    // the viewer and the inventory is closed rather than leaving a half-built menu
                    // open.
                    try {
                        new EditorCrateMainSettingsLayout(item, EditorCratesLayout.this).open(viewer);
                    } catch (Exception e) {
                        Translations.error(viewer, e);
                        viewer.closeInventory();
                    }
                }
            });
        }

        /**
         * Chooses the row icon by engine name. Model-engine types share a clone of the skull.
         * Vanilla-model types use their engine data's material with its custom model data. Block
         * types, and any unrecognised engine name, fall back to the block material.
         */
        private ItemStack getDisplayItem(CrateType type) {
            switch(type.getEngineType().getName()) {
                case "MODEL_ENGINE":
                    return MODEL_ENGINE_SKULL.clone();
                case "VANILLA_BLOCK":
                    return type.getBlockMaterial().parseItem();
                case "VANILLA_MODEL":
                    // The cast assumes a VANILLA_MODEL engine always carries
                    // VanillaModelEngineData; any other data class would throw ClassCastException
                    // while rendering.
                    VanillaModelEngineData data = (VanillaModelEngineData) type.getEngineData();
                    return ItemBuilder.of(data.getMaterial()).setCustomModelData(data.getCustomModelData()).build();
                default:
                    return type.getBlockMaterial().parseItem();
            }
        }

        @Override
        public VirtualItem onPrepareAddItem(RenderViewContext context) {

            // The lore starts from the translated add description with the left-click create
            // action appended. The list is extended below when the type limit is reached.
            List<String> lore = ClickActionsFacade.applyActions(
                    EditorCratesLayout.this,
                    Arrays.asList(t("editor.crates.add.description")),
                    ClickAction.CREATE(ClickAction.ClickType.LEFT, label("crate"))
            );

            // With five or more registered types, the tile still renders but shows a red limit
            // note.
            if(Crates.getCratesManager().getRegisteredTypes().size() >= 5) {
                lore.add("§cMaximum limit reached for lite version.");
            }

            return VirtualItem.from(XMaterial.LIME_STAINED_GLASS_PANE)
                    .withDisplayName(t("editor.crates.add.title")[0])
                    .withLore(lore)
                    .whenClick(context2 -> {
                        // The count is checked again at click time because the registered set can
                        // change between render and click. For example, four types at render time
                        // with a fifth added before the click means nothing is created.
                        if(Crates.getCratesManager().getRegisteredTypes().size() >= 5) {
                            return;
                        }

                        Player viewer = context2.getViewer();
                        try {
                            // A fresh default type is opened directly in the settings layout, with
                            // this layout as its parent for navigation back.
                            CrateType type = CrateType.buildDefault(null);
                            new EditorCrateMainSettingsLayout(type, EditorCratesLayout.this).open(viewer);
                        } catch (Exception e) {
                            Translations.error(viewer, e);
                            viewer.closeInventory();
                        }
                    });
        }
    }

    /**
     * The title comes from a translation key, and parent is the layout that going back leads to.
     */
    public EditorCratesLayout(EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crates"), parent);
    }

    @Override
    public void onPrepare(ContainerView view) {
        addComponent(view, new CratesListComponent());
    }

}
