/*
 * Holds the default layout of a paginated rewards preview menu for a crate. The constructor fills
 * the inherited settings, a bottom filler and close button, the pagination controls, and two
 * templates bound to the "review" and "milestone" paths: the text shown for each reward and a
 * button naming the "default_crate_milestones" menu. clone here returns fresh defaults, while
 * MilestoneConfiguration.clone copies the button's current values.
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

import java.util.ArrayList;
import java.util.List;

public class CratePreviewMenuConfiguration extends PaginatedContainerConfiguration {

    // Config
    @ConfigField(path = "review")
    protected final ReviewItemConfiguration reviewItem;
    /**
     * Button template for the milestones entry point; unlike the review template it carries its
     * own slot, material and target menu name.
     */
    @ConfigField(path = "milestone")
    protected final MilestoneConfiguration milestoneItem;

    // Body
    public CratePreviewMenuConfiguration() {
        // Settings
        settings.setType("REWARDS_PREVIEW");
        settings.setTitle("%crate% Rewards");
        // Six rows of nine give 54 slots, numbered 0 to 53 when counted from zero, and 53 is the
        // highest number the bottom filler uses.
        settings.setRows(6);
        settings.setRefreshEnabled(false);
        settings.setRefreshRate(20);

        // Clearing first drops any entries already in items, leaving the filler and the close
        // button as the only defaults.
        items.clear();
        items.put("down-filler", new ContainerItemsConfiguration.ItemConfiguration(
                new SlotCompound(45, 53),
                new ComplexMaterial(XMaterial.BLACK_STAINED_GLASS_PANE),
                1,
                0,
                false,
                "&e",
                Lists.newArrayList(),
                Lists.newArrayList()
        ));
        // The close button carries the single "[CLOSE_INVENTORY]" entry and uses (49, 49) as both
        // arguments of its SlotCompound.
        items.put("close-menu", new ContainerItemsConfiguration.ItemConfiguration(
                new SlotCompound(49, 49),
                new ComplexMaterial(XMaterial.BARRIER),
                1,
                0,
                false,
                "&aClose Menu",
                Lists.newArrayList(
                        "&7Click here to close this menu.",
                        "",
                        "&6Left-Click: &eClose menu."
                ),
                Lists.newArrayList("[CLOSE_INVENTORY]")
        ));

        // Pagination
        pagination.setAlignItems(PaginationSettings.ItemsAlign.LEFT);
        // Grid, fill item and page buttons match the milestones menu, except that the middle grid
        // argument is 3 instead of 1 and the buttons sit at slots 18 and 26.
        pagination.setSlots(SlotCompound.fromGrid(10, 3, 7));
        pagination.setFillItem(new ContainerItemsConfiguration.NonSlotItemConfiguration(
                new ComplexMaterial(XMaterial.AIR),
                0,
                false,
                "",
                Lists.newArrayList(),
                Lists.newArrayList()
        ));
        pagination.setPreviousItem(new ContainerItemsConfiguration.ItemConfiguration(
                new SlotCompound(18),
                new ComplexMaterial(XMaterial.ARROW),
                1,
                0,
                false,
                "&6Previous page - Page %page%",
                Lists.newArrayList("&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<"),
                Lists.newArrayList()
        ));
        pagination.setNextItem(new ContainerItemsConfiguration.ItemConfiguration(
                new SlotCompound(26),
                new ComplexMaterial(XMaterial.ARROW),
                1,
                0,
                false,
                "&6Next page - Page %page%",
                Lists.newArrayList("&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>"),
                Lists.newArrayList()
        ));

        // Reference objects
        reviewItem = new ReviewItemConfiguration(
                "&7%reward_name%",
                Lists.newArrayList(
                        "%reward_lore%",
                        "",
                        "&eYour percentage: &6%percentage%%",
                        "&eYour chance: &6%chance%%",
                        "",
                        "&7Check our &6&lWIKI &7to understand the difference",
                        "&7between percentage and chance.",
                        "",
                        "&7(This lore is configured at the menus folder)"
                )
        );
        // Arguments follow the constructor's order: 1 and 0 are amount and customModelData, and
        // the two trues are glow and hideAttributes.
        milestoneItem = new MilestoneConfiguration(
                SlotCompound.from(5, 1),
                new ComplexMaterial(XMaterial.NETHER_STAR),
                1,
                0,
                true,
                true,
                "&a%milestone_type% Milestones",
                Lists.newArrayList(
                        "&7By clicking here you will be able to",
                        "&7access the milestones of this crate.",
                        "",
                        "&6Left-Click: &eNavigate."
                ),
                "default_crate_milestones"
        );
    }

    // Methods
    @Override
    public CratePreviewMenuConfiguration clone() {
        // Returns constructor defaults, not values loaded into this instance, since both templates
        // are final and set only in the constructor.
        return new CratePreviewMenuConfiguration();
    }

    // Getters
    public ReviewItemConfiguration getReviewItem() {
        return reviewItem;
    }

    public MilestoneConfiguration getMilestoneItem() {
        return milestoneItem;
    }

    /**
     * Name and lore shown for each reward; in the default lore "%percentage%%" ends in an extra
     * "%", so if the placeholder becomes 12.5 the line reads 12.5%.
     */
    public static class ReviewItemConfiguration {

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
        public ReviewItemConfiguration() {}

        public ReviewItemConfiguration(String name, List<String> lore) {
            this.name = name;
            this.lore = lore;
        }

    }

    public static class MilestoneConfiguration implements Cloneable {

        // Config
        @ConfigField
        protected SlotCompound slot = new SlotCompound(0, 0);
        @ConfigField
        protected ComplexMaterial material;
        @ConfigField
        protected int amount;
        @ConfigField
        protected int customModelData;
        @ConfigField
        protected boolean glow;
        @ConfigField
        protected boolean hideAttributes;
        @ConfigField
        protected String displayName;
        @ConfigField
        protected List<String> lore;
        @ConfigField
        protected String menu;

        // Methods
        @Override
        public MilestoneConfiguration clone() {
            // Clones the slot, rebuilds the material from its material and texture, and copies
            // lore into a new ArrayList, so adding to or removing from the clone's lore leaves
            // this one's list unchanged; material and lore must be non-null here, or
            // NullPointerException is thrown.
            return new MilestoneConfiguration(
                    slot.clone(),
                    new ComplexMaterial(material.getMaterial(), material.getTexture()),
                    amount,
                    customModelData,
                    glow,
                    hideAttributes,
                    displayName,
                    new ArrayList<>(lore),
                    menu
            );
        }

        public SlotCompound getSlot() {
            return slot;
        }

        public ComplexMaterial getMaterial() {
            return material;
        }

        public int getAmount() {
            return amount;
        }

        public int getCustomModelData() {
            return customModelData;
        }

        public boolean isGlow() {
            return glow;
        }

        public boolean isHideAttributes() {
            return hideAttributes;
        }

        public String getDisplayName() {
            return displayName;
        }

        /**
         * Returns the stored list itself, so callers that change it change this configuration.
         */
        public List<String> getLore() {
            return lore;
        }

        public String getMenu() {
            return menu;
        }

        // Body
        public MilestoneConfiguration() {}

        /**
         * Slot, material and lore are kept as the given references, not copies; clone is the way
         * to get an independent lore list.
         */
        public MilestoneConfiguration(SlotCompound slot, ComplexMaterial material, int amount, int customModelData, boolean glow, boolean hideAttributes, String displayName, List<String> lore, String menu) {
            this.amount = 1;
            this.glow = glow;
            this.hideAttributes = hideAttributes;
            this.slot = slot;
            this.material = material;
            this.customModelData = customModelData;
            this.displayName = displayName;
            this.lore = lore;
            this.menu = menu;
        }

    }

}
