/*
 * Adds a 1-based current page to a view, bounded by 1 and the frame's getMaxPages(). Each page
 * switch makes the frame redraw for this viewer.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.holders;

import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.PaginatedContainerFrame;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;

import org.bukkit.entity.Player;

public class PaginatedContainerView extends ContainerView {

    /**
     * Pages start at 1.
     */
    private int currentPage = 1;


    public PaginatedContainerView(PaginatedContainerFrame<?> container, Player viewer) {
        super(container, viewer);
    }

    /**
     * For example, on page 1 the previous page is 1, and on page 4 of 4 the next page is 4.
     */
    public final int getPreviousPage() {
        return Math.max(1, currentPage - 1);
    }

    public final int getNextPage() {
        return Math.min(getContainer().getMaxPages(), currentPage + 1);
    }

    public final boolean isFirstPage() {
        return currentPage == 1;
    }

    public final boolean isLastPage() {
        return currentPage == getContainer().getMaxPages();
    }

    /**
     * The requested page goes through MathUtil.clamp with bounds 1 and the max page count before
     * the redraw. The redraw therefore happens even when the page is unchanged.
     */
    public final void switchTo(int page) {
        currentPage = MathUtil.clamp(page, 1, getContainer().getMaxPages());
        getContainer().updateView(viewer);
    }

    /**
     * On the first page this returns false and skips the redraw; switchToNextPage does the same on
     * the last page.
     */
    public final boolean switchToPreviousPage() {
        if (isFirstPage()) return false;
        switchTo(currentPage - 1);
        return true;
    }

    public final boolean switchToNextPage() {
        if (isLastPage()) return false;
        switchTo(currentPage + 1);
        return true;
    }


    /**
     * Narrows the inherited field to the paginated frame type that the constructor requires.
     */
    @Override
    public PaginatedContainerFrame<?> getContainer() {
        return (PaginatedContainerFrame<?>) container;
    }

    public int getCurrentPage() {
        return currentPage;
    }
}
