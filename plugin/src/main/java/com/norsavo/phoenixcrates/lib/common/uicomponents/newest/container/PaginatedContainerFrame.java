/*
 * All entries, button consumers and the filler live on the layout and are shared by every view;
 * only the current page belongs to the view. onRender clamps that page, cuts out its slice of
 * entries and walks the slot groups, filling each group from the front of the slice. Leftover
 * slots get the filler, and the page buttons are drawn after the entries.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container;

import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.PaginatedContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.sdk.core.locales.providers.PluginTranslationsProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import lombok.Getter;

import org.bukkit.entity.Player;

/**
 * A layout that spreads a list of entries over the pagination slots, one page at a time, with
 * optional previous/next buttons and a filler for unused slots. The current page lives in the
 * PaginatedContainerView.
 */
@Deprecated
@Getter
public abstract class PaginatedContainerFrame<T> extends ContainerLayout {

    /**
     * Gives the pagination slots, whether groups run as rows or columns, and how a partly filled
     * group is aligned.
     */
    private final PaginationSettings paginationSettings;
    /**
     * Replaced as a whole by setItems and never changed in place here.
     */
    private List<T> items = new ArrayList<>();
    /**
     * Fills slots that have no entry on the current page; when null, those slots are left
     * untouched.
     */
    private VirtualItem.VirtualItemConsumer fallbackItem;
    private VirtualItem.VirtualItemConsumer previousPageItem;
    private VirtualItem.VirtualItemConsumer nextPageItem;

    public PaginatedContainerFrame(ServerPlugin plugin, PluginTranslationsProvider translationProvider, PaginationSettings paginationSettings) {
        // Starts with an empty title and no parent layout.
        super(plugin, translationProvider, Translatable.empty(), null);
        this.paginationSettings = paginationSettings;
    }

    /**
     * Fills the item for one entry; slot is where it will be drawn.
     */
    public abstract void onRenderItem(ContainerView view, int slot, VirtualItem item, T value);

    /**
     * Adds no components; everything is drawn in onRender.
     */
    @Override
    public void onPrepare(ContainerView view) {
    }

    @Override
    public void open(Player viewer) {
        // Opening through a PaginatedContainerView gives the view a current page, which enables
        // the page buttons.
        open(new PaginatedContainerView(this, viewer));
    }

    /**
     * At least one page, even with no entries: 10 entries over 7 slots give 2 pages.
     */
    public int getMaxPages(ContainerView view) {
        // The floor of 1 keeps an empty slot compound from dividing by zero.
        int perPage = Math.max(1, paginationSettings.getCompound().length());
        // With no entries, ceil(0) is 0, so the outer max gives 1 page.
        return Math.max(1, (int) Math.ceil(items.size() / (double) perPage));
    }

    /**
     * Enough rows for the lowest pagination slot plus one for the page buttons.
     */
    @Override
    protected int getNeededRows(ContainerView view) {
        // Takes the largest second coordinate from getXYPosition over the pagination slots,
        // starting from 1. The row count before clamping is therefore at least 2, and the clamp
        // keeps it between 1 and 6.
        int lastRow = 1;
        for (int slot : paginationSettings.getCompound()) {
            lastRow = Math.max(lastRow, InventoryUtil.getXYPosition(slot)[1]);
        }
        return MathUtil.clamp(lastRow + 1, 1, 6);
    }

    @Override
    public void onRender(RenderViewContext context) {
        // The base layout renders first, so the entries and buttons drawn after it land on top in
        // shared slots.
        super.onRender(context);
        ContainerView view = context.getContainerView();
        PaginatedContainerView paginated = view instanceof PaginatedContainerView ? (PaginatedContainerView) view : null;
        // A view without page state always shows page 1. A stored page beyond the end, such as
        // page 5 after the list shrinks to 2 pages, shows the last page instead.
        int page = paginated == null ? 1 : MathUtil.clamp(paginated.getCurrentPage(), 1, getMaxPages(view));

        // Picks this page's slice. With 10 entries, 7 slots and page 2, from is 7 and the slice is
        // entries 7 to 9.
        int perPage = paginationSettings.getCompound().length();
        int from = Math.min((page - 1) * perPage, items.size());
        List<T> pageItems = items.subList(from, Math.min(from + perPage, items.size()));

        // Groups are rows (or columns); a group only partly used on the last page is aligned.
        List<int[]> groups = paginationSettings.getDirection() == PaginationSettings.ItemsDirection.VERTICAL
                ? paginationSettings.getCompound().clone().verticalGroups()
                : paginationSettings.getCompound().clone().horizontalGroups();
        // Index in the page slice of the first entry for the current group.
        int next = 0;
        for (int[] group : groups) {
            // Entries left for this group, capped at its size and never negative. With a group of
            // 7 and 3 entries left, count is 3; later groups get 0.
            int count = Math.max(0, Math.min(group.length, pageItems.size() - next));
            // For a group of 7 holding 3 entries: CENTER gives (7-3)/2 = 2, RIGHT gives 4 and LEFT
            // gives 0. A full group always gets offset 0.
            int offset = switch (paginationSettings.getAlign()) {
                case CENTER -> (group.length - count) / 2;
                case RIGHT -> group.length - count;
                default -> 0;
            };
            for (int j = 0; j < group.length; j++) {
                VirtualItem item = new VirtualItem().withSlot(group[j]);
                // Slots offset to offset+count-1 take entries in order. With offset 2, slot index
                // 2 shows the entry at next, and index 3 shows next+1.
                if (j >= offset && j < offset + count) {
                    onRenderItem(view, group[j], item, pageItems.get(next + j - offset));
                } else if (fallbackItem != null) {
                    // The slot is set again after the filler runs, so the filler cannot move it.
                    fallbackItem.accept(context, item);
                    item.withSlot(group[j]);
                } else {
                    // With no filler, unused slots are skipped and keep whatever was drawn there
                    // before.
                    continue;
                }
                item.render(context);
            }
            next += count;
        }

        // Buttons need page state: previous only above page 1, and next only below the last page.
        // A single page therefore shows neither.
        if (paginated != null && page > 1) {
            renderPageButton(context, previousPageItem, page - 1, click -> paginated.switchToPreviousPage());
        }
        if (paginated != null && page < getMaxPages(view)) {
            renderPageButton(context, nextPageItem, page + 1, click -> paginated.switchToNextPage());
        }
    }

    /**
     * The button's own click handler runs before the page changes; %page% in its name and lore
     * becomes the target page.
     */
    private void renderPageButton(RenderViewContext context, VirtualItem.VirtualItemConsumer button, int targetPage, Consumer<ClickViewContext> switcher) {
        // No button is drawn when its consumer is unset.
        if (button == null) return;
        VirtualItem item = new VirtualItem();
        button.accept(context, item);
        String page = String.valueOf(targetPage);
        // With target page 3, "Go to %page%" becomes "Go to 3".
        if (item.getDisplayName() != null) item.withDisplayName(item.getDisplayName().replace("%page%", page));
        if (item.getLore() != null) {
            List<String> lore = new ArrayList<>();
            for (String line : item.getLore()) lore.add(line.replace("%page%", page));
            item.withLore(lore);
        }
        Consumer<ClickViewContext> own = item.getClickConsumer();
        // The button's click consumer is replaced by one that runs the original and then the page
        // switch.
        item.whenClick(click -> {
            own.accept(click);
            switcher.accept(click);
        });
        item.render(context);
    }

    /**
     * Replaces the entries; open views show them on their next render.
     */
    public void setItems(List<T> items) {
        // Copies the list, or uses an empty list for null, so later changes to the caller's list
        // do not affect the pages.
        this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
    }

    /**
     * Read on every render, so a new filler shows on the next render of each view.
     */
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
