/*
 * Edits one value by choosing it from a paged popup list. The editor copies its options without
 * nulls. A left click turns each option into a ListItem through the parser and opens a
 * PopupSelectionMenu for the layout and view holding the editor. The popup keeps its text filter
 * as metadata on the view passed to its hooks. It works out the matching entries again on every
 * call, so the paged list, the empty marker and the highlighting all use the same filter. Clicking
 * an entry stores the option and reopens the owner. The back button reopens the owner without
 * changing the value.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.list;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickActionsFacade;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.EditableObject;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.objects.TextReader;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import lombok.Getter;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Value editor whose left click opens a paged popup listing the options, with a text filter.
 * Choosing an option stores it and returns to the layout the editor sits in.
 */
@Getter
public class EditablePopupList<T> extends EditableObject<T> {

    /**
     * Metadata key for the filter text on the popup's view; one key serves every popup instance.
     */
    private static final String FILTER_KEY = "editable.popup-list.filter";

    protected final List<T> options;
    /**
     * By default each option shows as paper titled with its toString() and no description.
     */
    private Function<T, ListItem<T>> parser = value -> new ListItem<>(value, Material.PAPER, value.toString(), new ArrayList<>());
    /**
     * Whether the popup offers the text filter; short fixed lists turn it off.
     */
    private boolean filterable = true;

    public EditablePopupList(SlotCompound slot, ComponentData data, Translatable displayType, List<T> options, T currentValue) {
        super(slot, data, displayType, currentValue);
        // Copied so later changes to the caller's list don't alter the choices. Nulls are removed
        // so the default parser's value.toString() never meets a null.
        this.options = new ArrayList<>(options);
        this.options.removeIf(Objects::isNull);
        setClickAction(ClickAction.CHOOSE(ClickAction.ClickType.LEFT, this.displayType), context -> {
            // Options are parsed at click time, so a parser set later still applies.
            List<ListItem<T>> items = new ArrayList<>();
            for (T option : this.options) items.add(parser.apply(option));
            // The popup gets the owner's layout and view so it can store the choice there and
            // return to the same view.
            new PopupSelectionMenu(getContainerLayout(), getContainerView(), items).open(context.getViewer());
        });
    }

    @Override
    public List<String> getRenderDisplay(RenderViewContext context) {
        // Single display line: the translation's %type% is filled with the display type and
        // %value% with the formatted current value.
        return Arrays.asList(_t("layout.displays.value", "%type%", this.displayType, "%value%", this.formatter.apply(getValue().get())));
    }

    public EditablePopupList<T> setParser(Function<T, ListItem<T>> parser) {
        this.parser = parser;
        return this;
    }

    public EditablePopupList<T> setFilterable(boolean filterable) {
        this.filterable = filterable;
        return this;
    }

    /**
     * One option as the popup shows it.
     */
    @Getter
    public static class ListItem<T> {
        private final T object;
        private final ItemStack item;
        private final String title;
        private final List<String> description;

        public ListItem(T object, ItemStack item, String title, List<String> description) {
            this.object = object;
            this.item = item;
            this.title = title;
            this.description = description;
        }

        public ListItem(T object, Material material, String title, List<String> description) {
            this(object, new ItemStack(material), title, description);
        }

        public ListItem(T object, XMaterial material, String title, List<String> description) {
            this(object, material.parseItem(), title, description);
        }
    }

    /**
     * The popup: options matching the filter (case-insensitive, on the title) over four rows,
     * with back and filter buttons on the bottom row.
     */
    private class PopupSelectionMenu extends ContainerLayout {
        /**
         * Where a choice or the back button returns: the owner layout is reopened on this exact
         * view.
         */
        private final ContainerLayout owner;
        private final ContainerView ownerView;
        private final List<ListItem<T>> items;

        PopupSelectionMenu(ContainerLayout owner, ContainerView ownerView, List<ListItem<T>> items) {
            super(owner.getPlugin(), owner.getTranslationProvider(),
                    Translatable.key("layout.actions.description.select", "%value%", EditablePopupList.this.displayType), null);
            this.owner = owner;
            this.ownerView = ownerView;
            this.items = items;
        }

        @Override
        public void onPrepare(ContainerView view) {
            // Entries go in the grid slots. The corner slots of the bottom row (columns 1 and 9 of
            // row 6) go to paging. The list reads entries through filtered on each refresh, so a
            // changed filter shows after the next render.
            SimplePaginatedList<ListItem<T>> list = new SimplePaginatedList<>(SlotCompound.fromGrid(10, 4, 7),
                    new PagingData(PaginationSettings.ItemsAlign.LEFT, SlotCompound.from(1, 6), SlotCompound.from(9, 6)),
                    this::filtered);
            // The title starts in green and highlightFilter is given GREEN as its reset. After a
            // yellow match, the rest of the title returns to green.
            list.setOnItemRender((context, index, display, item) -> display
                    .withItem(item.getItem())
                    .withDisplayName("§a" + highlightFilter(item.getTitle(), getFilter(view), ChatColor.GREEN))
                    .withLore(ClickActionsFacade.applyActions(this, item.getDescription(),
                            ClickAction.SELECT(ClickAction.ClickType.LEFT, EditablePopupList.this.displayType))));
            list.setOnItemClick((context, index, item) -> {
                // The value is stored on the owner view before it is opened, so the owner renders
                // the new choice.
                safeSetValue(ownerView, item.getObject(), false);
                owner.open(ownerView);
            });
            addComponent(view, list);
        }

        @Override
        public void onOpen(OpenViewContext context) {
            // t returns lines; only the first is used as the title.
            context.setContainerTitle(t(getTitle())[0]);
            context.setContainerType(ContainerType.CONTAINER_9X6);
        }

        @Override
        protected int getNeededRows(ContainerView view) {
            return 6;
        }

        @Override
        public void onRender(RenderViewContext context) {
            ContainerView view = context.getContainerView();
            // A barrier in column 5 of row 3 marks an empty result, whether the filter hides every
            // entry or there are no options.
            if (filtered(view).isEmpty()) {
                context.setSlot(5, 3, ItemBuilder.of(XMaterial.BARRIER)
                        .setDisplayName(t("layout.extras.no-data-found.title")[0])
                        .setLore(t("layout.extras.no-data-found.description")));
            }
            // The bottom row is filled with panes before the components render. The back and
            // filter buttons are set afterwards, so they take columns 5 and 7 over the panes.
            for (int x = 1; x <= 9; x++) {
                context.setSlot(x, 6, ItemBuilder.of(XMaterial.BLACK_STAINED_GLASS_PANE).setDisplayName("§2"));
            }
            super.onRender(context);

            context.setSlot(5, 6, ItemBuilder.of(XMaterial.FEATHER).setDisplayName("§6" + t("labels.go-back")[0]),
                    click -> owner.open(ownerView));

            // Without filtering only the back button is added; the filter is then never set, so
            // every option shows.
            if (!filterable) return;
            String filter = getFilter(view);
            context.setSlot(7, 6, ItemBuilder.of(XMaterial.HOPPER)
                            .setDisplayName(t("layout.extras.filter.title")[0])
                            .setLore(t("layout.extras.filter.description", "%filter%", filter == null ? "None" : "\"" + filter + "\"")),
                    click -> {
                        if (click.isRightClick()) {
                            // Right click clears the filter in place.
                            setFilter(view, null);
                            // Redraws the current view in place, so the player stays in the popup
                            // with all entries shown.
                            updateView(view);
                            return;
                        }
                        Player player = click.getViewer();
                        player.sendMessage("§eWrite the new filter in the chat.");
                        // The inventory is closed so the player can type in chat.
                        player.closeInventory();
                        // A null input keeps the filter but still reopens the popup.
                        TextReader.askForInput(player, input -> {
                            // Colour codes are stripped so typed formatting doesn't become part of
                            // the text matched against titles. The popup reopens on the same view,
                            // which still holds the metadata.
                            if (input != null) setFilter(view, ChatColor.stripColor(input));
                            open(view);
                        });
                    });
        }

        private List<ListItem<T>> filtered(ContainerView view) {
            String filter = getFilter(view);
            List<ListItem<T>> list = Lists.newArrayList(items);
            // Substring match on the title, ignoring case; a null filter keeps every entry and an
            // empty one also matches all. Works on a copy, so items itself never shrinks.
            if (filter != null) list.removeIf(item -> !item.getTitle().toLowerCase().contains(filter.toLowerCase()));
            return list;
        }

        private String getFilter(ContainerView view) {
            // Null when no filter is set, which filtered and the filter button's lore both treat
            // as "no filter".
            return view.getMetadataOrNull(FILTER_KEY, String.class);
        }

        private void setFilter(ContainerView view, String filter) {
            // Null removes the key rather than storing an empty value, so getFilter returns null
            // again.
            if (filter == null) view.removeMetadata(FILTER_KEY);
            else view.setMetadata(FILTER_KEY, filter, true);
        }
    }

    /**
     * Marks every case-insensitive match of the filter in yellow, then switches back to reset.
     * Matches never overlap.
     */
    public static String highlightFilter(String text, String filter, ChatColor reset) {
        // Nothing to mark: the text comes back unchanged.
        if (filter == null || filter.isEmpty()) return text;
        // Room for the text plus two colour codes; more matches just make the builder grow.
        StringBuilder highlighted = new StringBuilder(text.length() + filter.length() * 2);
        for (int i = 0; i < text.length(); i++) {
            // The bound check keeps the substring inside the text near the end. Example: "Golden"
            // with filter "gold" matches at 0 and gives "§eGold§aen" when reset is GREEN.
            if (i <= text.length() - filter.length() && text.substring(i, i + filter.length()).equalsIgnoreCase(filter)) {
                highlighted.append("§e").append(text, i, i + filter.length()).append(reset);
                // Skips the rest of the match, minus one because the loop also increments. So
                // "aaa" with filter "aa" marks only the first two characters.
                i += filter.length() - 1;
            } else {
                highlighted.append(text.charAt(i));
            }
        }
        return highlighted.toString();
    }
}
