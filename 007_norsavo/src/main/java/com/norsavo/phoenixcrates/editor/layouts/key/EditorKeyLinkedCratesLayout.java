/*
 * Shows, for one key, the crate types linked to it, and lets the editor unlink or link crates. The
 * link is stored on each crate type as a list of key identifiers, so both unlinking and linking
 * edit that list on the crate and then save the crate through the crates manager. The paginated
 * list reads the linked crates through KeyFacade, draws each with an icon chosen by its engine,
 * and turns a left-click into an unlink. The add button opens a selection menu of crates not yet
 * linked, and the lite edition narrows the candidates and stops linking once one crate is linked.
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
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.limbo.menus.SelectOptionMenu;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.engine.vanilla_model.VanillaModelEngineData;
import com.norsavo.phoenixcrates.managers.keys.Key;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class EditorKeyLinkedCratesLayout extends EditorFacade.EditorLayout {

    /**
     * Inner (non-static) class so the item supplier and click handlers can read the enclosing
     * layout's key and call its translation, label and view methods.
     */
    public class CratesListComponent extends SimplePaginatedList<CrateType> {

        public CratesListComponent() {
            // The item supplier is a lambda over the view, so linked crates are looked up from
            // KeyFacade when the list asks for them rather than captured once at construction.
            super(
                    SlotCompound.fromGrid(10, 3, 7),
                    new PagingData(PaginationSettings.ItemsAlign.LEFT, SlotCompound.from(1, 3), SlotCompound.from(9, 3)),
                    view -> KeyFacade.getLinkedCrates(key));

            // Only the first line of the translated title array is used as the display name; the
            // lore shows the enabled flag and a left-click unlink action.
            setOnItemRender((ctx, index, vItem, crateType) -> vItem
                    .withItem(getDisplayItem(crateType))
                    .withDisplayName(EditorKeyLinkedCratesLayout.this.t("editor.crates.type.title",
                            "%name%", crateType.getFormattedDisplayName(ctx.getViewer()),
                            "%identifier%", crateType.getIdentifier())[0])
                    .withLore(LoreBuilder.builder(EditorKeyLinkedCratesLayout.this)
                            .description(Translatable.key("editor.crates.type.description"))
                            .attribute(EditorKeyLinkedCratesLayout.this.label("enabled"), crateType.isEnabled())
                            .actions(
                                    ClickAction.CUSTOM("unlink", ClickAction.ClickType.LEFT, EditorKeyLinkedCratesLayout.this.label("crate"))
                            ).build()));

            setOnItemClick((ctx, index, crateType) -> {
                Player player = ctx.getViewer();
                // Only left-clicks unlink; any other click type returns without touching the
                // crate.
                if (!ctx.isLeftClick())
                    return;
                // The identifier is removed from the crate's list in place before saving, so if
                // the save throws, the in-memory crate stays unlinked while the error is shown to
                // the player and logged.
                crateType.getLinkedKeysIds().remove(key.getIdentifier());
                try {
                    Crates.getCratesManager().saveCrateType(crateType);
                } catch (Exception ex) {
                    Translations.error(player, ex);
                    Crates.getLogger().error("Error saving crate", ex);
                }
                // The view refresh is scheduled through the sync scheduler with a delay of 1, and
                // it runs whether or not the save succeeded.
                Crates.getScheduler().runSync(player, () -> EditorKeyLinkedCratesLayout.this.updateView(player), 1);
            });
        }

        /**
         * Picks the icon by the engine type's name; any name not matched falls back to the crate's
         * block material, the same as "VANILLA_BLOCK". For example, a "VANILLA_MODEL" crate gets
         * an item built from its engine data's material, custom model data and item model.
         */
        private ItemStack getDisplayItem(CrateType crateType) {
            return switch (crateType.getEngineType().getName()) {
                case "VANILLA_BLOCK" -> crateType.getBlockMaterial().parseItem();
                case "VANILLA_MODEL" -> {
                    // The cast relies on a crate whose engine is named "VANILLA_MODEL" holding
                    // VanillaModelEngineData; other data here would throw ClassCastException.
                    VanillaModelEngineData data = (VanillaModelEngineData) crateType.getEngineData();
                    yield ItemBuilder.of(data.getMaterial())
                            .setCustomModelData(data.getCustomModelData())
                            .setItemModel(data.getItemModel())
                            .build();
                }
                // The shared static skulls are cloned so callers that change the returned item do
                // not alter the template used for later crates.
                case "MODEL_ENGINE" -> MODEL_ENGINE_SKULL.clone();
                case "BETTER_MODEL" -> BETTER_MODEL_SKULL.clone();
                default -> crateType.getBlockMaterial().parseItem();
            };
        }

        /**
         * Builds the add button, working out its candidates and limit state once, when the button
         * is prepared.
         */
        @Override
        public VirtualItem onPrepareAddItem(RenderViewContext ctx) {
            boolean lite = Crates.getPlugin().getEdition() == Edition.LITE;
            List<CrateType> availableCrates = KeyFacade.getNonLinkedCrates(key);
            // Only in the lite edition are non-linked crates that KeyFacade refuses to link
            // removed from the candidates.
            if (lite)
                availableCrates.removeIf(crate -> !KeyFacade.canLinkKey(crate, key));

            // The lite edition allows only one linked crate per key
            boolean isAtLimit = lite && KeyFacade.getLinkedCrates(key).size() >= 1;
            LoreBuilder loreBuilder = LoreBuilder.builder(EditorKeyLinkedCratesLayout.this)
                    .description("&7By clicking here you will be", "&7able to link a crate to this key.")
                    .actions(
                            ClickAction.CUSTOM("link", ClickAction.ClickType.LEFT, EditorKeyLinkedCratesLayout.this.label("crate"))
                    );
            // The lite error line is a supplier that re-reads the linked crate count, unlike
            // isAtLimit, which was fixed above.
            if (lite)
                loreBuilder.error(() -> KeyFacade.getLinkedCrates(key).size() >= 1,
                        Translatable.literal("§cMultiple keys only available on Premium version.",
                                EditorKeyLinkedCratesLayout.this.t("plans.upgrade-at")[0]));
            // The empty check reads the candidate list captured when the button was prepared.
            loreBuilder.error(availableCrates::isEmpty,
                    Translatable.literal("§cThere are no available crates to link."));
            return VirtualItem.from(XMaterial.LIME_STAINED_GLASS_PANE)
                    .withDisplayName("§aLink Crate")
                    .withLore(loreBuilder.build())
                    .whenClick(vClick -> {
                        // Both guards use values computed at preparation: in the lite edition, a
                        // key already linked to one crate has isAtLimit true, so the click does
                        // nothing even though the lore still offers the link action.
                        if (availableCrates.isEmpty() || isAtLimit)
                            return;
                        Player player = vClick.getViewer();
                        try {
                            List<SelectOptionMenu.OptionItem<CrateType>> items = Lists.newArrayList();
                            // Each candidate becomes one option carrying the crate itself, its
                            // engine-based icon, a name with its identifier and a fixed lore.
                            for (CrateType value : availableCrates) {
                                List<String> crateLore = LoreBuilder.builder(EditorKeyLinkedCratesLayout.this)
                                        .description("§7By clicking here, you will link", "§7this crate to the key.")
                                        .actions(
                                                ClickAction.CUSTOM("select", ClickAction.ClickType.LEFT, EditorKeyLinkedCratesLayout.this.label("crate"))
                                        ).build();
                                items.add(new SelectOptionMenu.OptionItem<>(value,
                                        getDisplayItem(value),
                                        "§a" + value.getFormattedDisplayName(player) + " §7(Id: " + value.getIdentifier() + "§7)",
                                        crateLore));
                            }
                            SelectOptionMenu<CrateType> selectionMenu = new SelectOptionMenu<>(
                                    PhoenixCrates.getLegacyInstance(),
                                    "Link Crates",
                                    items,
                                    crate -> {
                                        try {
                                            // The link rule is checked again at selection time;
                                            // when it fails the layout simply reopens with nothing
                                            // linked.
                                            if (!KeyFacade.canLinkKey(crate, key))
                                                EditorKeyLinkedCratesLayout.this.open(player);
                                            else {
                                                // Linking adds the key identifier to the crate's
                                                // list, saves, then reopens this layout to show the
                                                // new link.
                                                crate.getLinkedKeysIds().add(key.getIdentifier());
                                                Crates.getCratesManager().saveCrateType(crate);
                                                EditorKeyLinkedCratesLayout.this.open(player);
                                            }
                                        } catch (Exception ex) {
                                            // A failed save is reported to the player, but the
                                            // layout is not reopened, and the identifier stays in
                                            // the crate's list.
                                            Translations.error(player, ex);
                                        }
                                    }
                            );
                            // Going back from the selection menu returns to this layout without
                            // linking anything.
                            selectionMenu.setBackConsumer(event -> EditorKeyLinkedCratesLayout.this.open(player));
                            selectionMenu.open(player);
                        } catch (Exception ex) {
                            // If building or opening the menu fails, the error is reported and the
                            // player's inventory is closed.
                            Translations.error(player, ex);
                            player.closeInventory();
                        }
                    });
        }
    }

    /**
     * The key whose crate links are edited; the inner component reads it for every lookup, unlink
     * and link.
     */
    private final Key key;

    public EditorKeyLinkedCratesLayout(Key key, EditorFacade.EditorLayout parent) {
        // The title comes from a translation key, and the parent layout is handed to the base
        // editor layout.
        super(Translatable.key("editor.titles.key.linked-crates"), parent);
        this.key = key;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // A new list component is added each time the view is prepared.
        addComponent(view, new CratesListComponent());
    }

    /**
     * Textured skull items created once, when the class loads, from encoded texture strings
     * through the NMS factory; getDisplayItem hands out clones for "MODEL_ENGINE" and
     * "BETTER_MODEL" crates.
     */
    public static ItemStack MODEL_ENGINE_SKULL = Utilities.getNMSFactory().createTexturedSkullFromBase64("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYTFhNTEwM2FmMzgxZjc4OThjNTFlNGQwOTMwZWZmMzNlOWRiMTAxYjkyOWQ4MWVlY2M0NGUzNGNhMTgxNzEwNCJ9fX0=");
    public static ItemStack BETTER_MODEL_SKULL = Utilities.getNMSFactory().createTexturedSkullFromBase64("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYTZjMzhjOTllMWRkNDJkNDEzYTFjYzY5MmE1YTJjOTZiYzQ3MzkzNDI1NDFmNGVkZmU0ZDMxZTk2YjNlY2Q4In19fQ==");

}
