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
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import lombok.Getter;
import lombok.NonNull;

import org.apache.commons.lang.NotImplementedException;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * A component that renders a list of items with pagination.
 */
public abstract class PaginatedList<T> extends ClickableComponent<PaginatedList<T>> {
    /**
     * The keys are formatted with the component id, so several lists in one view keep separate
     * page state.
     */
    public static String CURRENT_PAGE_KEY = "components.%s.current_page";
    public static String MAX_PAGES_KEY = "components.%s.max_pages";
    public static String ITEMS_KEY = "components.%s.items";

    @Getter
    protected final PagingData paging;

    /**
     * The item to be rendered at the slot to add a new item.
     */
    @Getter
    private Function<RenderViewContext, VirtualItem> addItemSlot = this::onPrepareAddItem;

    /**
     * The item to be rendered when there are no items to display on a slot.
     */
    @Getter
    protected Function<RenderViewContext, VirtualItem> fallbackItem = VirtualItem::air;

    /**
     * The consumer to be executed when rendering an item.
     */
    @Getter
    private ItemRenderConsumer<T> onItemRender = (context, index, display, item) -> {
    };

    /**
     * The consumer to be executed when clicking on an item.
     */
    @Getter
    private ItemClickConsumer<T> onItemClick = (context, index, item) -> {
    };

    /**
     * Creates a new paginated list.
     * @param slots The slots used by this component.
     * @param paging The paging data.
     */
    public PaginatedList(SlotCompound slots, @NonNull PagingData paging) {
        // Each list gets its own fresh ComponentData.
        super(slots, new ComponentData());
        this.paging = paging;
    }

    /**
     * Prepares the items of the current page.
     * @implNote The <b>startIndex</b> and <b>endIndex</b> are calculated based on the current page and the number of slots.
     * To get the current page, you can use {@link #getCurrentPage()}.
     * <p>
     * Note that the <b>startIndex</b> and <b>endIndex</b> may be out of bounds if the current page is the last page.
     * </p>
     */
    public abstract List<T> onPrepareItems(RenderViewContext context, int startIndex, int endIndex);

    /**
     * The maximum number of items that can be displayed. It's only purpose is to calculate the maximum number of pages.
     * @return The maximum number of items that can be displayed.
     */
    public abstract int countMaxItems();

    public List<T> getPreparedItems() {
        // This returns the list stored by the last onPreRender for this component id.
        return getContainerView().getMetadata(ITEMS_KEY.formatted(id));
    }

    /**
     * A function to prepare the add item button - Prefer {@link #setAddItemSlot(Function)}
     * @return The VirtualItem to be rendered at the slot to add a new item or air to disable it
     */
    @Deprecated
    public VirtualItem onPrepareAddItem(RenderViewContext context) {
        return VirtualItem.air();
    }

    /**
     * A function to render an item.
     * @param context The context of the render.
     * @param index The index of the item.
     * @param virtualItem The virtual item.
     * @param item The item.
     */
    @Deprecated
    public void onRenderItem(RenderViewContext context, int index, VirtualItem virtualItem, T item) {
        // The consumer set by setOnItemRender runs first, then the deprecated onItemRender hook. A
        // subclass that overrides this method without calling super skips both.
        onItemRender.accept(context, index, virtualItem, item);
        onItemRender(context, index, virtualItem, item);
    }

    /**
     * A function to render an item.
     * @param context The context of the render.
     * @param index The index of the item.
     * @param virtualItem The virtual item.
     * @param item The item.
     */
    @Deprecated
    public void onItemRender(RenderViewContext context, int index, VirtualItem virtualItem, T item) {
    }

    /**
     * A function to handle a click on an item.
     * @param context The context of the click.
     * @param index The index of the item.
     * @param item The item.
     */
    @Deprecated
    public void onItemClick(ClickViewContext context, int index, T item) {
        // A subclass that overrides this method without calling super skips the consumer set by
        // setOnItemClick.
        onItemClick.accept(context, index, item);
    }

    @Override
    public void onPreRender(RenderViewContext context) {
        ContainerView view = context.getContainerView();
        int maxItemsPerPage = getSlot().length();
        // Pages are 1-based. Example: page 3 with 9 slots gives startIndex 18, and onPrepareItems
        // receives 18 and 27.
        int startIndex = (getCurrentPage() - 1) * maxItemsPerPage;

        List<T> items = onPrepareItems(context, startIndex, startIndex + maxItemsPerPage);
        // The prepared list is stored in view metadata so that onRender, onClick and
        // getPreparedItems all read the same page without preparing it again. For this reason
        // onPreRender has to run before them.
        view.setMetadata(ITEMS_KEY.formatted(id), items, true);

        // Page count treats the add button as one extra entry. Example: 45 items plus an add
        // button over 9 slots gives ceil(46 / 9) = 6 pages. An empty current page always yields 1,
        // never 0.
        int maxPages = items.isEmpty() ? 1 : (int) Math.ceil((double) (countMaxItems() + (containsAddSlot(context) ? 1 : 0)) / maxItemsPerPage);
        view.setMetadata(MAX_PAGES_KEY.formatted(id), maxPages, true);
    }

    @Override
    public void onRender(RenderViewContext context) {
        int maxItemsPerPage = getSlot().length();
        List<T> items = getContainerView().getMetadata(ITEMS_KEY.formatted(id));
        // This is recomputed with the same formula as in onPreRender rather than read from
        // MAX_PAGES_KEY. Keep both formulas identical or the buttons and getMaxPages will
        // disagree.
        int maxPages = items.isEmpty() ? 1 : (int) Math.ceil((double) (countMaxItems() + (containsAddSlot(context) ? 1 : 0)) / maxItemsPerPage);

        if (paging != null) {
            if (getCurrentPage() != 1) {
                // Render the previous page button
                int previousPage = this.getCurrentPage() - 1;
                new VirtualItem()
                        .withSlots(paging.getPreviousPageController().getSlotsCompound())
                        .withItem(paging.getPreviousPageController().getMaterial())
                        .withCustomModelData(paging.getPreviousPageController().getCustomModelData())
                        .withItemModel(paging.getPreviousPageController().getItemModel())
                        .withDisplayName(_r(_t(paging.getPreviousPageController().getName())[0], "%page%", previousPage))
                        .withLore(_r(Arrays.asList(_t(paging.getPreviousPageController().getLore())), "%page%", previousPage))
                        .whenClick(click -> {
                            // The new page is written to metadata before updateView, so the redraw
                            // reads the changed page.
                            this.setCurrentPage(getCurrentPage() - 1);
                            this.getContainerView().updateView();
                        })
                        .render(context);
            }

            // The next button is hidden on the last page and whenever there is only one page.
            if (getCurrentPage() != maxPages && maxPages != 1) {
                // Render the next page button
                int nextPage = this.getCurrentPage() + 1;
                new VirtualItem()
                        .withSlots(paging.getNextPageController().getSlotsCompound())
                        .withItem(paging.getNextPageController().getMaterial())
                        .withCustomModelData(paging.getNextPageController().getCustomModelData())
                        .withItemModel(paging.getNextPageController().getItemModel())
                        .withDisplayName(_r(_t(paging.getNextPageController().getName())[0], "%page%", nextPage))
                        .withLore(_r(Arrays.asList(_t(paging.getNextPageController().getLore())), "%page%", nextPage))
                        .whenClick(click -> {
                            this.setCurrentPage(getCurrentPage() + 1);
                            this.getContainerView().updateView();
                        })
                        .render(context);
            }
        }

        // i indexes the prepared list and is shared across all groups, so items continue from one
        // group into the next.
        int i = 0;
        int startIndex = (getCurrentPage() - 1) * maxItemsPerPage;
        // The add button is placed at most once, in the first free slot after the last item.
        boolean addButtonAdded = false;
        PaginationSettings.ItemsDirection direction = getItemsDirection();
        List<int[]> slots = (direction == PaginationSettings.ItemsDirection.HORIZONTAL) ? getSlot().horizontalGroups() : getSlot().verticalGroups();

        for (int[] array : slots) {
            PaginationSettings.ItemsAlign align = getItemsAlign();
            // Groups of two or fewer slots always use left alignment, whatever the configured
            // align.
            if (array.length <= 2) {
                align = PaginationSettings.ItemsAlign.LEFT;
            }
            for (int slot : array) {
                int[] position = InventoryUtil.getXYPosition(slot);
                // A slot past column 9 or past the container's row count ends the current group.
                if (position[0] > 9 || position[1] > context.getContainerType().getRows()) {
                    break;
                }
                // Every slot in the group is first painted with the fallback item, and items then
                // overwrite it. The fallback function must not return null.
                Objects.requireNonNull(fallbackItem.apply(context))
                        .withSlot(slot)
                        .render(context);
            }
            switch (align) {
                case RIGHT -> {
                    // The group is filled from its last slot backwards, so the first item lands in
                    // the rightmost slot.
                    for (int j = array.length - 1; j >= 0; j--) {
                        int slot = array[j];
                        int[] position = InventoryUtil.getXYPosition(slot);
                        if (position[0] > 9 || position[1] > context.getContainerType().getRows()) {
                            break;
                        }
                        if (i >= items.size()) {
                            // The add button goes only in the slot right after the last item (i ==
                            // size). Either way, running out of items ends the group.
                            if (i == items.size()) {
                                VirtualItem addItem = Objects.requireNonNull(addItemSlot.apply(context));
                                if (!addButtonAdded) {
                                    addItem.withSlot(position[0], position[1]).render(context);
                                    addButtonAdded = true;
                                }
                            }
                            break;
                        }

                        T item = items.get(i);
                        final VirtualItem virtualItem = new VirtualItem()
                                .withSlot(position[0], position[1]);
                        // Callbacks receive the item before the NBT tags are added and it is
                        // rendered, so they can change its look. The index they get is the
                        // absolute one.
                        this.onRenderItem(context, startIndex + i, virtualItem, item);
                        virtualItem
                                .withNbtTag("page-index", i)
                                .withNbtTag("item-index", startIndex + i)
                                .render(context);
                        i++;
                    }
                }
                case CENTER -> {
                    // This counts the entries still to show, including the add button, capped at
                    // the group length. Example: 3 items left plus an add button in a 9-slot group
                    // gives 4.
                    int amountItems = MathUtil.clamp(items.size() + (containsAddSlot(context) ? 1 : 0) - i, 0, array.length);
                    if (amountItems == 0) {
                        break;
                    }

                    // This is the 1-based middle of the group: 9 slots give 5, 8 slots give 4.
                    int centerX = (int) Math.ceil(array.length / 2d);
                    // These are offsets from the middle. Even counts skip offset 0. Counts outside
                    // 1 to 9 give an empty array.
                    int[] centerSlots = getCenteredSlots(amountItems);

                    for (int j = 0; j < array.length; j++) {
                        int slot = array[j];
                        int[] position = InventoryUtil.getXYPosition(slot);
                        if (position[0] > 9 || position[1] > context.getContainerType().getRows()) {
                            break;
                        }
                        if (i >= items.size()) {
                            if (i == items.size() && !addButtonAdded) {
                                Objects.requireNonNull(addItemSlot.apply(context))
                                        .withSlot(position[0], position[1])
                                        .render(context);
                                addButtonAdded = true;
                            }
                            break;
                        }

                        int slotOffset = centerSlots[j];
                        // Example: 9 slots with 3 items give offsets -1, 0, 1 and so array indices
                        // 3, 4, 5.
                        int index = centerX + slotOffset - 1;
                        slot = array[index];
                        T item = items.get(i);
                        final VirtualItem virtualItem = new VirtualItem()
                                .withSlot(slot);
                        this.onRenderItem(context, startIndex + i, virtualItem, item);
                        virtualItem
                                .withNbtTag("page-index", i)
                                .withNbtTag("item-index", startIndex + i)
                                .render(context);
                        i++;
                    }
                }
                default -> {
                    for (int slot : array) {
                        int[] position = InventoryUtil.getXYPosition(slot);
                        if (position[0] > 9 || position[1] > context.getContainerType().getRows()) {
                            break;
                        }
                        if (i >= items.size()) {
                            if (i == items.size() && !addButtonAdded) {
                                Objects.requireNonNull(addItemSlot.apply(context))
                                        .withSlot(position[0], position[1])
                                        .render(context);
                                addButtonAdded = true;
                            }
                            break;
                        }

                        T item = items.get(i);
                        final VirtualItem virtualItem = new VirtualItem()
                                .withSlot(position[0], position[1]);
                        this.onRenderItem(context, startIndex + i, virtualItem, item);
                        virtualItem
                                .withNbtTag("page-index", i)
                                .withNbtTag("item-index", startIndex + i)
                                .render(context);
                        i++;
                    }
                }
            }
        }
    }

    /**
     * Gets the items align to be used by this component.
     * @return The items align to be used by this component.
     */
    private PaginationSettings.ItemsAlign getItemsAlign() {
        return this.paging == null ? PaginationSettings.ItemsAlign.LEFT : this.paging.getItemsAlign();
    }

    /**
     * Gets the items direction to be used by this component.
     * @return The items direction to be used by this component.
     */
    private PaginationSettings.ItemsDirection getItemsDirection() {
        return this.paging == null ? PaginationSettings.ItemsDirection.HORIZONTAL : this.paging.getItemsDirection();
    }

    /**
     * The add slot counts only when the function returns a non-air item. The function is called
     * again on every check.
     */
    protected boolean containsAddSlot(RenderViewContext context) {
        if (addItemSlot == null) {
            return false;
        }
        VirtualItem test = addItemSlot.apply(context);
        return test != null && !test.getItem().getType().equals(Material.AIR);
    }

    @Override
    public void onClick(ClickViewContext context) {
        ItemStack itemStack = context.getCurrentItem();
        // Clicks on empty or air slots are ignored.
        if (itemStack == null || itemStack.getType() == Material.AIR) {
            return;
        }

        ItemBuilder wrapper = ItemBuilder.of(itemStack);
        List<T> items = context.getContainerView().getMetadata(ITEMS_KEY.formatted(id));
        int pageIndex = wrapper.getNbtTagInt("page-index");
        // A page-index outside the prepared list is ignored rather than looked up.
        if (pageIndex < 0 || pageIndex >= items.size()) {
            return;
        }

        T item = items.get(pageIndex);
        int index = wrapper.getNbtTagInt("item-index");
        this.onItemClick(context, index, item);
    }

    /**
     * Sets the addItemSlot.
     * @param addItemSlot The item to be rendered at the slot to add a new item or null to disable it
     * @return The updated PaginatedList
     */
    public PaginatedList<T> setAddItemSlot(Function<RenderViewContext, VirtualItem> addItemSlot) {
        if (addItemSlot == null) {
            // Null is replaced by an air supplier so render code can always call apply. Air also
            // makes containsAddSlot return false.
            this.addItemSlot = context -> VirtualItem.air();
        } else {
            this.addItemSlot = addItemSlot;
        }
        return this;
    }

    public PaginatedList<T> setFallbackItem(Function<RenderViewContext, VirtualItem> fallbackItem) {
        this.fallbackItem = fallbackItem;
        return this;
    }

    /**
     * Sets the add item slot.
     * @param item The item to be rendered at the slot to add a new item or null to disable it
     * @return The updated PaginatedList
     */
    @Deprecated
    public PaginatedList<T> setAddItemSlot(VirtualItem item) {
        if (item == null) {
            item = VirtualItem.air();
        }
        VirtualItem finalItem = item;
        // The same VirtualItem instance is returned on every render.
        this.addItemSlot = context -> finalItem;
        return this;
    }

    /**
     * Sets the fallback item.
     * @param item The item to be rendered on slots that have no item to display
     * @return The updated PaginatedList
     */
    @Deprecated
    public PaginatedList<T> setFallbackItem(VirtualItem item) {
        this.fallbackItem = context -> item;
        return this;
    }

    @Override
    public List<ClickAction> getDisplayActions() {
        // This component draws itself in onRender instead of through display actions.
        throw new NotImplementedException("PaginatedList don't support getDisplayActions");
    }

    @Override
    public List<String> getRenderDisplay(RenderViewContext renderViewContext) {
        throw new NotImplementedException("PaginatedList don't support getRenderDisplay");
    }

    /**
     * Gets the current page.
     * @return The current page.
     */
    public int getCurrentPage() {
        // With no stored value the current page is 1.
        return this.getContainerView().getMetadata(CURRENT_PAGE_KEY.formatted(id), 1);
    }

    /**
     * Sets the current page.
     * @param currentPage The current page.
     */
    public int setCurrentPage(int currentPage) {
        this.getContainerView().setMetadata(CURRENT_PAGE_KEY.formatted(id), currentPage, true);
        return currentPage;
    }

    public int getMaxPages() {
        // This is the value stored by the last onPreRender, or 1 before any render.
        return this.getContainerView().getMetadata(MAX_PAGES_KEY.formatted(id), 1);
    }

    public final int getPreviousPage() {
        // Never below 1.
        return Math.max(1, getCurrentPage() - 1);
    }

    public final int getNextPage() {
        // Never above the stored max page count.
        return Math.min(getMaxPages(), getCurrentPage() + 1);
    }

    public final boolean isFirstPage() {
        return getCurrentPage() == 1;
    }

    public final boolean isLastPage() {
        return getCurrentPage() == getMaxPages();
    }

    public final void switchTo(int page) {
        // The target page is clamped to 1 through the stored max, then the view is redrawn.
        setCurrentPage(MathUtil.clamp(page, 1, getMaxPages()));
        getContainerView().updateView();
    }

    public final boolean switchToPreviousPage() {
        if (isFirstPage()) {
            return false;
        }
        switchTo(getCurrentPage() - 1);
        return true;
    }

    public final boolean switchToNextPage() {
        if (isLastPage()) {
            return false;
        }
        switchTo(getCurrentPage() + 1);
        return true;
    }

    private static int[] getCenteredSlots(int numSlots) {
        switch (numSlots) {
            case 1 -> {
                return new int[]{0};
            }
            case 2 -> {
                return new int[]{-1, 1};
            }
            case 3 -> {
                return new int[]{-1, 0, 1};
            }
            case 4 -> {
                return new int[]{-2, -1, 1, 2};
            }
            case 5 -> {
                return new int[]{-2, -1, 0, 1, 2};
            }
            case 6 -> {
                return new int[]{-3, -2, -1, 1, 2, 3};
            }
            case 7 -> {
                return new int[]{-3, -2, -1, 0, 1, 2, 3};
            }
            case 8 -> {
                return new int[]{-4, -3, -2, -1, 1, 2, 3, 4};
            }
            case 9 -> {
                return new int[]{-4, -3, -2, -1, 0, 1, 2, 3, 4};
            }
            default -> {
                return new int[0];
            }
        }
    }

    @FunctionalInterface
    public interface ItemRenderConsumer<T> {
        void accept(RenderViewContext context, int index, VirtualItem virtualItem, T item);
    }

    @FunctionalInterface
    public interface ItemClickConsumer<T> {
        void accept(ClickViewContext context, int index, T item);
    }

    public PaginatedList<T> setOnItemRender(ItemRenderConsumer<T> onItemRender) {
        this.onItemRender = onItemRender;
        return this;
    }

    public PaginatedList<T> setOnItemClick(ItemClickConsumer<T> onItemClick) {
        this.onItemClick = onItemClick;
        return this;
    }
}
