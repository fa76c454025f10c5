/*
 * Extends the container configuration with a pagination block for menus whose items span several
 * pages. The block holds the direction and alignment that PaginationSettings uses to lay items
 * out, the slots that receive paged items, a filler item, and the previous and next page buttons.
 * Each part starts with a default: horizontal, left-aligned, slots given as 10 and 16, an air
 * filler, and arrow buttons. A second constructor replaces every part except the direction.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;

import java.util.ArrayList;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
public abstract class PaginatedContainerConfiguration extends ContainerConfiguration {

    @ConfigField
    protected PaginationConfiguration pagination = new PaginationConfiguration();

    @Getter
    @Setter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class PaginationConfiguration {
        @ConfigField
        protected PaginationSettings.ItemsDirection directionItems = PaginationSettings.ItemsDirection.HORIZONTAL;
        @ConfigField
        protected PaginationSettings.ItemsAlign alignItems = PaginationSettings.ItemsAlign.LEFT;
        @ConfigField
        private SlotCompound slots = new SlotCompound(10, 16);
        /**
         * The filler has no slot of its own and defaults to air with empty text and lists.
         */
        @ConfigField
        protected NonSlotItemConfiguration fillItem = new NonSlotItemConfiguration(new ComplexMaterial(XMaterial.AIR),
                0,
                false,
                "",
                new ArrayList<>(),
                new ArrayList<>());
        /**
         * The button is an arrow at slot 9 with a green colour-coded name; the %page% placeholder
         * sits in the name, and its single lore line repeats "<" in two alternating colours.
         */
        @ConfigField
        protected ItemConfiguration previousItem = new ItemConfiguration(
                new SlotCompound(9),
                new ComplexMaterial(XMaterial.ARROW),
                1,
                0,
                false,
                "&aPrevious page - Page %page%",
                Lists.newArrayList("&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<"),
                new ArrayList<>()
        );
        /**
         * This mirrors the previous button at slot 17, with ">" in its lore. Slots 9 and 17 are
         * the values next to the 10 and 16 given to the item slots.
         */
        @ConfigField
        protected ItemConfiguration nextItem = new ItemConfiguration(
                new SlotCompound(17),
                new ComplexMaterial(XMaterial.ARROW),
                1,
                0,
                false,
                "&aNext page - Page %page%",
                Lists.newArrayList("&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>"),
                new ArrayList<>()
        );

        // The items direction keeps its default value.
        public PaginationConfiguration(PaginationSettings.ItemsAlign alignItems, SlotCompound slots,
                NonSlotItemConfiguration fillItem,
                ItemConfiguration previousItem,
                ItemConfiguration nextItem) {
            // Each argument is stored as given with no null check, so passing null replaces the
            // default with null.
            this.alignItems = alignItems;
            this.slots = slots;
            this.fillItem = fillItem;
            this.previousItem = previousItem;
            this.nextItem = nextItem;
        }

    }

}
