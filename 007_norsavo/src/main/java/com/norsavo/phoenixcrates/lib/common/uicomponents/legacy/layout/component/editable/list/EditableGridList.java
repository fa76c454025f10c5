/*
 * Editable list drawn as a grid of inventory cells that starts at the component's slot, with one
 * item per entry followed by an "add" cell and filler cells. onPrepare copies the default list
 * into a fresh synchronized list. The grid size is computed lazily and cached per view in metadata
 * keyed by the component id, and the current page is stored there too. When paging data is
 * present, onRender draws previous and next controls and starts drawing from the first entry of
 * the current page. Subclasses decide how each entry looks through onItemRender; by default,
 * clicking an entry removes it.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.list;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.pagination.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.CustomLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.data.GridData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.data.PagingData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.EditableObject;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.Size;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.internal.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.internal.actions.ClickActionsFacade;
import com.norsavo.phoenixcrates.lib.common.utils.translation.Translatable;
import com.norsavo.phoenixcrates.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.Validate;
import org.bukkit.Material;

public abstract class EditableGridList<T> extends EditableObject<List<T>> {

    /**
     * Each %s is filled with the component id, so several lists in one view keep separate metadata
     * entries.
     */
    public static String GRID_DATA_KEY = "components.list.%s.grid_data";
    public static String CURRENT_PAGE_KEY = "components.list.%s.current_page";
    public static String MAX_PAGES_KEY = "components.list.%s.max_pages";

    /**
     * The default grid has 7 columns and ceil((entries + add cell) / 7) rows, clamped to 1..3. For
     * example, 15 entries plus an add cell give ceil(16/7) = 3 rows, while 0 entries and no add
     * cell give 0, which is clamped to 1.
     */
    private Supplier<GridData> gridData = () -> {
        VirtualItem addItem = this.prepareAddItem();
        // The add cell takes up grid space only when prepareAddItem returns a non-null item that
        // is not air.
        boolean containAddItem = addItem != null && !addItem.getItem().getType().equals(Material.AIR);
        return new GridData(7, MathUtil.clamp((int)Math.ceil((double) (getValue().size() + (containAddItem ? 1 : 0)) / (double) 7), 1, 3));
    };

    /**
     * A null value makes the list non-paginable: onRender skips the page controls and the page
     * helpers reject the call.
     */
    protected final PagingData paging;

    public EditableGridList(CustomLayout layout, ComponentData data, Supplier<List<T>> object) {
        this(layout, data, null, object);
    }

    public EditableGridList(CustomLayout layout, ComponentData data, PagingData paging, Supplier<List<T>> object) {
        super(layout, data, null, object);
        this.paging = paging;

        // The component's size follows the grid cached for the view, so it changes only when
        // getGrid returns a different GridData.
        this.size = view -> {
            GridData grid = this.getGrid(view);
            return new Size(grid.getCols(), grid.getRows());
        };
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The default list is copied into a new ArrayList, so edits never touch the supplier's
        // list; a null default becomes an empty list.
        super.setRawValue(Collections.synchronizedList(new ArrayList<>(Optional.ofNullable(this.defaultValue.get()).orElse(Collections.emptyList()))));
    }

    @Override
    public void onRender(RenderViewContext context) {
        ContainerView view = context.getContainerView();
        int i = 0;
        Size size = this.size.apply(view);
        if(this.isPaginable()) {

            VirtualItem addItem = this.prepareAddItem();
            boolean containAddItem = addItem != null && !addItem.getItem().getType().equals(Material.AIR);

            // With a 7x3 grid, each page holds 21 cells; 30 entries plus an add cell give
            // ceil(31/21) = 2 pages, and page 2 starts drawing at index 21.
            int maxItemsPerPage = size.width *  size.height;
            int maxPages = (int) Math.ceil((double) (getValue().size() + (containAddItem ? 1 : 0)) / (double) maxItemsPerPage);
            i = (this.getCurrentPage(view) - 1) * maxItemsPerPage;

            // The previous control appears on every page except page 1; clicking it decrements the
            // stored page and re-renders the view.
            if(this.getCurrentPage(view) != 1) {
                int previousPage = this.getCurrentPage(view) - 1;
                new VirtualItem()
                        .withSlots(paging.getPreviousPageController().getSlotsCompound())
                        .withItem(paging.getPreviousPageController().getMaterial())
                        .withDisplayName(t(paging.getPreviousPageController().getName(), "%page%", previousPage)[0])
                        .withLore(t(paging.getPreviousPageController().getLore(), "%page%", previousPage))
                        .whenClick(click -> {
                            this.setCurrentPage(view, this.getCurrentPage(view) - 1);
                            view.updateView();
                        }).render(context);
            }

            // The next control is hidden on the last page and whenever there is only one page.
            if(this.getCurrentPage(view) != maxPages && maxPages != 1) {
                int nextPage = this.getCurrentPage(view) + 1;
                new VirtualItem()
                        .withSlots(paging.getNextPageController().getSlotsCompound())
                        .withItem(paging.getNextPageController().getMaterial())
                        .withDisplayName(t(paging.getNextPageController().getName(), "%page%", nextPage)[0])
                        .withLore(t(paging.getNextPageController().getLore(), "%page%", nextPage))
                        .whenClick(click -> {
                            this.setCurrentPage(view, this.getCurrentPage(view) + 1);
                            view.updateView();
                        }).render(context);
            }
        }

        // Cells are visited row by row and then column by column, starting from the grid position
        // of the component's slot.
        int[] start = InventoryUtil.getXYPosition(getData().getSlot());
        GridData grid = this.getGrid(context.getContainerView());

        for(int y = start[1]; y < start[1] + grid.getRows(); y++) {
            for(int x = start[0]; x < start[0] + grid.getCols(); x++) {
                int slot = InventoryUtil.getPositionRaw(x, y);
                // Past the last entry, the first cell (i equals the list size) gets the add item
                // and the remaining cells get the filler.
                if(i >= getValue().size()) {
                    if(i == getValue().size()) {
                        this.prepareAddItem().withSlot(slot).render(context);
                    } else {
                        this.prepareFillItem().withSlot(slot).render(context);
                    }
                    i++;
                    continue;
                }

                T object = getValue().get(i);
                VirtualItem item = new VirtualItem();
                // The index and entry are frozen at render time for the click handler, because i
                // keeps changing as the loop advances.
                int temp = i;
                item.whenClick((click) -> this.onItemClick(click, temp, object));
                // The subclass fills in the item's appearance first; the slot is assigned and the
                // item rendered afterwards.
                this.onItemRender(context, item, i, object);
                item.withSlot(slot);
                item.render(context);
                i++;
            }
        }
    }

    @Override
    public void onClick(ClickViewContext context) {
        super.onClick(context);
    }

    /**
     * Default add cell: a lime pane with a single left-click action line, and clicking it only
     * sends a chat message. Subclasses may override this, and whether the result is air decides if
     * the grid reserves a cell for it.
     */
    protected VirtualItem prepareAddItem() {
        return new VirtualItem()
                .withItem(XMaterial.LIME_STAINED_GLASS_PANE)
                .withDisplayName("§aAdd Item")
                .withLore(ClickActionsFacade.applyActions(layout, Lists.newArrayList(), Lists.newArrayList(new ClickAction(ClickAction.ClickType.LEFT, Translatable.key("labels.create-item")))))
                .whenClick(context -> {
                    context.getViewer().sendMessage("§aCustom Action");
                });
    }

    /**
     * Filler is air, so grid cells left over after the entries and the add cell appear empty.
     */
    protected VirtualItem prepareFillItem() {
        return new VirtualItem()
                .withItem(XMaterial.AIR);
    }
    public abstract void onItemRender(RenderViewContext context, VirtualItem item, int index, T value);
    /**
     * Removes the entry at the index captured when the grid was drawn, then re-renders so the
     * remaining entries shift into place.
     */
    public void onItemClick(ClickViewContext context, int idx, T item) {
        this.getValue().remove(idx);
        context.getContainerView().updateView();
    }

    @Override
    public List<String> getRenderDisplay(RenderViewContext context) {
        // The grid draws its own items instead of a single item's lore, so this always throws.
        throw new NotImplementedException("EditableList don't support this");
    }

    @Override @Deprecated
    public EditableGridList<T> setClickAction(ClickAction action, Consumer<ClickViewContext> context) {
        throw new NotImplementedException("EditableList don't support this");
    }

    /**
     * The default per-entry action text is one left-click "remove" line, which matches the default
     * onItemClick.
     */
    public List<ClickAction> getItemClickActions(T value) {
        return Lists.newArrayList(ClickAction.REMOVE(ClickAction.ClickType.LEFT, Translatable.key("labels.item")));
    }

    @Override
    public boolean isClicking(ClickViewContext context) {
        GridData grid = this.getGrid(context.getContainerView());
        // The hit test compares the grid coordinates of the clicked raw slot with the component's
        // origin and the cached grid size.
        int[] start = InventoryUtil.getXYPosition(getData().getSlot());
        int[] clickedSlot = InventoryUtil.getXYPosition(context.getRawSlot());
        boolean clicked = clickedSlot[0] >= start[0] && clickedSlot[0] <= start[0] + grid.getCols() && clickedSlot[1] >= start[1] && clickedSlot[1] <= start[1] + grid.getRows();
        return clicked;
    }

    @Override
    public int getSlot(ContainerView view) {
        return getData().getSlot();
    }

    public boolean isPaginable() {
        return paging != null;
    }

    public GridData getGrid(ContainerView view) {
        // The grid is computed once per view and component id, so a list that grows later keeps
        // its cached row count until that metadata entry is replaced.
        String key = String.format(GRID_DATA_KEY, this.id);
        GridData grid = view.getMetadataOrNull(key, GridData.class);
        if(grid == null) {
            view.setMetadata(key, grid = this.gridData.get(), false);
        }

        return grid;
    }

    public int getCurrentPage(ContainerView view) {
        // Returns 1 when no page is stored; pages are numbered from 1.
        int currentPage = view.getMetadata(String.format(CURRENT_PAGE_KEY, this.id), 1);
        return currentPage;
    }

    public int setCurrentPage(ContainerView view, int currentPage) {
        view.setMetadata(String.format(CURRENT_PAGE_KEY, this.id), currentPage, true);
        return currentPage;
    }

    public int getMaxPages(ContainerView view) {
        // Returns 1 when the key is absent; this class writes only the grid and current-page keys.
        int currentPage = view.getMetadata(String.format(MAX_PAGES_KEY, this.id), 1);
        return currentPage;
    }

    public final int getPreviousPage(ContainerView view) {
        // Validate.isTrue throws IllegalArgumentException when no paging data was supplied.
        Validate.isTrue(this.isPaginable(), "List not paginable");
        return Math.max(1, this.getCurrentPage(view) - 1);
    }

    public final int getNextPage(ContainerView view) {
        Validate.isTrue(this.isPaginable(), "List not paginable");
        return Math.min(this.getMaxPages(view), this.getCurrentPage(view) + 1);
    }

    public final boolean isFirstPage(ContainerView view) {
        Validate.isTrue(this.isPaginable(), "List not paginable");
        return this.getCurrentPage(view) == 1;
    }

    public final boolean isLastPage(ContainerView view) {
        Validate.isTrue(this.isPaginable(), "List not paginable");
        return this.getCurrentPage(view) == this.getMaxPages(view);
    }

    public final void switchTo(ContainerView view, int page) {
        Validate.isTrue(this.isPaginable(), "List not paginable");
        // The target page is clamped to 1..max pages before being stored, so asking for page 5
        // with 3 pages lands on page 3.
        this.setCurrentPage(view, MathUtil.clamp(page, 1, this.getMaxPages(view)));
        view.updateView();
    }

    public final boolean switchToPreviousPage(ContainerView view) {
        // Returns false without changing anything when already on the first page.
        if(this.isFirstPage(view)) return false;
        this.switchTo(view, this.getCurrentPage(view) - 1);
        return true;
    }

    public final boolean switchToNextPage(ContainerView view) {
        if(this.isLastPage(view)) return false;
        this.switchTo(view, this.getCurrentPage(view) + 1);
        return true;
    }

    public EditableGridList<T> setGridData(GridData gridData) {
        // A fixed grid replaces the computed default, but it affects only views that have not yet
        // cached a grid.
        this.gridData = () -> gridData;
        return this;
    }

    public Supplier<GridData> getGridData() {
        return gridData;
    }

    public PagingData getPaging() {
        return paging;
    }
}
