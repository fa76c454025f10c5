/*
 * A paginated list component whose page contents come from asynchronous sources: each render first
 * fills the item slots with a loading placeholder, then asks the subclass for one page of entries
 * and the total count in parallel. When both futures finish, the page is drawn on the Bukkit main
 * thread into a fresh render context, and the result is copied slot by slot into the live
 * inventory. Page number, fetched entries, total count and the pending future are stored as view
 * metadata under keys scoped by component id. Clicks are mapped back to entries through an
 * "item-index" NBT tag written during rendering.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.basic.list;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.pagination.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.CustomLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.DisplayableComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.data.PagingData;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.Size;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.internal.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.translation.Translatable;
import com.norsavo.phoenixcrates.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import lombok.Getter;
import lombok.NonNull;

import org.apache.commons.lang.NotImplementedException;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public abstract class AsyncPaginatedList<T> extends DisplayableComponent {

    /**
     * Each key is formatted with the component id, so several lists in one view keep separate page
     * state, entries and pending tasks.
     */
    public static String CURRENT_PAGE_KEY = "components.list.%s.current_page";
    public static String MAX_PAGES_KEY = "components.list.%s.max_pages";
    public static String ITEMS_KEY = "components.list.%s.items";
    public static String MAX_ITEMS_KEY = "components.list.%s.max_items";
    public static String COMPLETABLE_FUTURE_KEY = "components.list.%s.completable_future";

    @Getter
    protected final PagingData paging;
    @Getter
    protected VirtualItem.VirtualItemConsumer fallbackItem = (ctx, view) -> view.withItem(XMaterial.AIR);

    public abstract CompletableFuture<List<T>> onPrepareItems(ContainerView view, int firstIndex, int lastIndex);
    public abstract CompletableFuture<Integer> countMaxItems(ContainerView view);
    public abstract void onRenderItem(RenderViewContext ctx, int index, VirtualItem item, T data);
    public abstract void onItemClick(ClickViewContext ctx, int index, T data);
    public abstract VirtualItem prepareLoadingSlot();

    /**
     * The component's anchor slot is the first slot of the items compound, and its size is derived
     * from the bounding box of all item slots.
     */
    public AsyncPaginatedList(CustomLayout layout, @NonNull PagingData paging) {
        super(layout, new ComponentData(paging.getItemsSlotsCompound().getFirst()));
        this.paging = paging;
        this.size = view -> {
            // Min/max sentinels are replaced by the first slot, so the box is computed in one
            // pass; e.g. slots spanning x 2..8 and y 2..3 give a size of 7 by 2.
            int startX = Integer.MAX_VALUE, startY = Integer.MAX_VALUE;
            int endX = Integer.MIN_VALUE, endY = Integer.MIN_VALUE;
            for (int slot : this.paging.getItemsSlotsCompound().asArray()) {
                int[] xyPosition = InventoryUtil.getXYPosition(slot);
                int xSlot = xyPosition[0];
                int ySlot = xyPosition[1];

                startX = Math.min(startX, xSlot);
                startY = Math.min(startY, ySlot);
                endX = Math.max(endX, xSlot);
                endY = Math.max(endY, ySlot);
            }
            int width = endX - startX + 1;
            int height = endY - startY + 1;

            return new Size(width, height);
        };
    }

    @Override
    public void onPrepare(ContainerView view) {

    }

    @Override
    public void onPreRender(RenderViewContext context) {
        ContainerView view = context.getContainerView();
        // A previous page request may still be running after a quick page change; it is cancelled
        // so its late result cannot overwrite the newer page.
        CompletableFuture<Void> currentTask = (CompletableFuture<Void>) view.getMetadata(String.format(COMPLETABLE_FUTURE_KEY, this.id));
        if (currentTask != null && !currentTask.isDone()) {
            boolean cancelled = currentTask.cancel(true);
            // cancel returns false when the task completed in the meantime, in which case this
            // render stops here and no new request is started.
            if (!cancelled) {
                // the running task finished before it could be cancelled
                return;
            }
        }
        int maxItemsPerPage = this.paging.getItemsSlotsCompound().length();
        // Pages are 1-based; with 9 item slots, page 3 requests indices 18 to 27.
        int startIndex = (getCurrentPage(view) - 1) * maxItemsPerPage;
        CompletableFuture<List<T>> futureItems = this.onPrepareItems(view, startIndex, startIndex + maxItemsPerPage);
        CompletableFuture<Integer> futureMaxItems = this.countMaxItems(view);

        // Entries and total count are stored only once both futures have completed, so
        // onRenderItems always finds a matching pair.
        CompletableFuture<Void> combinedFuture = futureItems.thenCombine(futureMaxItems, (items, maxItems) -> {
            view.setMetadata(String.format(ITEMS_KEY, this.id), items, true);
            view.setMetadata(String.format(MAX_ITEMS_KEY, this.id), maxItems, true);

            return null;
        });

        // If either future fails the stack trace is printed; combinedFuture itself still completes
        // exceptionally, so the thenRun step below is skipped and the loading placeholders stay.
        combinedFuture.exceptionally(ex -> {
            ex.printStackTrace();
            return null;
        });
        // The drawing is handed to the Bukkit scheduler so inventory changes happen on the
        // server's main thread, not on whatever thread completed the futures.
        combinedFuture.thenRun(() -> Bukkit.getScheduler().runTask(layout.getPlugin(), () -> {
            // A new context is filled off-screen, so only the item and page-controller slots are
            // copied into the live view below.
            RenderViewContext other = new RenderViewContext(context.getContainer(), context.getContainerView());
            this.onRenderItems(other);

            int[] slots = this.paging.getItemsSlotsCompound().clone()
                    .with(this.paging.getPreviousPageController().getSlotsCompound())
                    .with(this.paging.getNextPageController().getSlotsCompound())
                    .asArray();
            for (int slot : slots) {
                // Slots that received nothing on this page are cleared explicitly, removing
                // leftover loading items or entries and stale arrows.
                if (other.getSlots()[slot] == null) {
                    view.getInventory().setItem(slot, new ItemStack(Material.AIR));
                    continue;
                }
                VirtualItem item = new VirtualItem()
                        .withSlot(slot)
                        .withItem(other.getSlots()[slot]);
                other.getContainer().onRenderSlot(other, item);
                item.render(view.getInventory());
                // Copying the click consumers makes the page-controller handlers registered in the
                // off-screen context active in the live view.
                view.getConsumers()[slot] = other.getConsumers()[slot];
            }
            view.getViewer().updateInventory();
        }));
        // Stored after the callbacks are attached, so the next onPreRender can find and cancel
        // this request.
        view.setMetadata(String.format(COMPLETABLE_FUTURE_KEY, this.id), combinedFuture, true);
    }

    @Override
    public void onRender(RenderViewContext context) {
        int[] slots = this.paging.getItemsSlotsCompound().asArray();
        // One placeholder instance is reused, moved to each item slot in turn before rendering.
        VirtualItem item = prepareLoadingSlot();
        for (int slot : slots) {
            item.withSlot(slot).render(context);
        }
    }

    /**
     * Expects ITEMS_KEY and MAX_ITEMS_KEY to have been set by onPreRender's combined future; it is
     * called from that future's scheduled task.
     */
    public void onRenderItems(RenderViewContext context) {
        ContainerView view = context.getContainerView();

        int maxItemsPerPage = this.paging.getItemsSlotsCompound().length();
        List<T> items = (List<T>) context.getContainerView().getMetadata(String.format(ITEMS_KEY, this.id));
        int maxItems = (Integer) context.getContainerView().getMetadata(String.format(MAX_ITEMS_KEY, this.id));
        // An empty page counts as one page; otherwise e.g. 20 items with 9 slots give ceil(20 / 9)
        // = 3 pages.
        int maxPages = items.isEmpty() ? 1 : (int)Math.ceil((double) maxItems / maxItemsPerPage);

        // The previous-page control is drawn on every page except the first, and its click moves
        // back one page and refreshes the whole view.
        if (getCurrentPage(view) != 1) {
            int previousPage = getCurrentPage(view) - 1;
            new VirtualItem()
                    .withSlots(this.paging.getPreviousPageController().getSlotsCompound())
                    .withItem(this.paging.getPreviousPageController().getMaterial())
                    .withDisplayName(t(this.paging.getPreviousPageController().getName(), "%page%", previousPage)[0])
                    .withLore(t(this.paging.getPreviousPageController().getLore(), "%page%", previousPage)[0])
                    .whenClick(click -> {
                        setCurrentPage(view, getCurrentPage(view) - 1);
                        view.updateView();
                    })
                    .render(context);
        }

        // The next-page control appears only when there is more than one page and the current one
        // is not the last.
        if (getCurrentPage(view) != maxPages && maxPages != 1) {
            int nextPage = getCurrentPage(view) + 1;
            new VirtualItem()
                    .withSlots(this.paging.getNextPageController().getSlotsCompound())
                    .withItem(this.paging.getNextPageController().getMaterial())
                    .withDisplayName(t(this.paging.getNextPageController().getName(), "%page%", nextPage)[0])
                    .withLore(t(this.paging.getNextPageController().getLore(), "%page%", nextPage))
                    .whenClick(click -> {
                        setCurrentPage(view, getCurrentPage(view) + 1);
                        view.updateView();
                    })
                    .render(context);
        }

        // i counts entries placed so far across all groups, while startIndex turns it into the
        // absolute position passed to onRenderItem.
        int i = 0;
        int startIndex = (getCurrentPage(view) - 1) * maxItemsPerPage;
        for (int[] group : this.paging.getItemsSlotsCompound().groups()) {
            PaginationSettings.ItemsAlign align = this.paging.getItemsAlign();
            // Groups of one or two slots are always filled left to right, whatever alignment is
            // configured.
            if (group.length <= 2) {
                align = PaginationSettings.ItemsAlign.LEFT;
            }
            for (int slot : group) {
                int[] xyPosition = InventoryUtil.getXYPosition(slot);
                // A slot outside the 9-column width or the container's row count ends processing
                // of that group.
                if (xyPosition[0] > 9 || xyPosition[1] > context.getContainerType().getRows()) {
                    break;
                }

                this.fallbackItem.setItem(context, xyPosition[0], xyPosition[1]);
            }
            switch (align) {
                case RIGHT: {
                    // Right alignment walks the group from its last slot, so on a short page the
                    // entries sit at the right end and the first entry takes the rightmost slot.
                    for (int j = group.length - 1; j >= 0; j--) {
                        int slot = group[j];
                        int[] xyPosition = InventoryUtil.getXYPosition(slot);
                        if (xyPosition[0] > 9 || xyPosition[1] > context.getContainerType().getRows()) {
                            break;
                        }
                        if (i >= items.size()) {
                            break;
                        }

                        T item = items.get(i);
                        VirtualItem virtualItem = new VirtualItem();
                        this.onRenderItem(context, startIndex + i, virtualItem, item);
                        virtualItem.withSlot(xyPosition[0], xyPosition[1])
                                .withNbtTag("item-index", i)
                                .render(context);

                        i++;
                    }
                    break;
                }
                case CENTER: {
                    // Number of entries this group will hold: what is left of the page, capped at
                    // the group's length; when nothing is left, continue skips to the next group.
                    int amountItems = MathUtil.clamp(items.size() - i, 0, group.length);
                    if (amountItems == 0) {
                        continue;
                    }
                    // centerX is the 1-based middle of the group; for a group of 7, centerX is 4,
                    // and 3 entries with offsets -1, 0, 1 land at group positions 2, 3 and 4.
                    int centerX = (int) Math.ceil(group.length / 2.0);
                    int[] centerSlots = getCenteredSlots(amountItems);

                    for (int j = 0; j < group.length; j++) {
                        int slot = group[j];
                        int[] xyPosition = InventoryUtil.getXYPosition(slot);
                        if (xyPosition[0] > 9 || xyPosition[1] > context.getContainerType().getRows()) {
                            break;
                        }
                        if (i >= items.size()) {
                            break;
                        }

                        T item = items.get(i);
                        VirtualItem virtualItem = new VirtualItem();
                        this.onRenderItem(context, startIndex + i, virtualItem, item);
                        // j stays below amountItems because the loop stops once all entries are
                        // placed, so centerSlots[j] stays in range.
                        int offset = centerSlots[j];
                        int groupIndex = centerX + offset - 1;
                        int targetSlot = group[groupIndex];
                        virtualItem.withSlot(targetSlot)
                                .withNbtTag("item-index", i)
                                .render(context);

                        i++;
                    }
                    break;
                }
                default: {
                    // Left alignment fills the group's slots in order until entries run out.
                    for (int slot : group) {
                        int[] xyPosition = InventoryUtil.getXYPosition(slot);
                        if (xyPosition[0] > 9 || xyPosition[1] > context.getContainerType().getRows()) {
                            break;
                        }
                        if (i >= items.size()) {
                            break;
                        }

                        T item = items.get(i);
                        VirtualItem virtualItem = new VirtualItem();
                        this.onRenderItem(context, startIndex + i, virtualItem, item);
                        virtualItem.withSlot(xyPosition[0], xyPosition[1])
                                .withNbtTag("item-index", i)
                                .render(context);

                        i++;
                    }
                }
            }

        }
    }

    @Override
    public void onClick(ClickViewContext context) {
        ItemStack itemStack = context.getCurrentItem();
        if (itemStack == null || itemStack.getType() == Material.AIR) {
            return;
        }
        ItemBuilder wrapper = ItemBuilder.of(itemStack);
        List<T> items = (List<T>) context.getContainerView().getMetadata(String.format(ITEMS_KEY, this.id));
        // The tag holds the entry's position within the current page's list, which is also what
        // onItemClick receives as index, unlike the absolute index given to onRenderItem.
        int index = wrapper.getNbtTagInt("item-index");
        // Out-of-range tags are ignored, which covers items whose tag does not match the stored
        // page list.
        if (index < 0 || index >= items.size()) {
            return;
        }
        T item = items.get(index);
        if (item == null) {
            return;
        }
        this.onItemClick(context, index, item);
    }

    @Override
    public List<ClickAction> getDisplayActions() {
        throw new NotImplementedException("EditableList don't support this");
    }

    /**
     * Offers a single left-click remove action labelled with the "labels.item" translation key.
     */
    public List<ClickAction> getItemClickActions(T item) {
        return Lists.newArrayList(ClickAction.REMOVE(ClickAction.ClickType.LEFT, Translatable.key("labels.item")));
    }

    @Override
    public boolean isClicking(ClickViewContext context) {
        // Only raw slots in the items compound are treated as clicks on this list.
        return paging.getItemsSlotsCompound().contains(context.getRawSlot());
    }

    @Override
    public int getSlot(ContainerView view) {
        return this.getData().getSlot();
    }

    public int getCurrentPage(ContainerView view) {
        // Falls back to page 1 when no page has been stored for this component yet.
        int currentPage = view.getMetadata(String.format(CURRENT_PAGE_KEY, this.id), 1);
        return currentPage;
    }

    public int setCurrentPage(ContainerView view, int currentPage) {
        view.setMetadata(String.format(CURRENT_PAGE_KEY, this.id), currentPage, true);
        return currentPage;
    }

    public int getMaxPages(ContainerView view) {
        // Reads the stored page count under MAX_PAGES_KEY, defaulting to 1.
        int currentPage = view.getMetadata(String.format(MAX_PAGES_KEY, this.id), 1);
        return currentPage;
    }

    public final int getPreviousPage(ContainerView view) {
        // Never returns less than 1, so on the first page the previous page is page 1.
        return Math.max(1, getCurrentPage(view) - 1);
    }

    public final int getNextPage(ContainerView view) {
        // Capped at getMaxPages, so on the last page the next page is the same page.
        return Math.min(getMaxPages(view), getCurrentPage(view) + 1);
    }

    public final boolean isFirstPage(ContainerView view) {
        return getCurrentPage(view) == 1;
    }

    public final boolean isLastPage(ContainerView view) {
        return getCurrentPage(view) == getMaxPages(view);
    }

    public final void switchTo(ContainerView view, int page) {
        // The requested page is clamped to 1 through getMaxPages before being stored, then the
        // view is redrawn, which starts a new asynchronous fetch.
        setCurrentPage(view, MathUtil.clamp(page, 1, getMaxPages(view)));
        view.updateView();
    }

    public final boolean switchToPreviousPage(ContainerView view) {
        // Returns false without changing anything when already on the first page.
        if (this.isFirstPage(view)) {
            return false;
        }
        this.switchTo(view, this.getCurrentPage(view) - 1);
        return true;
    }

    public final boolean switchToNextPage(ContainerView view) {
        // Returns false without changing anything when the current page equals getMaxPages.
        if (this.isLastPage(view)) {
            return false;
        }
        this.switchTo(view, this.getCurrentPage(view) + 1);
        return true;
    }

    /**
     * Offsets from the group centre for a given entry count; even counts skip 0, so with 4 entries
     * in 7 slots the middle slot (position 3) stays empty, and counts outside 1 to 9 give an empty
     * array.
     */
    private static int[] getCenteredSlots(int numSlots) {
        switch (numSlots) {
            case 1:
                return new int[]{0};
            case 2:
                return new int[]{-1, 1};
            case 3:
                return new int[]{-1, 0, 1};
            case 4:
                return new int[]{-2, -1, 1, 2};
            case 5:
                return new int[]{-2, -1, 0, 1, 2};
            case 6:
                return new int[]{-3, -2, -1, 1, 2, 3};
            case 7:
                return new int[]{-3, -2, -1, 0, 1, 2, 3};
            case 8:
                return new int[]{-4, -3, -2, -1, 1, 2, 3, 4};
            case 9:
                return new int[]{-4, -3, -2, -1, 0, 1, 2, 3, 4};
            default:
                return new int[0];
        }
    }

    /**
     * Returns this so it can be chained after construction.
     */
    public AsyncPaginatedList<T> setFallbackItem(VirtualItem.VirtualItemConsumer fallbackItem) {
        this.fallbackItem = fallbackItem;
        return this;
    }
}
