/*
 * Pages a list of entries over the slots of a PaginationSettings compound and renders one page at
 * a time. open hands the viewer a PaginatedContainerView, and onRender reads the current page from
 * that view, slices the list to that page and fills the compound row by row. Each entry goes to
 * onRenderItem, and unused slots get the fallback item if one is set. Previous/next buttons are
 * added only where a page exists in that direction, and their clicks change the page held by the
 * view. Entries and button consumers are set through setters, and each render reads them afresh.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container;

import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.holders.PaginatedContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.pagination.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.CustomLayout;
import com.norsavo.phoenixcrates.lib.common.utils.translation.Translatable;
import com.norsavo.phoenixcrates.lib.common.utils.translation.TranslationProvider;
import com.norsavo.phoenixcrates.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A layout that spreads a list of entries over the pagination slots, one page at a time, with
 * optional previous/next buttons and a filler for unused slots. The current page lives in the
 * PaginatedContainerView.
 */
public abstract class PaginatedContainerFrame<T> extends CustomLayout {

    /**
     * Supplies the slot compound that entries are placed in and the alignment used for a partly
     * filled row; fixed once constructed.
     */
    private final PaginationSettings paginationSettings;
    /**
     * Never null: setItems swaps in an empty list for null.
     */
    private List<T> items = new ArrayList<>();
    /**
     * Fills the VirtualItem for slots that get no entry; when null, those slots are skipped.
     */
    private VirtualItem.VirtualItemConsumer fallbackItem;
    private VirtualItem.VirtualItemConsumer previousPageItem;
    private VirtualItem.VirtualItemConsumer nextPageItem;

    public PaginatedContainerFrame(JavaPlugin plugin, TranslationProvider translationProvider, PaginationSettings paginationSettings) {
        super(plugin, translationProvider, Translatable.empty(), null);
        this.paginationSettings = paginationSettings;
    }

    /**
     * Fills the item for the entry at the given index (across all pages).
     */
    public abstract void onRenderItem(PaginatedContainerView view, int index, VirtualItem item, T value);

    @Override
    public void open(Player viewer) {
        // A PaginatedContainerView is what lets onRender read and switch the page; any other view
        // type renders page 1 with no buttons.
        open(new PaginatedContainerView(this, viewer));
    }

    /**
     * At least one page, even with no entries: 10 entries over 7 slots give 2 pages.
     */
    public int getMaxPages() {
        // The floor of 1 avoids dividing by zero when the compound has no slots.
        int perPage = Math.max(1, paginationSettings.getCompound().length());
        // Empty list: ceil(0 / 7) = 0, raised to 1; 10 entries over 7 slots: ceil(1.43) = 2.
        return Math.max(1, (int) Math.ceil(items.size() / (double) perPage));
    }

    /**
     * Enough rows for the lowest pagination slot plus one for the page buttons.
     */
    @Override
    protected int getNeededRows(ContainerView view) {
        // Starts at row 1, so a compound with no slots still asks for rows from that floor.
        int lastRow = 1;
        for (int slot : paginationSettings.getCompound().asArray()) {
            lastRow = Math.max(lastRow, InventoryUtil.getXYPosition(slot)[1]);
        }
        // Adds one row below the lowest pagination row for the buttons and keeps the result within
        // a chest's 1 to 6 rows.
        return MathUtil.clamp(lastRow + 1, 1, 6);
    }

    @Override
    public void onRender(RenderViewContext context) {
        super.onRender(context);
        ContainerView view = context.getContainerView();
        PaginatedContainerView paginated = view instanceof PaginatedContainerView ? (PaginatedContainerView) view : null;
        // Clamping keeps a page that went stale in range, for example page 5 after setItems shrank
        // the list to 2 pages.
        int page = paginated == null ? 1 : MathUtil.clamp(paginated.getCurrentPage(), 1, getMaxPages());

        int perPage = paginationSettings.getCompound().length();
        // Capping at items.size() keeps subList from throwing; 10 entries, 7 per page, page 2:
        // from = 7, and the page holds entries 7 to 9.
        int from = Math.min((page - 1) * perPage, items.size());
        List<T> pageItems = items.subList(from, Math.min(from + perPage, items.size()));

        // Rows are filled in order; a row only partly used on the last page is aligned.
        int next = 0;
        // Each group is filled in turn, and next counts how many of this page's entries earlier
        // rows used.
        for (int[] row : paginationSettings.getCompound().clone().horizontalGroups()) {
            // Entries this row takes, never below 0 once the page runs out: 3 left for a 7-slot
            // row gives 3; none left gives 0.
            int count = Math.max(0, Math.min(row.length, pageItems.size() - next));
            // With 7 slots and 3 entries, CENTER gives (7 - 3) / 2 = 2, so slots 2 to 4 are
            // filled; RIGHT gives 4, so slots 4 to 6; any other alignment starts at 0.
            int offset = switch (paginationSettings.getAlign()) {
                case CENTER -> (row.length - count) / 2;
                case RIGHT -> row.length - count;
                default -> 0;
            };
            for (int j = 0; j < row.length; j++) {
                VirtualItem item = new VirtualItem().withSlot(row[j]);
                if (j >= offset && j < offset + count) {
                    // The entry's page position is next + j - offset, and adding from turns it
                    // into its index across all pages; paginated is null when the view is not a
                    // PaginatedContainerView.
                    onRenderItem(paginated, from + next + j - offset, item, pageItems.get(next + j - offset));
                } else if (fallbackItem != null) {
                    fallbackItem.accept(context, item);
                    // Forces the slot back in case the fallback consumer set another one.
                    item.withSlot(row[j]);
                } else {
                    // Without a fallback, an unused slot is left as it is and nothing renders
                    // there.
                    continue;
                }
                item.render(context);
            }
            next += count;
        }

        // Previous appears only from page 2 on, and next only before the last page; with no
        // paginated view neither appears.
        if (paginated != null && page > 1) {
            renderPageButton(context, previousPageItem, page - 1, click -> paginated.switchToPreviousPage());
        }
        if (paginated != null && page < getMaxPages()) {
            renderPageButton(context, nextPageItem, page + 1, click -> paginated.switchToNextPage());
        }
    }

    /**
     * The button's own click handler runs before the page changes; %page% in its name and lore
     * becomes the target page.
     */
    private void renderPageButton(RenderViewContext context, VirtualItem.VirtualItemConsumer button, int targetPage, Consumer<ClickViewContext> switcher) {
        // An unset button consumer means no button in that direction.
        if (button == null) return;
        VirtualItem item = new VirtualItem();
        button.accept(context, item);
        String page = String.valueOf(targetPage);
        // On page 3, the previous button's %page% reads 2 and the next button's reads 4.
        item.withDisplayName(item.getDisplayName().replace("%page%", page));
        List<String> lore = new ArrayList<>();
        for (String line : item.getLore()) lore.add(line.replace("%page%", page));
        item.withLore(lore);
        // The consumer's own handler is kept so the wrapper can run it before the page switch.
        Consumer<ClickViewContext> own = item.getClickConsumer();
        item.whenClick(click -> {
            own.accept(click);
            switcher.accept(click);
        });
        item.render(context);
    }

    public List<T> getItems() {
        // Hands out the live list, so changes made through it show on the next render.
        return items;
    }

    /**
     * Replaces the entries; open views show them on their next render.
     */
    public void setItems(List<T> items) {
        // Copies the given list, so later edits to the caller's list don't reach the frame.
        this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
    }

    public PaginationSettings getPaginationSettings() {
        return paginationSettings;
    }

    public void setFallbackItem(VirtualItem.VirtualItemConsumer fallbackItem) {
        this.fallbackItem = fallbackItem;
    }

    public void setPreviousPageItem(VirtualItem.VirtualItemConsumer previousPageItem) {
        this.previousPageItem = previousPageItem;
    }

    public void setNextPageItem(VirtualItem.VirtualItemConsumer nextPageItem) {
        this.nextPageItem = nextPageItem;
    }
}
