/*
 * Lets a player pick one value from a fixed list of options through a paged chest menu, then
 * writes the choice back as the component's value. A left click on the component turns every
 * option into a display entry through the replaceable parser and opens a nested selection menu
 * over those entries. The menu narrows entries by a text filter kept in the view's metadata and
 * highlights matches in each title. A successful pick stores the value and reopens the parent
 * layout. A hopper button reads a new filter from chat or clears it, and a feather button returns
 * to the parent.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.list;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.ContainerType;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.PaginatedContainerFrame;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.OpenViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.holders.PaginatedContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.pagination.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.CustomLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.EditableObject;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.internal.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.internal.actions.ClickActionsFacade;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.objects.TextReader;
import com.norsavo.phoenixcrates.lib.common.utils.translation.Translatable;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

@Getter
public class EditablePopupList<T> extends EditableObject<T> {

    /**
     * Metadata key under which the selection menu keeps its current filter text on the view, so
     * the filter survives re-renders of that view.
     */
    private static final String FILTER_KEY = "editable.popup-list.filter";

    /**
     * Choices offered in the menu; nulls are stripped once in the constructor, so every entry
     * handed to the parser is non-null.
     */
    protected final List<T> options;
    private final CustomLayout parent;
    /**
     * Turns an option into its menu entry; the default shows a paper item titled with the option's
     * toString() and no description.
     */
    private Function<T, ListItem<T>> parser = (value -> new ListItem<>(value,
            XMaterial.PAPER,
            value.toString(),
            Lists.newArrayList()));

    public EditablePopupList(
            CustomLayout layout,
            ComponentData data,
            @NonNull Translatable displayType,
            List<T> options,
            Supplier<T> currentValue,
            CustomLayout parent
    ) {
        super(layout, data, displayType, currentValue);
        this.options = options;
        // Removes nulls in place on the list the caller passed in, so the caller's list changes
        // too; the default parser would fail on a null through value.toString().
        this.options.removeIf(Objects::isNull);
        this.parent = parent;
        // Entries are rebuilt from the options on every click, so later changes to the options
        // list or the parser show up the next time the menu opens.
        this.setClickAction(
                ClickAction.CHOOSE(ClickAction.ClickType.LEFT, displayType),
                context -> {
                    Player viewer = context.getViewer();
                    List<ListItem<T>> items = Lists.newArrayList();
                    for (T value : this.options) {
                        items.add(parser.apply(value));
                    }
                    // The callback's boolean tells the menu whether the pick succeeded: true after
                    // the value is stored and the parent reopened, false after an exception, which
                    // leaves the menu open for another try.
                    PopupSelectionMenu selection = new PopupSelectionMenu(items, chosenValue -> {
                        try {
                            setValue(context.getContainerView(), chosenValue);
                            this.parent.open(viewer);
                            return true;
                        } catch (Exception e) {
                            viewer.sendMessage("§cAn error has occurred:", e.getMessage());
                            return false;
                        }
                    });
                    selection.open(viewer);
                }
        );
    }

    @Override
    public List<String> getRenderDisplay(RenderViewContext context) {
        // Builds a single lore line from the translated value template, filling in the display
        // type and the current value as rendered by the inherited formatter.
        return Arrays.asList(t(
                "layout.displays.value",
                "%type%", this.displayType,
                "%value%", formatter.apply(getValue())
        ));
    }

    /**
     * Fluent setter that returns this for chaining; it only affects menus opened after the call.
     */
    public EditablePopupList<T> setParser(Function<T, ListItem<T>> parser) {
        this.parser = parser;
        return this;
    }

    private class PopupSelectionMenu extends PaginatedContainerFrame<ListItem<T>> {

        /**
         * Private copy of the entries; fetchItems filters a fresh list each time, so this copy is
         * never narrowed.
         */
        private final List<ListItem<T>> preservedItems;
        private final Function<T, Boolean> whenSelect;
        /**
         * Set after the first successful pick so further clicks on entries in the same menu are
         * ignored.
         */
        private boolean selected;
        private boolean ignoreNextInventoryClose;

        public PopupSelectionMenu(
                List<ListItem<T>> preservedItems,
                Function<T, Boolean> whenSelect
        ) {
            // Entries are laid out left-aligned in the slots of the given grid, with the page
            // arrows placed at (1, 3) and (9, 3).
            super(
                    EditablePopupList.this.layout.getPlugin(),
                    EditablePopupList.this.layout.getTranslationProvider(),
                    new PaginationSettings(
                            SlotCompound.fromGrid(10, 3, 7),
                            PaginationSettings.ItemsAlign.LEFT
                    )
            );
            this.preservedItems = new ArrayList<>(preservedItems);
            this.whenSelect = whenSelect;

            this.setPreviousPageItem((context, display) -> {
                        display.withSlot(1, 3);
                        display.withItem(XMaterial.ARROW);
                        display.withDisplayName(t("layout.extras.previous-page.title")[0]);
                        display.withLore(t("layout.extras.previous-page.description"));
                    }
            );
            this.setNextPageItem((context, display) -> {
                        display.withSlot(9, 3);
                        display.withItem(XMaterial.ARROW);
                        display.withDisplayName(t("layout.extras.next-page.title")[0]);
                        display.withLore(t("layout.extras.next-page.description"));
                    }
            );

            this.setFallbackItem((context, display) -> {
                        display.withItem(XMaterial.GRAY_STAINED_GLASS_PANE);
                        display.withDisplayName("§7");
                    }
            );
            this.setFallbackItem((context, display) -> {
                        display.withItem(XMaterial.GRAY_STAINED_GLASS_PANE);
                        display.withDisplayName("§7");
                    }
            );
        }

        /**
         * Returns the entries whose title contains the filter, ignoring case; with no view or no
         * filter, all entries are returned. For example, the filter "sw" keeps an entry titled
         * "Diamond Sword" and drops "Stone Axe".
         */
        public List<ListItem<T>> fetchItems(ContainerView view) {
            String filter = view == null ? null : this.getFilter(view);

            List<ListItem<T>> list = new ArrayList<>(this.preservedItems);
            if (filter != null) {
                list.removeIf(material -> !material.getTitle()
                        .toLowerCase().contains(filter.toLowerCase()));
            }
            return list;
        }

        @Override
        public void onPrepare(ContainerView ignored) {

        }

        @Override
        public void onOpen(OpenViewContext context) {
            // Titles the menu with the translated select prompt for the component's display type
            // and uses the 9x6 container type.
            context.setContainerTitle(t(
                    Translatable.key(
                            "layout.actions.description.select",
                            "%value%", EditablePopupList.this.displayType
                    )
            )[0]);
            context.setContainerType(ContainerType.CONTAINER_9X6);
        }

        @Override
        public void onRender(RenderViewContext context) {
            // Entries are refiltered on every render, so a changed filter takes effect on the next
            // updateView or open.
            this.setItems(this.fetchItems(context.getContainerView()));
            // When nothing matches, a barrier with a no-data message is placed at (5, 3) and the
            // paged rendering is skipped.
            if (this.getItems().isEmpty()) {
                context.setSlot(5, 3, ItemBuilder.of(XMaterial.BARRIER)
                        .setDisplayName(t(
                                "layout.extras.no-data-found.title"
                        )[0]).setLore(t(
                                "layout.extras.no-data-found.description"
                        ))
                );
            } else {
                super.onRender(context);
            }

            // Fills the last row with black panes; the back and filter buttons set afterwards at
            // columns 5 and 7 take those two slots.
            for (int x = 1; x <= 9; x++) {
                context.setSlot(x, context.getContainerType().getRows(),
                        ItemBuilder.of(XMaterial.BLACK_STAINED_GLASS_PANE)
                                .setDisplayName("§2")
                );
            }

            // The back button appears only when a parent layout was given.
            if (EditablePopupList.this.parent != null) {
                context.setSlot(5, context.getContainerType().getRows(),
                        ItemBuilder.of(XMaterial.FEATHER)
                                .setDisplayName("§6" + t("labels.go-back")[0]),
                        unused -> EditablePopupList.this.parent.open(context.getViewer())
                );
            }

            // The lore shows the current filter in quotes, or None when no filter is set.
            String filter = getFilter(context.getContainerView());
            context.setSlot(7, context.getContainerType().getRows(),
                    ItemBuilder.of(XMaterial.HOPPER)
                            .setDisplayName(t(
                                    "layout.extras.filter.title"
                            )[0])
                            .setLore(t(
                                    "layout.extras.filter.description",
                                    "%filter%", filter == null ? "None" : "\"" + filter + "\""
                            )),
                    click -> {
                        if (click.isLeftClick()) {
                            this.ignoreNextInventoryClose = true;
                            Player player = context.getViewer();

                            String type = "filter";
                            player.sendMessage(String.format("§eWrite the new %s in the chat.", type));
                            // The inventory is closed so the player can type; once input arrives
                            // the menu is reopened on the same view, which keeps its metadata and
                            // filter.
                            player.closeInventory();
                            TextReader.askForInput(player, input -> {
                                if (input != null) {
                                    try {
                                        // Color codes are stripped before storing, so the filter
                                        // is matched against plain text; the confirmation still
                                        // echoes the raw input.
                                        setFilter(context.getContainerView(), ChatColor.stripColor(input));
                                        player.sendMessage(String.format("§a%s successfully updated to \"%s§a\"!", "Filter", input));
                                    } catch (Exception e) {
                                        player.sendMessage("§cAn error has occurred:", e.getMessage());
                                        // On failure this returns without reopening the menu.
                                        return;
                                    }
                                }
                                // Also reached when input is null, so a missing answer reopens the
                                // menu with the old filter.
                                this.open(context.getContainerView());
                            });
                        } else if (click.isRightClick()) {
                            // Right click clears the filter and redraws the same view without a
                            // chat prompt.
                            setFilter(context.getContainerView(), null);
                            updateView(context.getContainerView());
                        }
                    }
            );
        }

        @Override
        public void onRenderItem(PaginatedContainerView view, int index, VirtualItem display, ListItem<T> item) {
            // Each title is prefixed with green and has its matches highlighted, and the lore
            // appends the select action line to the entry's own description.
            String filter = this.getFilter(view);
            display.withItem(item.getMaterial())
                    .withDisplayName("§a" + highlightFilter(item.getTitle(), filter, ChatColor.GREEN))
                    .withLore(ClickActionsFacade.applyActions(EditablePopupList.this.layout, item.getDescription(), ClickAction.SELECT(
                            ClickAction.ClickType.LEFT,
                            EditablePopupList.this.getData().getTitle().colorless().lowercase()
                    )))
                    .whenClick(context -> {
                        // Guard against a second pick; the flag is only set when whenSelect
                        // reports success, so a failed pick can be retried.
                        if (selected) return;
                        if (this.whenSelect.apply(item.getObject())) {
                            this.selected = true;
                        }
                    });
        }

        /**
         * Returns null when no filter is stored on the view.
         */
        public String getFilter(ContainerView view) {
            return view.getMetadataOrNull(FILTER_KEY, String.class);
        }

        public void setFilter(ContainerView view, String filter) {
            view.setMetadata(FILTER_KEY, filter, true);
        }
    }

    @AllArgsConstructor
    @Getter
    public static class ListItem<T> {
        private final T object;
        private final XMaterial material;
        private final String title;
        private final List<String> description;
    }

    // Marks every case-insensitive match of the filter in yellow, then switches back to the reset color
    public static String highlightFilter(String text, String filter, ChatColor reset) {
        // A null or empty filter returns the text unchanged, which also avoids an empty match
        // firing at every index.
        if (filter == null || filter.isEmpty()) return text;

        final int filterLen = filter.length();
        final StringBuilder highlighted = new StringBuilder(text.length() + filterLen * 2);
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            // The bounds check keeps a match from running past the end of the text.
            if (i <= text.length() - filterLen && text.substring(i, i + filterLen).equalsIgnoreCase(filter)) {
                highlighted.append("§e");
                // Copies the matched text in its original casing, since only the comparison
                // ignores case.
                highlighted.append(text, i, i + filterLen);
                highlighted.append(reset);
                // Skips the rest of the match so that, with the loop's ++i, scanning resumes just
                // after it and matches never overlap. For example, highlightFilter("Diamond
                // Sword", "sw", GREEN) matches at index 8 and yields "Diamond §eSw§aord".
                i += filterLen - 1;
            } else {
                highlighted.append(c);
            }
        }
        return highlighted.toString();
    }

}
