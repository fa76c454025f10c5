/*
 * Describes how paginated items are laid out (alignment and direction) and the two controls that
 * move to the previous and next page. The instance initializer runs before every constructor body.
 * Each object therefore starts LEFT and HORIZONTAL, with its own two arrow controllers that use
 * empty slot compounds, custom model data 0 and translation keys. Each constructor then overwrites
 * only what it takes.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data;

import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@NoArgsConstructor
@AllArgsConstructor
public class PagingData {
    private PaginationSettings.ItemsAlign itemsAlign;
    private PaginationSettings.ItemsDirection itemsDirection;
    private PaginationController previousPageController;
    private PaginationController nextPageController;

    {
        this.itemsAlign = PaginationSettings.ItemsAlign.LEFT;
        this.itemsDirection = PaginationSettings.ItemsDirection.HORIZONTAL;
        this.previousPageController = new PaginationController(new SlotCompound(), new ComplexMaterial(XMaterial.ARROW), 0, Translatable.key("layout.extras.previous-page.title"), Translatable.key("layout.extras.previous-page.description"));
        this.nextPageController = new PaginationController(new SlotCompound(), new ComplexMaterial(XMaterial.ARROW), 0, Translatable.key("layout.extras.next-page.title"), Translatable.key("layout.extras.next-page.description"));
    }

    /**
     * Keeps the default arrow controllers and replaces only their slots. Writing slotsCompound
     * directly works because the nested class's private field is visible inside this outer class,
     * and it is the controller's one non-final field.
     */
    public PagingData(PaginationSettings.ItemsAlign align, int previousPageControllerSlot, int nextPageControllerSlot) {
        this.itemsAlign = align;
        this.previousPageController.slotsCompound = new SlotCompound(previousPageControllerSlot);
        this.nextPageController.slotsCompound = new SlotCompound(nextPageControllerSlot);
    }

    /**
     * The given compounds are assigned as passed, so the same SlotCompound object is shared with
     * the caller.
     */
    public PagingData(PaginationSettings.ItemsAlign align, SlotCompound previousPageControllerSlot, SlotCompound nextPageControllerSlot) {
        this.itemsAlign = align;
        this.previousPageController.slotsCompound = previousPageControllerSlot;
        this.nextPageController.slotsCompound = nextPageControllerSlot;
    }

    /**
     * Direction is not a parameter here, so it stays HORIZONTAL from the initializer.
     */
    public PagingData(PaginationSettings.ItemsAlign align, PaginationController previousPageController, PaginationController nextPageController) {
        this.itemsAlign = align;
        this.previousPageController = previousPageController;
        this.nextPageController = nextPageController;
    }

    public PagingData(PaginationSettings.ItemsAlign align, PaginationSettings.ItemsDirection direction, SlotCompound previousPageControllerSlot, SlotCompound nextPageControllerSlot) {
        this.itemsAlign = align;
        this.itemsDirection = direction;
        this.previousPageController.slotsCompound = previousPageControllerSlot;
        this.nextPageController.slotsCompound = nextPageControllerSlot;
    }

    /**
     * A page button: where it sits, which material and custom model data it shows, and its
     * translatable name and lore. Only the slots can change after construction.
     */
    @AllArgsConstructor
    @Getter
    public static class PaginationController {
        private SlotCompound slotsCompound;
        private final ComplexMaterial material;
        private final int customModelData;
        private final Translatable name;
        private final Translatable lore;

        /**
         * Wraps raw text with Translatable.literal instead of taking translation keys.
         */
        @Deprecated
        public PaginationController(SlotCompound slots, ComplexMaterial material, int customModelData, String name, List<String> lore) {
            this.slotsCompound = slots;
            this.material = material;
            this.customModelData = customModelData;
            this.name = Translatable.literal(name);
            this.lore = Translatable.literal(lore);
        }
    }
}
