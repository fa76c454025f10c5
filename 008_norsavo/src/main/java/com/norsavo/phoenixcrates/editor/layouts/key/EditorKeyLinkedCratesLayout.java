/*
 * Shows, in one paginated editor page, the crates linked to a key. Crates hold the link through
 * their list of linked key ids, so both actions change and save a crate, never the key. A left
 * click on a listed crate removes the key id, saves the crate and refreshes the view one tick
 * later. The add item opens a selection menu of crates that are not yet linked; choosing one adds
 * the key id, saves, and reopens this layout. When the plugin edition is LITE, a key may have at
 * most one linked crate, and candidates are also filtered through KeyFacade.canLinkKey.
 */
package com.norsavo.phoenixcrates.editor.layouts.key;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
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
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.limbo.menus.SelectOptionMenu;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.engine.vanilla_model.VanillaModelEngineData;
import com.norsavo.phoenixcrates.managers.keys.Key;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class EditorKeyLinkedCratesLayout extends EditorFacade.EditorLayout {

    /**
     * Shared icon for crates whose engine is MODEL_ENGINE. getDisplayItem hands out clones, so
     * rendered items never change this static stack.
     */
    public static ItemStack MODEL_ENGINE_SKULL = Utilities.getNMSFactory().createTexturedSkullFromBase64("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYTFhNTEwM2FmMzgxZjc4OThjNTFlNGQwOTMwZWZmMzNlOWRiMTAxYjkyOWQ4MWVlY2M0NGUzNGNhMTgxNzEwNCJ9fX0=");
    public static ItemStack BETTER_MODEL_SKULL = Utilities.getNMSFactory().createTexturedSkullFromBase64("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYTZjMzhjOTllMWRkNDJkNDEzYTFjYzY5MmE1YTJjOTZiYzQ3MzkzNDI1NDFmNGVkZmU0ZDMxZTk2YjNlY2Q4In19fQ==");

    /**
     * The key being edited; its identifier is what gets added to or removed from each crate's
     * linked key ids.
     */
    private final Key key;

    public EditorKeyLinkedCratesLayout(Key key, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.key.linked-crates"), parent);
        this.key = key;
    }

    @Override
    public void onPrepare(ContainerView view) {
        this.addComponent(view, new CratesListComponent());
    }

    /**
     * List entries are the crate types linked to the key, each drawn with its engine icon and
     * offering a left-click unlink.
     */
    public class CratesListComponent extends SimplePaginatedList<CrateType> {

        public CratesListComponent() {
            // The data source is a function of the view, so the linked crates are looked up
            // through KeyFacade when the list asks for them, not captured once in this
            // constructor.
            super(
                    SlotCompound.fromGrid(10, 3, 7),
                    new PagingData(PaginationSettings.ItemsAlign.LEFT, SlotCompound.from(1, 3), SlotCompound.from(9, 3)),
                    (view) -> KeyFacade.getLinkedCrates(key)
            );

            // t returns an array and only its first element is used as the name, with %name% and
            // %identifier% filled from the crate.
            this.setOnItemRender((context, index, item, crateType) -> item.withItem(getDisplayItem(crateType))
                    .withDisplayName(t("editor.crates.type.title", "%name%", crateType.getFormattedDisplayName(context.getViewer()), "%identifier%", crateType.getIdentifier())[0])
                    .withLore(LoreBuilder.builder(EditorKeyLinkedCratesLayout.this)
                            .description(Translatable.key("editor.crates.type.description"))
                            .attribute(label("enabled"), crateType.isEnabled())
                            .actions(ClickAction.CUSTOM("unlink", ClickAction.ClickType.LEFT, label("crate")))
                            .build()));

            this.setOnItemClick((context, index, crateType) -> {
                final Player viewer = context.getViewer();
                if (context.isLeftClick()) {
                    // Unlinking only edits this crate's list; if the key id is absent, remove does
                    // nothing and the crate is still saved.
                    crateType.getLinkedKeysIds().remove(key.getIdentifier());

                    // A failed save is shown to the viewer and logged, but the in-memory removal
                    // stays and the refresh below still runs.
                    try {
                        Crates.getCratesManager().saveCrateType(crateType);
                    } catch (Exception e) {
                        Translations.error(viewer, e);
                        Crates.getLogger().error("Error saving crate", e);
                    }

                    // The redraw runs on the sync scheduler one tick later, after the click
                    // handler has returned, and then shows the updated linked set.
                    Crates.getScheduler().runSync(viewer, () -> updateView(viewer), 1L);
                }
            });
        }

        /**
         * Picks an icon from the engine type name; any unknown name falls back to the block
         * material, as VANILLA_BLOCK does.
         */
        private ItemStack getDisplayItem(CrateType type) {
            switch (type.getEngineType().getName()) {
                case "VANILLA_BLOCK":
                    return new ItemStack(type.getBlockMaterial());
                case "MODEL_ENGINE":
                    return MODEL_ENGINE_SKULL.clone();
                case "VANILLA_MODEL":
                    // The cast requires a VANILLA_MODEL crate to carry VanillaModelEngineData; the
                    // item copies its material, custom model data and item model.
                    VanillaModelEngineData data = (VanillaModelEngineData)type.getEngineData();
                    return ItemBuilder.of(data.getMaterial()).setCustomModelData(data.getCustomModelData()).setItemModel(data.getItemModel())
                            .build();
                case "BETTER_MODEL":
                    return BETTER_MODEL_SKULL.clone();
                default:
                    return new ItemStack(type.getBlockMaterial());
            }
        }

        @Override
        public VirtualItem onPrepareAddItem(RenderViewContext context) {
            final boolean lite = Crates.getPlugin().getEdition() == Edition.LITE;
            // Candidates are computed once, when the add item is prepared; the click handler below
            // reuses this same list. removeIf needs the returned list to be mutable.
            final List<CrateType> nonLinkedCrates = KeyFacade.getNonLinkedCrates(key);
            if (lite)
                nonLinkedCrates.removeIf(crateType -> !KeyFacade.canLinkKey(crateType, key));

            // Example: with the LITE edition and one crate already linked, exceeded is true, so
            // the item glows, shows the premium title and extra lines, and a click only sends the
            // teaser.
            final boolean exceeded = lite && KeyFacade.getLinkedCrates(key).size() >= 1;

            final LoreBuilder loreBuilder = LoreBuilder.builder(EditorKeyLinkedCratesLayout.this)
                    .description("&7By clicking here you will be", "&7able to link a crate to this key.")
                    .actions(ClickAction.CUSTOM("link", ClickAction.ClickType.LEFT, label("crate")));
            // Each error line is added only when its supplier returns true, so an empty candidate
            // list still produces the message even outside LITE.
            if (lite) loreBuilder.error(() -> KeyFacade.getLinkedCrates(key).size() >= 1, Translatable.key("plans.upgrade-at"));
            loreBuilder.error(nonLinkedCrates::isEmpty, Translatable.literal("§cThere are no available crates to link."));
            final List<String> lore = loreBuilder.build();
            // Teaser lines go after the built lore, below the description, actions and errors.
            if (exceeded) lore.addAll(Arrays.asList(PremiumTeaser.limitLine()));

            return VirtualItem.from(Material.LIME_STAINED_GLASS_PANE)
                    .withDisplayName(exceeded ? PremiumTeaser.title("Link Crate") : "§aLink Crate")
                    .withGlow(exceeded)
                    .withLore(lore)
                    .whenClick(click -> {
                        if (exceeded) {
                            PremiumTeaser.sendAndClose(click.getViewer(), "key-links");
                            return;
                        }
                        // With no candidates the click does nothing; the lore already carries the
                        // error line.
                        if (nonLinkedCrates.isEmpty())
                            return;

                        final Player viewer = click.getViewer();
                        try {
                            List<SelectOptionMenu.OptionItem<CrateType>> items = Lists.newArrayList();

                            // One option per candidate, showing the crate's engine icon and its
                            // name with its identifier.
                            for (CrateType value : nonLinkedCrates) {
                                final List<String> crateLore = LoreBuilder.builder(EditorKeyLinkedCratesLayout.this)
                                        .description("§7By clicking here, you will link", "§7this crate to the key.")
                                        .actions(ClickAction.CUSTOM("select", ClickAction.ClickType.LEFT, label("crate")))
                                        .build();

                                items.add(new SelectOptionMenu.OptionItem<>(value, getDisplayItem(value),
                                        "§a" + value.getFormattedDisplayName(viewer) + " §7(Id: " + value.getIdentifier() + "§7)", crateLore));
                            }

                            SelectOptionMenu<CrateType> selection = new SelectOptionMenu<>(PhoenixCrates.getLegacyInstance(), "Link Crates", items, (crateType) -> {
                                try {
                                    // The rule is checked again on selection, because links may
                                    // have changed since the menu was built; a refused crate just
                                    // returns the viewer to this layout.
                                    if (!KeyFacade.canLinkKey(crateType, key)) {
                                        open(viewer);
                                        return;
                                    }

                                    // Because only non-linked crates are offered, this add does
                                    // not create a duplicate id for the crate chosen.
                                    crateType.getLinkedKeysIds().add(key.getIdentifier());
                                    Crates.getCratesManager().saveCrateType(crateType);

                                    open(viewer);
                                } catch (Exception e) {
                                    Translations.error(viewer, e);
                                }
                            });

                            // Going back from the selection menu reopens this layout without
                            // linking anything.
                            selection.setBackConsumer(event -> open(viewer));

                            selection.open(viewer);
                        } catch (Exception e) {
                            Translations.error(viewer, e);
                            viewer.closeInventory();
                        }
                    });
        }

    }

}
