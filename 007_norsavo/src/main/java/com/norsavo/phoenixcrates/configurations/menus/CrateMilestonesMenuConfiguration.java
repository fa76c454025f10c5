/*
 * Holds the default layout of a paginated crate milestones menu. The constructor fills the
 * inherited settings, fixed items and pagination controls, and builds the template used for each
 * milestone entry, which is bound to the "milestone" path. clone builds a new instance from these
 * defaults rather than copying values loaded into this one.
 */
package com.norsavo.phoenixcrates.configurations.menus;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.configuration.PaginatedContainerConfiguration;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;

import java.util.List;

public class CrateMilestonesMenuConfiguration extends PaginatedContainerConfiguration {

    // Config
    @ConfigField(path = "milestone")
    protected final MilestoneItemConfiguration milestoneItem;

    // Body
    public CrateMilestonesMenuConfiguration() {
        // Settings
        settings.setType("CRATE_MILESTONES");
        settings.setTitle("%crate% Milestones");
        settings.setRows(4);
        settings.setRefreshEnabled(false);
        settings.setRefreshRate(20);

        // Clearing first drops any entries already in items, so the defaults are only the bottom
        // filler and the go-back button.
        items.clear();
        items.put("down-filler", new ContainerItemsConfiguration.ItemConfiguration(
                SlotCompound.fromRange(1, 4, 9, 4),
                new ComplexMaterial(XMaterial.BLACK_STAINED_GLASS_PANE),
                1,
                0,
                false,
                "&e",
                Lists.newArrayList(),
                Lists.newArrayList()
        ));
        // The go-back button's second list holds the single "[GOBACK]" entry, whereas both of the
        // filler's lists are empty.
        items.put("go-back", new ContainerItemsConfiguration.ItemConfiguration(
                SlotCompound.from(5, 4),
                new ComplexMaterial(XMaterial.ARROW),
                1,
                0,
                false,
                "&6Go Back",
                Lists.newArrayList(),
                Lists.newArrayList("[GOBACK]")
        ));

        // Pagination
        pagination.setAlignItems(PaginationSettings.ItemsAlign.LEFT);
        pagination.setSlots(SlotCompound.fromGrid(10, 1, 7));
        // The pagination fill item is AIR with an empty name and empty lists, and has no slot of
        // its own.
        pagination.setFillItem(new ContainerItemsConfiguration.NonSlotItemConfiguration(
                new ComplexMaterial(XMaterial.AIR),
                0,
                false,
                "",
                Lists.newArrayList(),
                Lists.newArrayList()
        ));
        // Previous sits at slot 9 and next at slot 18, both named with the %page% placeholder.
        pagination.setPreviousItem(new ContainerItemsConfiguration.ItemConfiguration(
                new SlotCompound(9),
                new ComplexMaterial(XMaterial.ARROW),
                1,
                0,
                false,
                "&6Previous page - Page %page%",
                Lists.newArrayList("&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<"),
                Lists.newArrayList()
        ));
        pagination.setNextItem(new ContainerItemsConfiguration.ItemConfiguration(
                new SlotCompound(18),
                new ComplexMaterial(XMaterial.ARROW),
                1,
                0,
                false,
                "&6Next page - Page %page%",
                Lists.newArrayList("&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>"),
                Lists.newArrayList()
        ));

        // Reference objects
        milestoneItem = new MilestoneItemConfiguration(
                "&7%reward_name%",
                Lists.newArrayList(
                        "&8(%status%)",
                        "",
                        "%reward_lore%",
                        "",
                        "&eMilestone: &6%milestone% openings",
                        "§7(This lore is configured at the menus folder)"
                )
        );
    }

    // Methods
    @Override
    public CrateMilestonesMenuConfiguration clone() {
        return new CrateMilestonesMenuConfiguration();
    }

    // Getters
    public MilestoneItemConfiguration getMilestoneItem() {
        return milestoneItem;
    }

    /**
     * Plain holder for the milestone entry's name and lore; the no-arg constructor leaves both
     * null until they are set.
     */
    public static class MilestoneItemConfiguration {

        // Config
        @ConfigField
        protected String name;
        @ConfigField
        protected List<String> lore;

        // Methods
        public String getName() {
            return name;
        }

        public List<String> getLore() {
            return lore;
        }

        // Body
        public MilestoneItemConfiguration() {}

        /**
         * The lore list is stored as given and getLore returns that same list, so changes made
         * through either one reach the template.
         */
        public MilestoneItemConfiguration(String name, List<String> lore) {
            this.name = name;
            this.lore = lore;
        }

    }

}
