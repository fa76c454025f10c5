/*
 * Describes how a paged layout is arranged: the slots that hold the paged items, how those items
 * are aligned, and two controllers for moving to the previous and next page. Each controller
 * bundles its slots, a material, and a translated name and lore. The slot-based constructors keep
 * the default arrow controllers and only replace their slots, while the four-argument constructor
 * swaps in whole controllers.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.data;

import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.translation.Translatable;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;

public class PagingData {

    /**
     * Slots filled with the paged items; stays null when the no-argument constructor is used.
     */
    private SlotCompound itemsSlotsCompound;
    /**
     * Left alignment unless a constructor passes another.
     */
    private PaginationSettings.ItemsAlign itemsAlign = PaginationSettings.ItemsAlign.LEFT;
    /**
     * Default previous-page button: an arrow with an empty slot compound and text from the
     * layout.extras.previous-page keys. Constructors may overwrite its slots.
     */
    private PaginationController previousPageController = new PaginationController(
            new SlotCompound(),
            new ComplexMaterial(XMaterial.ARROW),
            Translatable.key("layout.extras.previous-page.title"),
            Translatable.key("layout.extras.previous-page.description"));
    private PaginationController nextPageController = new PaginationController(
            new SlotCompound(),
            new ComplexMaterial(XMaterial.ARROW),
            Translatable.key("layout.extras.next-page.title"),
            Translatable.key("layout.extras.next-page.description"));

    @Deprecated
    public PagingData(int previousPageControllerSlot, int nextPageControllerSlot) {
        this.itemsSlotsCompound = new SlotCompound();
        // Field initializers have already built the default controllers, so only their slots are
        // replaced here. The outer class can write the private slotsCompound because
        // PaginationController is nested in it.
        this.previousPageController.slotsCompound = new SlotCompound(previousPageControllerSlot);
        this.nextPageController.slotsCompound = new SlotCompound(nextPageControllerSlot);
    }

    @Deprecated
    public PagingData(SlotCompound itemsSlotsCompound,
                      PaginationSettings.ItemsAlign align,
                      int previousPageControllerSlot, int nextPageControllerSlot) {

        this.itemsSlotsCompound = itemsSlotsCompound;
        this.itemsAlign = align;
        this.previousPageController.slotsCompound = new SlotCompound(previousPageControllerSlot);
        this.nextPageController.slotsCompound = new SlotCompound(nextPageControllerSlot);
    }

    /**
     * Keeps the default alignment and the default controller looks, setting only the item slots
     * and one slot for each controller.
     */
    public PagingData(SlotCompound itemsSlotsCompound,
                      int previousPageControllerSlot, int nextPageControllerSlot) {
        this.itemsSlotsCompound = itemsSlotsCompound;
        this.previousPageController.slotsCompound = new SlotCompound(previousPageControllerSlot);
        this.nextPageController.slotsCompound = new SlotCompound(nextPageControllerSlot);
    }

    public SlotCompound getItemsSlotsCompound() {
        return itemsSlotsCompound;
    }

    public PaginationSettings.ItemsAlign getItemsAlign() {
        return itemsAlign;
    }

    public PaginationController getPreviousPageController() {
        return previousPageController;
    }

    public PaginationController getNextPageController() {
        return nextPageController;
    }

    /**
     * Leaves every field at its initializer: no item slots, left alignment, and both controllers
     * with empty slot compounds.
     */
    public PagingData() {
    }

    /**
     * A page-turn button whose material, name and lore are fixed. Its slots can still be
     * reassigned by PagingData's constructors.
     */
    public static class PaginationController {

        private SlotCompound slotsCompound;
        private final ComplexMaterial material;
        private final Translatable name;
        private final Translatable lore;

        public SlotCompound getSlotsCompound() {
            return slotsCompound;
        }

        public ComplexMaterial getMaterial() {
            return material;
        }

        public Translatable getName() {
            return name;
        }

        public Translatable getLore() {
            return lore;
        }

        public PaginationController(SlotCompound slotsCompound, ComplexMaterial material, Translatable name, Translatable lore) {
            this.slotsCompound = slotsCompound;
            this.material = material;
            this.name = name;
            this.lore = lore;
        }
    }

    /**
     * Uses the given controllers as they are, so the default arrow buttons are discarded.
     */
    public PagingData(SlotCompound itemsSlotsCompound,
                      PaginationSettings.ItemsAlign itemsAlign,
                      PaginationController previousPageController,
                      PaginationController nextPageController) {
        this.itemsSlotsCompound = itemsSlotsCompound;
        this.itemsAlign = itemsAlign;
        this.previousPageController = previousPageController;
        this.nextPageController = nextPageController;
    }
}
