package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.basic.list;

import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import lombok.Getter;
import lombok.NonNull;

/**
 * A paginated list whose entries come from a supplier asked again on every render, so the pages
 * follow the source as it changes.
 */
public class SimplePaginatedList<T> extends PaginatedList<T> {

    @Getter
    private Function<ContainerView, List<T>> itemsSupplier;
    /**
     * The full list fetched by the last onPrepareItems, so the page count matches the page shown.
     */
    private List<T> lastItems = new ArrayList<>();

    public SimplePaginatedList(SlotCompound slots, @NonNull PagingData paging, Function<ContainerView, List<T>> itemsSupplier) {
        super(slots, paging);
        this.itemsSupplier = itemsSupplier;
    }

    /**
     * Pages over the given list itself; changes made to that list show on the next render.
     */
    public SimplePaginatedList(SlotCompound slots, @NonNull PagingData paging, List<T> items) {
        this(slots, paging, view -> items);
    }

    /**
     * Both bounds are clamped, so a page past the end gives an empty list.
     */
    @Override
    public List<T> onPrepareItems(RenderViewContext context, int startIndex, int endIndex) {
        List<T> items = itemsSupplier.apply(context.getContainerView());
        this.lastItems = items == null ? new ArrayList<>() : items;
        int from = Math.min(Math.max(0, startIndex), lastItems.size());
        int to = Math.min(Math.max(from, endIndex), lastItems.size());
        return new ArrayList<>(lastItems.subList(from, to));
    }

    @Override
    public int countMaxItems() {
        return lastItems.size();
    }

    public SimplePaginatedList<T> setItemsSupplier(Function<ContainerView, List<T>> itemsSupplier) {
        this.itemsSupplier = itemsSupplier;
        return this;
    }

    // The setters below only narrow the return type, so chains keep this type.

    @Override
    public SimplePaginatedList<T> setOnItemRender(ItemRenderConsumer<T> onItemRender) {
        super.setOnItemRender(onItemRender);
        return this;
    }

    @Override
    public SimplePaginatedList<T> setOnItemClick(ItemClickConsumer<T> onItemClick) {
        super.setOnItemClick(onItemClick);
        return this;
    }

    @Override
    public SimplePaginatedList<T> setFallbackItem(Function<RenderViewContext, VirtualItem> fallbackItem) {
        super.setFallbackItem(fallbackItem);
        return this;
    }

    @Override
    public SimplePaginatedList<T> setAddItemSlot(Function<RenderViewContext, VirtualItem> addItemSlot) {
        super.setAddItemSlot(addItemSlot);
        return this;
    }
}
