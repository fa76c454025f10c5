/*
 * Lists every menu configuration that MenuFactory knows, for choosing one to edit. Each entry
 * shows an icon chosen from its container type, a humanized name with the raw key, and the file
 * path. A left click opens the layout editor on a CrateMenuLayoutTarget for that key, with this
 * layout as the parent.
 */
package com.norsavo.phoenixcrates.editor.layouts.menus;

import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.LoreBuilder;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.editor.LayoutElements;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.menus.MenuFactory;

public class EditorMenuLayoutsLayout extends EditorFacade.EditorLayout {

    public EditorMenuLayoutsLayout(EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.menu-layouts"), parent);
    }

    @Override
    public void onPrepare(ContainerView view) {
        this.addComponent(view, new MenusList());
    }

    /** Picks an icon for a configuration based on the container's configured type. */
    private static org.bukkit.Material iconOf(
            com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.ContainerConfiguration config) {
        // A missing configuration or type yields BOOK. The type is upper-cased first, so
        // "select_reward" matches SELECT_REWARD and gives HOPPER; an unlisted type also gives
        // BOOK.
        final String type = config == null ? null : config.getSettings().getType();
        if (type == null) return org.bukkit.Material.BOOK;
        switch (type.toUpperCase()) {
            case "CONFIRMATION":      return org.bukkit.Material.LIME_DYE;
            case "SELECT_REWARD":     return org.bukkit.Material.HOPPER;
            case "REWARDS_PREVIEW":   return org.bukkit.Material.CHEST;
            case "CRATE_REROLL":      return org.bukkit.Material.ENDER_PEARL;
            case "VIRTUAL_KEYS":      return org.bukkit.Material.TRIPWIRE_HOOK;
            default:                  return org.bukkit.Material.BOOK;
        }
    }

    private class MenusList extends SimplePaginatedList<String> {
        MenusList() {
            super(
                    SlotCompound.fromGrid(10, 3, 7),
                    new com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.PagingData(
                            PaginationSettings.ItemsAlign.LEFT,
                            SlotCompound.from(1, 3),
                            SlotCompound.from(9, 3)),
                    view -> new java.util.ArrayList<>(MenuFactory.getInstance().getConfigurations().keySet()));

            this.setOnItemRender((context, index, item, menu) -> item
                    .withItem(new org.bukkit.inventory.ItemStack(iconOf(MenuFactory.getInstance().getConfigurations().get(menu))))
                    .withDisplayName(t("editor.menu-layouts.menu.title",
                            "%name%", LayoutElements.humanize(menu), "%identifier%", menu)[0])
                    .withLore(LoreBuilder.builder(EditorMenuLayoutsLayout.this)
                            .description(Translatable.key("editor.menu-layouts.menu.description",
                                    "%file%", MenuFactory.getInstance().pathOf(menu)))
                            .actions(ClickAction.EDIT(ClickAction.ClickType.LEFT, label("menu")))
                            .build()));

            this.setOnItemClick((context, index, menu) -> {
                // Only a left click acts. Passing this layout as the parent gives the editor a
                // page to return to.
                if (context.isLeftClick())
                    EditorMenuLayoutsLayout.this.getPlugin().getLayoutEditor().open(context.getViewer(), new CrateMenuLayoutTarget(menu), EditorMenuLayoutsLayout.this);
            });
        }
    }
}
