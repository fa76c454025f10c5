/*
 * Defines the pagination settings of a paged container: the abstract configuration carries one
 * PaginationConfiguration, and each of its fields is marked @ConfigField. Every field starts with
 * a default, so a freshly built object is already usable. The defaults are LEFT alignment, a
 * SlotCompound built from 10 and 16, an AIR fill item, and arrow buttons in slots 9 and 17. The
 * arrow buttons' names hold a %page% placeholder.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.configuration;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;

public abstract class PaginatedContainerConfiguration extends ContainerConfiguration {

    public void setPagination(final PaginationConfiguration pagination) {
        this.pagination = pagination;
    }

    public PaginationConfiguration getPagination() {
        return pagination;
    }

    /**
     * The block is created eagerly, so getPagination is non-null until setPagination replaces it.
     * setPagination stores whatever it is given, null included.
     */
    @ConfigField
    protected PaginationConfiguration pagination = new PaginationConfiguration();

    /**
     * This is a plain holder of paging options. The no-argument constructor keeps the field
     * defaults, and the five-argument constructor overwrites all of them.
     */
    public static class PaginationConfiguration {

        public void setAlignItems(final PaginationSettings.ItemsAlign alignItems) {
            this.alignItems = alignItems;
        }

        public void setSlots(final SlotCompound slots) {
            this.slots = slots;
        }

        public void setFillItem(final ContainerItemsConfiguration.NonSlotItemConfiguration fillItem) {
            this.fillItem = fillItem;
        }

        public void setPreviousItem(final ContainerItemsConfiguration.ItemConfiguration previousItem) {
            this.previousItem = previousItem;
        }

        public void setNextItem(final ContainerItemsConfiguration.ItemConfiguration nextItem) {
            this.nextItem = nextItem;
        }

        public PaginationSettings.ItemsAlign getAlignItems() {
            return alignItems;
        }

        public SlotCompound getSlots() {
            return slots;
        }

        public ContainerItemsConfiguration.NonSlotItemConfiguration getFillItem() {
            return fillItem;
        }

        public ContainerItemsConfiguration.ItemConfiguration getPreviousItem() {
            return previousItem;
        }

        public ContainerItemsConfiguration.ItemConfiguration getNextItem() {
            return nextItem;
        }

        @ConfigField
        protected PaginationSettings.ItemsAlign alignItems = PaginationSettings.ItemsAlign.LEFT;

        @ConfigField
        private SlotCompound slots = new SlotCompound(10, 16);

        /**
         * The default filler is AIR with amount 0, an empty name and empty lists.
         */
        @ConfigField
        protected ContainerItemsConfiguration.NonSlotItemConfiguration fillItem = new ContainerItemsConfiguration.NonSlotItemConfiguration(new ComplexMaterial(XMaterial.AIR), 0, false, "", Lists.newArrayList(), Lists.newArrayList());

        /**
         * The default "previous" button is one ARROW in slot 9. Its name contains a %page%
         * placeholder, and its lore is a single line of alternating colour-coded '<' characters.
         */
        @ConfigField
        protected ContainerItemsConfiguration.ItemConfiguration previousItem = new ContainerItemsConfiguration.ItemConfiguration(new SlotCompound(9), new ComplexMaterial(XMaterial.ARROW), 1, 0, false, "&aPrevious page - Page %page%", Lists.newArrayList("&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<"), Lists.newArrayList());

        /**
         * The "next" button mirrors the previous one: slot 17, an ARROW, a %page% name and a '>'
         * lore line.
         */
        @ConfigField
        protected ContainerItemsConfiguration.ItemConfiguration nextItem = new ContainerItemsConfiguration.ItemConfiguration(new SlotCompound(17), new ComplexMaterial(XMaterial.ARROW), 1, 0, false, "&aNext page - Page %page%", Lists.newArrayList("&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>"), Lists.newArrayList());

        public PaginationConfiguration() {
        }

        /**
         * Each argument is assigned directly with no null check, so passing null replaces the
         * matching default with null.
         */
        public PaginationConfiguration(final PaginationSettings.ItemsAlign alignItems, final SlotCompound slots, final ContainerItemsConfiguration.NonSlotItemConfiguration fillItem, final ContainerItemsConfiguration.ItemConfiguration previousItem, final ContainerItemsConfiguration.ItemConfiguration nextItem) {
            this.alignItems = alignItems;
            this.slots = slots;
            this.fillItem = fillItem;
            this.previousItem = previousItem;
            this.nextItem = nextItem;
        }
    }
}
