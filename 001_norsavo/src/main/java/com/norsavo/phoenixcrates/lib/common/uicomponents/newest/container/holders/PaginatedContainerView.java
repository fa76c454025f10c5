package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders;

import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.PaginatedContainerFrame;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;

import org.bukkit.entity.Player;

@Deprecated
public class PaginatedContainerView extends ContainerView {
    /**
     * Pages are 1-based, and switchTo keeps this within 1 and the container's max page count.
     */
    private int currentPage = 1;

    public PaginatedContainerView(PaginatedContainerFrame<?> container, Player viewer) {
        super(container, viewer);
    }

    // <editor-fold defaultstate="collapsed" desc="Pagination utilities">
    public final int getPreviousPage() {
        // Only computes the target page. On page 1 it returns 1.
        return Math.max(1, currentPage - 1);
    }

    public final int getNextPage() {
        // The page count is asked from the container on every call, so it can change between
        // calls.
        return Math.min(getContainer().getMaxPages(this), currentPage + 1);
    }

    public final boolean isFirstPage() {
        return currentPage == 1;
    }

    public final boolean isLastPage() {
        return currentPage == getContainer().getMaxPages(this);
    }

    public final void switchTo(int page) {
        // Out-of-range requests are clamped: with 3 pages, switchTo(5) lands on 3 and switchTo(0)
        // on 1. The view is then rebuilt through the container.
        this.currentPage = MathUtil.clamp(page, 1, getContainer().getMaxPages(this));
        getContainer().updateView(viewer);
    }

    /**
     * Changes the page to the previous one and rebuilds the view.
     * Prevents overflow and underflow.
     *
     * @return Whether the page was changed or not.
     */
    public final boolean switchToPreviousPage() {
        if (isFirstPage()) {
            return false;
        }
        switchTo(currentPage - 1);
        return true;
    }

    /**
     * Changes the page to the next one and rebuilds the view.
     * Prevents overflow and underflow.
     *
     * @return Whether the page was changed or not.
     */
    public final boolean switchToNextPage() {
        if (isLastPage()) {
            return false;
        }
        switchTo(currentPage + 1);
        return true;
    }
    // </editor-fold>

    @Override
    public PaginatedContainerFrame<?> getContainer() {
        return (PaginatedContainerFrame<?>) container;
    }

    // <editor-fold defaultstate="collapsed" desc="Getters and Setters">
    public int getCurrentPage() {
        return currentPage;
    }
    // </editor-fold>
}
