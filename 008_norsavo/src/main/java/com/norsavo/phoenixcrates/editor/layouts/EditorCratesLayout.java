/*
 * Shows every registered crate type in a paged editor grid, together with a filter selector and an
 * entry into the placed-crates editor. The chosen filter is stored in the view's metadata, and
 * getFilteredCrates reads it when the list asks for its items. Changing the option writes the
 * filter back and refreshes the view. A left click on a crate opens its main settings editor, and
 * a shift-left click gives the viewer one crate. The add slot builds a default crate and opens it,
 * except in the Lite edition once the crate limit is reached, where it closes the menu and shows
 * upgrade hints instead.
 */
package com.norsavo.phoenixcrates.editor.layouts;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.editor.layouts.crate.EditorCrateMainSettingsLayout;
import com.norsavo.phoenixcrates.facades.CrateFacade;
import com.norsavo.phoenixcrates.internal.Addons;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.LoreBuilder;
import com.norsavo.phoenixcrates.internal.PremiumTeaser;
import com.norsavo.phoenixcrates.internal.ServerLinks;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.Ui;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickActionsFacade;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.list.EditableListOption;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.engine.vanilla_model.VanillaModelEngineData;
import com.norsavo.phoenixcrates.registries.InformationRegistry;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class EditorCratesLayout extends EditorFacade.EditorLayout {

    /**
     * Shared skulls for crates whose engine type name is MODEL_ENGINE or BETTER_MODEL.
     * getDisplayItem hands out clones of them.
     */
    public static ItemStack MODEL_ENGINE_SKULL = Utilities.getNMSFactory().createTexturedSkullFromBase64("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYTFhNTEwM2FmMzgxZjc4OThjNTFlNGQwOTMwZWZmMzNlOWRiMTAxYjkyOWQ4MWVlY2M0NGUzNGNhMTgxNzEwNCJ9fX0=");
    public static ItemStack BETTER_MODEL_SKULL = Utilities.getNMSFactory().createTexturedSkullFromBase64("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYTZjMzhjOTllMWRkNDJkNDEzYTFjYzY5MmE1YTJjOTZiYzQ3MzkzNDI1NDFmNGVkZmU0ZDMxZTk2YjNlY2Q4In19fQ==");

    /**
     * View metadata key that holds the selected FilterType for this view.
     */
    private static final String FILTER_TYPE_KEY = "editor.crates.filter.type";

    /**
     * The display names are shown literally through setItemFormatter, not looked up as
     * translations.
     */
    private enum FilterType {
        ALL("All"),
        ONLY_CRATES("Crates"),
        ONLY_LOOTBOXES("Lootboxes");

        private final String displayName;

        FilterType(final String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    public class CratesListComponent extends SimplePaginatedList<CrateType> {

        public CratesListComponent() {
            // The list's items come from getFilteredCrates(view), which reads the current filter
            // from the view each time it is called.
            super(SlotCompound.fromGrid(10, 3, 7), new PagingData(PaginationSettings.ItemsAlign.LEFT, SlotCompound.from(1, 3), SlotCompound.from(9, 3)), view -> getFilteredCrates(view));

            setOnItemRender((context, index, item, crateType) -> {
                // Crates with the Lootbox addon enabled get a small-caps lootbox suffix appended
                // after the translated title.
                item.withItem(getDisplayItem(crateType))
                        .withDisplayName(t("editor.crates.type.title", "%name%", crateType.getFormattedDisplayName(context.getViewer()), "%identifier%", crateType.getIdentifier())[0]
                                + (InformationRegistry.isEnabled(crateType, Addons.LOOTBOX) ? " §e" + Ui.smallCaps("(Lootbox ⭐)") : ""))
                        .withLore(LoreBuilder.builder(EditorCratesLayout.this)
                                .description(Translatable.key("editor.crates.type.description"))
                                .attribute(label("enabled"), crateType.isEnabled())
                                .actions(ClickAction.NAVIGATE, new ClickAction(ClickAction.ClickType.SHIFT_LEFT, label("receive-crate")))
                                .build());
            });

            setOnItemClick((context, index, crateType) -> {
                Player viewer = context.getViewer();

                // Shift-left gives one crate and a plain left click opens the editor. Any right
                // click, shifted or not, does nothing.
                if (context.isShiftClick())
                {
                    if (context.isLeftClick())
                    {
                        // Gives one crate to the viewer themself, then confirms with the
                        // crate-given message naming the viewer.
                        CrateFacade.giveCrate(crateType, viewer, 1, true);

                        Translations.send(context.getViewer(), Translations.t("crate-given", "%amount%", 1, "%player%", viewer.getName()));
                    }
                }
                else if (context.isLeftClick())
                {
                    // Any exception while building or opening the settings editor is reported to
                    // the viewer and the inventory is closed.
                    try {
                        new EditorCrateMainSettingsLayout(crateType, EditorCratesLayout.this).open(viewer);
                    } catch (Exception e) {
                        Translations.error(viewer, e);
                        viewer.closeInventory();
                    }
                }
            });
        }

        @Override
        public VirtualItem onPrepareAddItem(RenderViewContext context) {
            // Example: with a Lite limit of 3 and 3 registered types, limitReached is true. With 2
            // registered, the title shows "(2/3)" and clicks still create a crate.
            boolean lite = Crates.getPlugin().getEdition() == Edition.LITE;
            int liteLimit = CratesManager.liteCrateLimit();
            boolean limitReached = lite && Crates.getCratesManager().countRegisteredTypes() >= liteLimit;

            // Lite always shows the limit warning, and this block always returns, so the plain add
            // item below is used only outside Lite. The error line and upgrade hints are added
            // only once the limit is hit.
            if (lite) {
                LoreBuilder builder = LoreBuilder.builder(EditorCratesLayout.this)
                        .description(Translatable.key("editor.crates.add.description"))
                        .actions(ClickAction.CREATE(ClickAction.ClickType.LEFT, label("crate")))
                        .warning(Translatable.key("editor.crates.add.lite-limit",
                                "%limit%", liteLimit));
                if (limitReached) {
                    builder.error(() -> true, Translatable.key("plans.upgrade-at"));
                }
                List<String> lore = builder.build();

                if (limitReached) {
                    // Upgrade hints shown once the crate limit is reached.
                    lore.addAll(ServerLinks.limitLore());
                    lore.addAll(Arrays.asList(PremiumTeaser.limitLine()));
                }

                String addTitle = t("editor.crates.add.title")[0];
                return VirtualItem.from(Material.LIME_STAINED_GLASS_PANE)
                        .withDisplayName(limitReached
                                ? PremiumTeaser.title(addTitle)
                                : addTitle + " §8(" + Crates.getCratesManager().countRegisteredTypes() + "/" + liteLimit + ")")
                        .withGlow(limitReached)
                        .withLore(lore)
                        .whenClick(click -> {
                            // limitReached was captured when the slot was rendered, so the click
                            // acts on the crate count as it stood at that render.
                            if (limitReached) {
                                // Close the editor and show the limit hint and teaser instead of creating a crate.
                                EditorFacade.keepAfterTeaser(click.getViewer());
                                click.getViewer().closeInventory();
                                ServerLinks.sendLimitHint(click.getViewer());
                                PremiumTeaser.send(click.getViewer(), "crate-limit");
                                return;
                            }
                            createCrate(click.getViewer());
                        });
            }

            // Outside Lite there is no limit, counter or teaser, and a click always goes to
            // createCrate.
            return VirtualItem.from(Material.LIME_STAINED_GLASS_PANE)
                    .withDisplayName(t("editor.crates.add.title")[0])
                    .withLore(ClickActionsFacade.applyActions(EditorCratesLayout.this, Arrays.asList(t("editor.crates.add.description")),
                            ClickAction.CREATE(ClickAction.ClickType.LEFT, label("crate"))))
                    .whenClick(click -> createCrate(click.getViewer()));
        }

        /**
         * Builds a default crate type and opens its settings editor. A failure is handled the same
         * way as opening an existing crate: the error is reported and the inventory is closed.
         */
        private void createCrate(Player viewer) {
            try {
                CrateType newCrateType = CrateFacade.buildDefault(null);
                new EditorCrateMainSettingsLayout(newCrateType, EditorCratesLayout.this).open(viewer);
            } catch (Exception e) {
                Translations.error(viewer, e);
                viewer.closeInventory();
            }
        }
    }

    public EditorCratesLayout(EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crates"), parent);
    }

    /**
     * Picks the icon from the engine type name. The two model-engine names get a cloned shared
     * skull, VANILLA_MODEL builds an item from its engine data's material and model fields, and
     * any other name uses the crate's own item.
     */
    public static ItemStack getDisplayItem(CrateType crateType) {
        switch (crateType.getEngineType().getName()) {
            case "BETTER_MODEL":
                return BETTER_MODEL_SKULL.clone();
            case "MODEL_ENGINE":
                return MODEL_ENGINE_SKULL.clone();
            case "VANILLA_MODEL": {
                // The cast requires VANILLA_MODEL crates to carry VanillaModelEngineData.
                VanillaModelEngineData data = (VanillaModelEngineData) crateType.getEngineData();

                return ItemBuilder.of(data.getMaterial())
                        .setCustomModelData(data.getCustomModelData())
                        .setItemModel(data.getItemModel())
                        .build();
            }
            default:
                return crateType.getItem().build();
        }
    }

    private FilterType getFilterType(ContainerView view) {
        // Falls back to ALL when no filter has been stored for this view.
        return view.getMetadata(FILTER_TYPE_KEY, FilterType.ALL);
    }

    private void setFilterType(ContainerView view, FilterType filterType) {
        view.setMetadata(FILTER_TYPE_KEY, filterType, true);
    }

    /**
     * Lootbox status is checked per crate with InformationRegistry. ONLY_CRATES keeps types
     * without the Lootbox addon, ONLY_LOOTBOXES keeps those with it, and ALL keeps every type.
     */
    private List<CrateType> getFilteredCrates(ContainerView view) {
        FilterType filterType = getFilterType(view);

        return Crates.getCratesManager().getRegisteredTypes().stream()
                .filter(crateType -> {
                    switch (filterType) {
                        case ONLY_CRATES:
                            return !InformationRegistry.isEnabled(crateType, Addons.LOOTBOX);
                        case ONLY_LOOTBOXES:
                            return InformationRegistry.isEnabled(crateType, Addons.LOOTBOX);
                        default:
                            return true;
                    }
                })
                .collect(Collectors.toList());
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The selector starts on the filter stored in the view. The error line is attached only
        // when the Lootbox addon is not enabled overall.
        addComponent(view, new EditableListOption<>(SlotCompound.from(3, 6),
                createData(Material.HOPPER, Constants.addon("Filter"), Translatable.key("editor.crates.type.description")),
                Arrays.asList(FilterType.values()), getFilterType(view))
                .setItemFormatter(option -> Translatable.literal(option.getDisplayName()))
                .setOnOptionChange(value -> {
                    // The filter is stored first and the view refreshed second, so the list reads
                    // the new filter when it redraws.
                    setFilterType(view, value);
                    view.updateView();
                }).addError(!InformationRegistry.isEnabled(Addons.LOOTBOX), Translatable.key("unlock-addon", "%addon%", "Lootbox"))
                .setFixedPosition(true));
        // The placed-crates attribute is the crate count taken once, when this view is prepared.
        addComponent(view, new NavigableComponent(SlotCompound.from(7, 6)
                , createData(Material.COMPASS, Translatable.key("editor.crates.placed-crates.title"), Translatable.key("editor.crates.placed-crates.description"))
                , new EditorPlacedCratesLayout(this))
                .addAttribute(label("placed-crates"), Crates.getCratesManager().getCrates().size())
                .setFixedPosition(true));

        addComponent(view, new CratesListComponent());
    }

}
