/*
 * Settings for a paginated layout: how items are aligned and in which direction they flow, plus
 * two PaginationController entries for the previous- and next-page buttons. By default items align
 * left and run horizontally, and both buttons are arrows with customModelData 0, an empty
 * SlotCompound and translation keys for name and lore. Some constructors only replace the slot
 * compounds on these default buttons, others swap in whole controllers, and every getter hands out
 * the stored object.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data;

import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;

import java.util.List;

public class PagingData {
    private PaginationSettings.ItemsAlign itemsAlign = PaginationSettings.ItemsAlign.LEFT;
    private PaginationSettings.ItemsDirection itemsDirection = PaginationSettings.ItemsDirection.HORIZONTAL;

    /**
     * Field initializers run for each new PagingData, so each instance has its own default
     * controllers and the constructors that assign slotsCompound never affect another instance.
     */
    private PaginationController previousPageController = new PaginationController(
        new SlotCompound(),
        new ComplexMaterial(XMaterial.ARROW),
        0,
        Translatable.key("layout.extras.previous-page.title"),
        Translatable.key("layout.extras.previous-page.description"));

    private PaginationController nextPageController = new PaginationController(
        new SlotCompound(),
        new ComplexMaterial(XMaterial.ARROW),
        0,
        Translatable.key("layout.extras.next-page.title"),
        Translatable.key("layout.extras.next-page.description"));

    /**
     * Each int slot is wrapped with SlotCompound(int); the direction keeps its HORIZONTAL default.
     */
    public PagingData(PaginationSettings.ItemsAlign itemsAlign, int previousPageControllerSlot, int nextPageControllerSlot) {
        this.itemsAlign = itemsAlign;
        // The outer class may write the nested class's private field directly because both live in
        // the same top-level class.
        this.previousPageController.slotsCompound = new SlotCompound(previousPageControllerSlot);
        this.nextPageController.slotsCompound = new SlotCompound(nextPageControllerSlot);
    }

    public PagingData(PaginationSettings.ItemsAlign itemsAlign, SlotCompound previousPageControllerSlot, SlotCompound nextPageControllerSlot) {
        this.itemsAlign = itemsAlign;
        this.previousPageController.slotsCompound = previousPageControllerSlot;
        this.nextPageController.slotsCompound = nextPageControllerSlot;
    }

    /**
     * The given controllers replace the defaults entirely, and no null check is made, so a null
     * here is what the getters later return.
     */
    public PagingData(PaginationSettings.ItemsAlign itemsAlign, PaginationController previousPageController, PaginationController nextPageController) {
        this.itemsAlign = itemsAlign;
        this.previousPageController = previousPageController;
        this.nextPageController = nextPageController;
    }

    /**
     * Same as the SlotCompound constructor but also sets the direction.
     */
    public PagingData(PaginationSettings.ItemsAlign itemsAlign, PaginationSettings.ItemsDirection itemsDirection, SlotCompound previousPageControllerSlot, SlotCompound nextPageControllerSlot) {
        this.itemsAlign = itemsAlign;
        this.itemsDirection = itemsDirection;
        this.previousPageController.slotsCompound = previousPageControllerSlot;
        this.nextPageController.slotsCompound = nextPageControllerSlot;
    }

    public PaginationSettings.ItemsAlign getItemsAlign() {
        return itemsAlign;
    }

    public PaginationSettings.ItemsDirection getItemsDirection() {
        return itemsDirection;
    }

    public PaginationController getPreviousPageController() {
        return previousPageController;
    }

    public PaginationController getNextPageController() {
        return nextPageController;
    }

    /**
     * Keeps every default; both button slot compounds stay empty.
     */
    public PagingData() {}

    public PagingData(PaginationSettings.ItemsAlign itemsAlign, PaginationSettings.ItemsDirection itemsDirection, PaginationController previousPageController, PaginationController nextPageController) {
        this.itemsAlign = itemsAlign;
        this.itemsDirection = itemsDirection;
        this.previousPageController = previousPageController;
        this.nextPageController = nextPageController;
    }

    /**
     * One page button: where it goes, its material, customModelData, an optional item model and
     * translatable name and lore. slotsCompound is not final so PagingData can move the default
     * buttons.
     */
    public static class PaginationController {
        private SlotCompound slotsCompound;
        private final ComplexMaterial material;

        private final int customModelData;
        /**
         * Set only by the six-argument deprecated constructor; every other constructor leaves it
         * null.
         */
        private String itemModel;

        private final Translatable name;
        private final Translatable lore;

        @Deprecated
        public PaginationController(SlotCompound slots, ComplexMaterial material, int customModelData, String name, List<String> lore) {
            this.slotsCompound = slots;
            this.material = material;
            this.customModelData = customModelData;
            this.name = Translatable.literal(name);
            this.lore = Translatable.literal(lore);
        }

        @Deprecated
        public PaginationController(SlotCompound slots, ComplexMaterial material, int customModelData, String itemModel, String name, List<String> lore) {
            // Runs the five-argument constructor first, then adds the item model.
            this(slots, material, customModelData, name, lore);
            this.itemModel = itemModel;
        }

        public String getItemModel() {
            return itemModel;
        }

        public SlotCompound getSlotsCompound() {
            return slotsCompound;
        }

        public ComplexMaterial getMaterial() {
            return material;
        }

        public int getCustomModelData() {
            return customModelData;
        }

        public Translatable getName() {
            return name;
        }

        public Translatable getLore() {
            return lore;
        }

        public PaginationController(SlotCompound slotsCompound, ComplexMaterial material, int customModelData, Translatable name, Translatable lore) {
            this.slotsCompound = slotsCompound;
            this.material = material;
            this.customModelData = customModelData;
            this.name = name;
            this.lore = lore;
        }
    }
}
