/*
 * Shows a player a paginated chest menu of each virtual, enabled key they hold at least one of,
 * with the stack size set to how many they have. The nested configuration class supplies the
 * default layout: six rows, a filler bottom row with a close button, arrow page buttons and a key
 * item template whose name and lore carry placeholders. On open, the container size comes from the
 * configured rows. On prepare, a paginated list is taken from the view's metadata or created, and
 * both its item source and its renderer ask KeyFacade for the viewer's key count.
 */
package com.norsavo.phoenixcrates.menus.keys;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.facades.KeyFacade;
import com.norsavo.phoenixcrates.internal.menus.GenericConfigurableLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration.ItemConfiguration;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration.NonSlotItemConfiguration;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.PaginatedContainerConfiguration;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.keys.Key;

import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

import org.bukkit.entity.Player;

public class VirtualKeysMenu extends GenericConfigurableLayout<VirtualKeysMenu.VirtualKeysMenuConfiguration> {

    public VirtualKeysMenu(VirtualKeysMenuConfiguration configuration) {
        super(configuration);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The list is kept in the view metadata under this key, so a view that already holds one
        // reuses it instead of building a new component. The factory below only fills that slot.
        SimplePaginatedList<Key> list = view.computeMetadataIfAbsent("virtual-keys.list", this::createPaginationComponent);
        addComponent(view, list);
    }

    @Override
    public void onOpen(OpenViewContext context) {
        super.onOpen(context);
        // Runs after the parent's open handling and sizes the inventory from the configured row
        // count, six by default. Every slot number in the configuration must fit inside those
        // rows.
        context.setContainerType(ContainerType.fromRows(this.getConfiguration().getSettings().getRows()));
    }

    private SimplePaginatedList<Key> createPaginationComponent() {
        // The supplier runs against the current viewer, so each player sees only their own keys.
        // Null entries, non-virtual keys, disabled keys and keys the player has zero of are all
        // dropped. A player holding 0 of an enabled virtual key does not see it listed.
        return this.<Key>createSimplePagination(this.getConfiguration(), Key.class, (view) -> {
            Player player = view.getViewer();
            return Crates.getKeysManager().getRegisteredKeys().stream()
                    .filter((registeredKey) -> registeredKey != null && registeredKey.isVirtual() && registeredKey.isEnabled())
                    .filter((registeredKey) -> KeyFacade.countTotalAvailableKeys(registeredKey, player) > 0)
                    .collect(Collectors.toList());
        }).setOnItemRender((context, index, item, key) -> {
            Player player = context.getViewer();

            // The count is taken again here rather than reused from the filter, so the shown
            // amount is the count at render time.
            int amount = KeyFacade.countTotalAvailableKeys(key, player);

            // The key's own item stack is the base. Its existing lore is read for the %item_lore%
            // placeholder before the configured name, amount and lore are laid over it.
            ItemBuilder builder = ItemBuilder.of(key.createItemStack());

            List<String> lore = r(this.getConfiguration().getKeyItem().getLore(),
                    "%key_name%", key.getFormattedDisplayName(player),
                    "%amount%", amount,
                    "%item_lore%", builder.getLore());

            // The stack amount is set to the key count, so a player with 5 keys sees a stack of 5.
            item.withItem(builder.build())
                    .withDisplayName(r(this.getConfiguration().getKeyItem().getDisplayName(),
                            "%key_name%", key.getFormattedDisplayName(player),
                            "%amount%", amount))
                    .withAmount(amount)
                    .withLore(lore);
        });
    }

    @Getter
    public static class VirtualKeysMenuConfiguration
            extends PaginatedContainerConfiguration {

        @ConfigField(path = "key-item")
        private final KeyItemConfiguration keyItem;

        public VirtualKeysMenuConfiguration() {
            super();

            // Settings
            this.settings.setType("VIRTUAL_KEYS");
            this.settings.setTitle("Your Virtual Keys");
            this.settings.setRows(6);
            this.settings.setRefreshEnabled(true);
            this.settings.setRefreshRate(20);

            // Drops any items the parent constructor registered, so the menu starts with only the
            // filler and close button added below.
            this.items.clear();

            // Spans slots 45 to 53, the whole bottom row of a six-row inventory, with black panes
            // whose tooltip is hidden.
            ItemConfiguration downFiller = new ItemConfiguration(
                    new SlotCompound(45, 53),
                    new ComplexMaterial(XMaterial.BLACK_STAINED_GLASS_PANE),
                    1,
                    0,
                    "",
                    false,
                    "&e",
                    Lists.newArrayList(),
                    Lists.newArrayList());
            downFiller.setHideTooltip(true);
            this.items.put("down-filler", downFiller);

            // Slot 49 is the middle of the bottom row, and the close-inventory command is its only
            // action.
            this.items.put("close-menu", new ItemConfiguration(
                    new SlotCompound(49, 49),
                    new ComplexMaterial(XMaterial.ARROW),
                    1,
                    0,
                    "",
                    false,
                    "&aClose Menu",
                    Lists.newArrayList(
                            "&7Click here to close this menu.",
                            "",
                            "&6Left-Click: &eClose menu."
                    ),
                    Lists.newArrayList("[CLOSE_INVENTORY]")
            ));

            this.pagination.setAlignItems(PaginationSettings.ItemsAlign.LEFT);
            this.pagination.setSlots(SlotCompound.fromGrid(10, 3, 7));
            // Pagination slots left without a key are filled with air, so they show nothing.
            this.pagination.setFillItem(new NonSlotItemConfiguration(
                    new ComplexMaterial(XMaterial.AIR),
                    0,
                    "",
                    false,
                    "",
                    Lists.newArrayList(),
                    Lists.newArrayList()
            ));

            // Slots 18 and 26 are the left and right edges of the third row. Both button names
            // carry the %page% placeholder.
            this.pagination.setPreviousItem(new ItemConfiguration(
                    new SlotCompound(18),
                    new ComplexMaterial(XMaterial.ARROW),
                    1,
                    0,
                    "",
                    false,
                    "&6Previous page - Page %page%",
                    Lists.newArrayList("&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<"),
                    Lists.newArrayList()
            ));

            // Next item
            this.pagination.setNextItem(new ItemConfiguration(
                    new SlotCompound(26),
                    new ComplexMaterial(XMaterial.ARROW),
                    1,
                    0,
                    "",
                    false,
                    "&6Next page - Page %page%",
                    Lists.newArrayList("&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>"),
                    Lists.newArrayList()
            ));

            // The default name shows the key's formatted display name. The default lore lists the
            // key item's own lore first, then a blank line, then the amount.
            this.keyItem = new KeyItemConfiguration("&e%key_name%", Lists.newArrayList("%item_lore%", "", "&fAmount: &e%amount%"));
        }

        @Override
        public VirtualKeysMenuConfiguration clone() {
            // Builds a fresh instance from the constructor defaults; no field values are taken
            // from this instance.
            return new VirtualKeysMenuConfiguration();
        }
    }

    /**
     * Holds the name and lore templates used for every listed key. Lombok generates the
     * no-argument constructor and the all-arguments constructor, and the defaults above use the
     * latter.
     */
    @Getter
    @NoArgsConstructor
    @AllArgsConstructor
    public static class KeyItemConfiguration {

        @ConfigField
        private String displayName;
        @ConfigField
        private List<String> lore;
    }
}
