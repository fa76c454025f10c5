/*
 * Pages a list whose entries and total count load asynchronously. onPreRender cancels any load
 * still running for this list in the view, starts the page fetch and the count together, and
 * stores both results in view metadata. Meanwhile onRender fills the item slots with the loading
 * placeholder. Once both results arrive, onRenderItems draws into a fresh RenderViewContext on the
 * main thread, and only this list's item and page-button slots, with their click handlers, are
 * copied into the open inventory. The page number, results and running future are all kept in view
 * metadata keyed by the component id, so each view keeps its own page.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.basic.list;

import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.ClickableComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.InventoryUtil;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import lombok.Getter;
import lombok.NonNull;

import org.apache.commons.lang.NotImplementedException;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * A list whose page contents and total count arrive as futures. The first render shows loading
 * placeholders; when both futures complete, the page is drawn into the open inventory on the main
 * thread. Results are kept in view metadata under keys made with the component id.
 */
public abstract class AsyncPaginatedList<T> extends ClickableComponent<AsyncPaginatedList<T>> {

    /**
     * Each %s is replaced by this.id, so two lists in one view keep separate metadata.
     */
    public static String CURRENT_PAGE_KEY = "components.list.%s.current_page";
    public static String ITEMS_KEY = "components.list.%s.items";
    public static String MAX_ITEMS_KEY = "components.list.%s.max_items";
    public static String COMPLETABLE_FUTURE_KEY = "components.list.%s.completable_future";

    @Getter
    protected final PagingData paging;

    public AsyncPaginatedList(SlotCompound slots, @NonNull PagingData paging) {
        super(slots, new ComponentData());
        this.paging = paging;
    }

    /**
     * startIndex is the first entry of the current page, and endIndex is startIndex plus the
     * number of item slots.
     */
    public abstract CompletableFuture<List<T>> onPrepareItems(ContainerView view, int startIndex, int endIndex);

    public abstract CompletableFuture<Integer> countMaxItems(ContainerView view);

    public abstract void onRenderItem(RenderViewContext context, int index, VirtualItem virtualItem, T item);

    public abstract void onItemClick(ClickViewContext context, int index, T item);

    /**
     * Shown in every item slot until the page has loaded.
     */
    public abstract VirtualItem prepareLoadingSlot();

    /**
     * Starts loading the current page. A load still running for this list is cancelled first.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onPreRender(RenderViewContext context) {
        ContainerView view = context.getContainerView();
        // Cancelling the previous future completes it exceptionally, so its metadata writes and
        // redraw do not happen and cannot overwrite the newer page.
        CompletableFuture<Void> running = (CompletableFuture<Void>) view.getMetadata(String.format(COMPLETABLE_FUTURE_KEY, this.id));
        if (running != null && !running.isDone()) running.cancel(true);

        int perPage = getSlot().length();
        // Pages are 1-based; for example, 7 item slots on page 3 give startIndex 14 and endIndex
        // 21.
        int startIndex = (getCurrentPage(view) - 1) * perPage;
        CompletableFuture<Void> loaded = onPrepareItems(view, startIndex, startIndex + perPage)
                .thenCombine(countMaxItems(view), (items, maxItems) -> {
                    view.setMetadata(String.format(ITEMS_KEY, this.id), items, true);
                    view.setMetadata(String.format(MAX_ITEMS_KEY, this.id), maxItems, true);
                    return null;
                });
        // Attached as a separate branch: it only logs, and loaded itself stays failed, so the
        // thenRun redraw below is skipped and the placeholders remain.
        loaded.exceptionally(ex -> {
            getPlugin().getLogger().error("Could not load the list", ex);
            return null;
        });
        // Inventory changes go back to the main thread; only the list's own slots (items and
        // page buttons) are copied from a fresh render.
        loaded.thenRun(() -> getPlugin().getScheduler().runSync(() -> {
            // A null inventory means there is nothing left to draw into.
            if (view.getInventory() == null) return;
            // Drawing into a new context means only freshly rendered slots are filled; the
            // placeholders from onRender are not part of it.
            RenderViewContext page = new RenderViewContext(context.getContainer(), view);
            onRenderItems(page);

            // Covers the item slots plus both page-button slot sets; other components in the
            // inventory keep what they show.
            int[] slots = getSlot().clone()
                    .with(paging.getPreviousPageController().getSlotsCompound())
                    .with(paging.getNextPageController().getSlotsCompound())
                    .asArray();
            for (int slot : slots) {
                // Skips any configured slot that falls outside this container's size.
                if (slot < 0 || slot >= page.getSlots().length) continue;
                // A slot left empty in the fresh render, such as a short last page or a hidden
                // page button, is set to air so the old placeholder or item disappears.
                if (page.getSlots()[slot] == null) {
                    view.getInventory().setItem(slot, new ItemStack(Material.AIR));
                } else {
                    VirtualItem item = new VirtualItem().withSlot(slot).withItem(page.getSlots()[slot]);
                    page.getContainer().onRenderSlot(page, item);
                    item.render(view.getInventory());
                }
                // The handler is copied even when it is null, so handlers left from the previous
                // render are replaced.
                if (slot < view.getConsumers().length) view.getConsumers()[slot] = page.getConsumers()[slot];
            }
            // Sends the changed slots to the client.
            view.getViewer().updateInventory();
        }));
        // Stored so that the next onPreRender can find this load and cancel it.
        view.setMetadata(String.format(COMPLETABLE_FUTURE_KEY, this.id), loaded, true);
    }

    @Override
    public void onRender(RenderViewContext context) {
        // One loading item is reused and moved to each slot in turn.
        VirtualItem loading = prepareLoadingSlot();
        for (int slot : getSlot()) {
            loading.withSlot(slot).render(context);
        }
    }

    /**
     * Draws the loaded page: page buttons, then the entries laid out by the paging alignment.
     */
    @SuppressWarnings("unchecked")
    public void onRenderItems(RenderViewContext context) {
        ContainerView view = context.getContainerView();
        List<T> items = (List<T>) view.getMetadata(String.format(ITEMS_KEY, this.id));
        Integer maxItems = (Integer) view.getMetadata(String.format(MAX_ITEMS_KEY, this.id));
        // Draws nothing until both results have been stored.
        if (items == null || maxItems == null) return;

        int perPage = getSlot().length();
        int currentPage = getCurrentPage(view);
        // Example: 23 entries with 7 slots per page give ceil(23/7) = 4 pages; an empty page
        // counts as 1.
        int maxPages = items.isEmpty() ? 1 : (int) Math.ceil((double) maxItems / perPage);

        // The previous button shows only after page 1, and the next button only before the last
        // page when there is more than one page.
        if (currentPage != 1) {
            renderPageButton(context, paging.getPreviousPageController(), currentPage - 1);
        }
        if (currentPage != maxPages && maxPages != 1) {
            renderPageButton(context, paging.getNextPageController(), currentPage + 1);
        }

        int i = 0;
        int startIndex = (currentPage - 1) * perPage;
        List<int[]> groups = paging.getItemsDirection() == PaginationSettings.ItemsDirection.VERTICAL
                ? getSlot().clone().verticalGroups()
                : getSlot().clone().horizontalGroups();
        for (int[] group : groups) {
            // The number of entries left for this group, capped at the group length and never
            // negative; for example, a group of 7 with 3 entries left gives 3.
            int count = Math.max(0, Math.min(group.length, items.size() - i));
            // Groups of one or two slots are always left-aligned.
            PaginationSettings.ItemsAlign align = group.length <= 2 ? PaginationSettings.ItemsAlign.LEFT : paging.getItemsAlign();
            int offset = switch (align) {
                // Example: 7 slots and 3 entries give offset 2 (group slots 2 to 4); RIGHT would
                // give offset 4.
                case CENTER -> (group.length - count) / 2;
                case RIGHT -> group.length - count;
                default -> 0;
            };
            for (int j = 0; j < count; j++) {
                int slot = group[offset + j];
                int[] position = InventoryUtil.getXYPosition(slot);
                // Leaves the group at a slot beyond 9 columns or the container's rows; i is not
                // advanced, so the next group resumes with the same entry.
                if (position[0] > 9 || position[1] > context.getContainerType().getRows()) break;

                VirtualItem virtualItem = new VirtualItem();
                // onRenderItem gets the absolute index, while the item-index tag holds i, the
                // position within this page's list, which onClick turns back into an absolute
                // index.
                onRenderItem(context, startIndex + i, virtualItem, items.get(i));
                virtualItem.withSlot(slot)
                        .withNbtTag("item-index", i)
                        .render(context);
                i++;
            }
        }
    }

    /**
     * Draws one page button with %page% replaced by the target page, using only the first
     * translated name line; a click stores that page and asks the view to update.
     */
    private void renderPageButton(RenderViewContext context, PagingData.PaginationController controller, int targetPage) {
        ContainerView view = context.getContainerView();
        new VirtualItem()
                .withSlots(controller.getSlotsCompound())
                .withItem(controller.getMaterial())
                .withCustomModelData(controller.getCustomModelData())
                .withDisplayName(_t(controller.getName(), "%page%", targetPage)[0])
                .withLore(Arrays.asList(_t(controller.getLore(), "%page%", targetPage)))
                .whenClick(click -> {
                    setCurrentPage(view, targetPage);
                    view.updateView();
                })
                .render(context);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onClick(ClickViewContext context) {
        ItemStack itemStack = context.getCurrentItem();
        // Clicks on empty slots are ignored.
        if (itemStack == null || itemStack.getType() == Material.AIR) return;

        List<T> items = (List<T>) context.getContainerView().getMetadata(String.format(ITEMS_KEY, this.id));
        if (items == null) return;
        int index = ItemBuilder.of(itemStack).getNbtTagInt("item-index");
        // Indexes outside this page's list and null entries are ignored.
        if (index < 0 || index >= items.size() || items.get(index) == null) return;

        int startIndex = (getCurrentPage(context.getContainerView()) - 1) * getSlot().length();
        // Adds the page start back; for example, page 2 with 7 slots and item-index 3 gives 10.
        onItemClick(context, startIndex + index, items.get(index));
    }

    @Override
    public List<String> getRenderDisplay(RenderViewContext context) {
        // This list draws its own slots through onRender and onRenderItems, so the generic display
        // path must not be used for it.
        throw new NotImplementedException("AsyncPaginatedList draws itself");
    }

    @Override
    public List<ClickAction> getDisplayActions() {
        throw new NotImplementedException("AsyncPaginatedList draws itself");
    }

    public int getCurrentPage(ContainerView view) {
        // Defaults to page 1 when no page has been stored for this view.
        return view.getMetadata(String.format(CURRENT_PAGE_KEY, this.id), 1);
    }

    public int setCurrentPage(ContainerView view, int currentPage) {
        // Returns the page it stored, so a call can be used inline.
        view.setMetadata(String.format(CURRENT_PAGE_KEY, this.id), currentPage, true);
        return currentPage;
    }
}
