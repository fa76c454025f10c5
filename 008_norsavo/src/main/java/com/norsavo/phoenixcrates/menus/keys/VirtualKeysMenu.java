/*
 * Shows a player the enabled virtual keys they hold at least one of, either as a paginated chest
 * menu or as a Bedrock form. Both paths use listKeys to choose the keys and renderKey to fill a
 * VirtualItem from the key-item settings, so editing that configuration changes both views. In the
 * chest path, onPrepare builds the paginated list and caches it in the view's metadata, and onOpen
 * then sizes the container. The form path turns each rendered key into a button and can add a
 * button that switches to the chest menu.
 */
package com.norsavo.phoenixcrates.menus.keys;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.bedrock.Bedrock;
import com.norsavo.phoenixcrates.bedrock.BedrockForms;
import com.norsavo.phoenixcrates.facades.KeyFacade;
import com.norsavo.phoenixcrates.internal.Placeholders;
import com.norsavo.phoenixcrates.internal.menus.GenericConfigurableLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.PaginatedContainerConfiguration;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.managers.keys.Key;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class VirtualKeysMenu extends GenericConfigurableLayout<VirtualKeysMenu.VirtualKeysMenuConfiguration> {

    public VirtualKeysMenu(VirtualKeysMenuConfiguration configuration) {
        super(configuration);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The list is cached under "virtual-keys.list", so later calls to onPrepare for the same
        // view reuse it instead of building another one.
        SimplePaginatedList<Key> list = view.computeMetadataIfAbsent("virtual-keys.list", this::createPaginationComponent);
        addComponent(view, list);
    }

    @Override
    public void onOpen(OpenViewContext context) {
        super.onOpen(context);

        // The chest size is set after the parent's open handling, from the number of rows the
        // layout reports as needed for this view.
        context.setContainerType(ContainerType.fromRows(getNeededRows(context.getContainerView())));
    }

    @Override
    protected boolean openForm(Player viewer) {
        List<Key> keys = listKeys(viewer);

        List<String> buttons = new ArrayList<>();
        List<ItemStack> icons = new ArrayList<>();
        // rendered keeps the VirtualItems in button order, so a clicked index can be mapped back
        // to the key it was drawn from.
        List<VirtualItem> rendered = new ArrayList<>();

        for (Key key : keys) {
            VirtualItem item = new VirtualItem();
            renderKey(viewer, key, item);
            rendered.add(item);
            // Each button shows the resolved display name, then the held amount on a second line.
            buttons.add(Placeholders.setPlaceholders(item.getDisplayName(), viewer) + "\n"
                    + BedrockForms.line("bedrock.virtual-keys.amount", "%amount%", KeyFacade.countTotalAvailableKeys(key, viewer)));
            icons.add(item.getItem());
        }

        // When opt-out is allowed, the switch button is added after all key buttons, so its index
        // equals the number of keys.
        boolean switcher = Bedrock.isOptOutAllowed();
        if (switcher) {
            buttons.add(BedrockForms.line("bedrock.switch-to-chest"));
        }

        String title = Placeholders.setPlaceholders(getConfiguration().getSettings().getTitle(), viewer);

        // The body text appears only when the player holds no virtual keys; otherwise it is empty
        // and only the buttons are shown.
        return BedrockForms.choose(viewer, title, keys.isEmpty() ? BedrockForms.line("bedrock.virtual-keys.none"): "", buttons, icons,
                index -> {
                    // Example: with 3 keys and opt-out allowed, indices 0 to 2 open that key's
                    // details and index 3 switches to the chest menu. The details form's back
                    // action reopens this menu.
                    if (index < rendered.size()) {
                        VirtualItem selected = rendered.get(index);
                        BedrockForms.details(viewer, Placeholders.setPlaceholders(selected.getDisplayName(), viewer),
                                selected.getLore().stream().map(line -> Placeholders.setPlaceholders(line, viewer)).collect(Collectors.toList()),
                                () -> open(viewer));
                    } else if (switcher) {
                        switchToChest(viewer);
                    }
                }, null);
    }

    private List<Key> listKeys(Player player) {
        // Null, non-virtual and disabled keys are dropped first, and only the remaining keys have
        // their available count checked. Keys with a count of zero are left out, so the list never
        // shows a key the player lacks.
        return Crates.getKeysManager().getRegisteredKeys().stream()
                .filter(k -> k != null && k.isVirtual() && k.isEnabled())
                .filter(k -> KeyFacade.countTotalAvailableKeys(k, player) > 0)
                .collect(Collectors.toList());
    }

    private void renderKey(Player player, Key key, VirtualItem item) {
        int amount = KeyFacade.countTotalAvailableKeys(key, player);
        ItemBuilder builder = ItemBuilder.of(key.createItemStack());

        // The configured lore template is passed the key's formatted name, the held amount and the
        // lore of the key's own item. The default template puts that item lore first, then a blank
        // line and an amount line.
        List<String> lore = r(getConfiguration().getKeyItem().getLore(), "%key_name%", key.getFormattedDisplayName(player), "%amount%", amount, "%item_lore%", builder.getLore());

        // The shown item is the key's own item stack, and its stack amount is set to the number of
        // keys the player holds.
        item.withItem(builder.build())
                .withDisplayName(r(getConfiguration().getKeyItem().getDisplayName(),
                        "%key_name%", key.getFormattedDisplayName(player), "%amount%", amount))
                .withAmount(amount)
                .withLore(lore);
    }

    private SimplePaginatedList<Key> createPaginationComponent() {
        // Keys are fetched again with listKeys for each view's viewer, and each slot is drawn
        // through renderKey, so the chest and form paths show the same text.
        return (SimplePaginatedList<Key>) createSimplePagination(getConfiguration(), Key.class, view -> listKeys(view.getViewer()))
                .setOnItemRender((context, index, item, key) -> renderKey(context.getViewer(), key, item));
    }

    @Getter
    public static class VirtualKeysMenuConfiguration extends PaginatedContainerConfiguration {
        @ConfigField(path = "key-item")
        private final KeyItemConfiguration keyItem;

        public VirtualKeysMenuConfiguration() {
            // Default settings: a six-row chest titled "Your Virtual Keys", with refresh enabled
            // at a rate of 20.
            this.settings.setType("VIRTUAL_KEYS");
            this.settings.setTitle("Your Virtual Keys");
            this.settings.setRows(6);
            this.settings.setRefreshEnabled(true);
            this.settings.setRefreshRate(20);

            // Items inherited from the parent configuration are cleared, so only the items defined
            // below are present.
            items.clear();


            // The filler covers slots 45 to 53, the bottom row of the six rows, and the close
            // button at slot 49 sits inside that range.
            ContainerItemsConfiguration.ItemConfiguration downFiller = new ContainerItemsConfiguration.ItemConfiguration(new SlotCompound(45, 53), new ComplexMaterial(Material.BLACK_STAINED_GLASS_PANE), 1, 0, "", false, "&e", Lists.newArrayList(), Lists.newArrayList());
            downFiller.setHideTooltip(true);
            items.put("down-filler", downFiller);
            items.put("close-menu", new ContainerItemsConfiguration.ItemConfiguration(new SlotCompound(49, 49), new ComplexMaterial(Material.ARROW), 1, 0, "", false,
                    "&aClose Menu", Lists.newArrayList("&7Click here to close this menu.", "", "&6Left-Click: &eClose menu."),
                    Lists.newArrayList("[CLOSE_INVENTORY]")));

            pagination.setAlignItems(PaginationSettings.ItemsAlign.LEFT);
            pagination.setSlots(SlotCompound.fromGrid(10, 3, 7));
            // An air fill item leaves pagination slots that hold no key empty.
            pagination.setFillItem(new ContainerItemsConfiguration.NonSlotItemConfiguration(new ComplexMaterial(Material.AIR), 0, "", false, "", Lists.newArrayList(), Lists.newArrayList()));
            pagination.setPreviousItem(new ContainerItemsConfiguration.ItemConfiguration(new SlotCompound(18), new ComplexMaterial(Material.ARROW), 1, 0, "",
                    false, "&6Previous page - Page %page%", Lists.newArrayList("&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<"), Lists.newArrayList()));
            pagination.setNextItem(new ContainerItemsConfiguration.ItemConfiguration(new SlotCompound(26), new ComplexMaterial(Material.ARROW), 1, 0, "",
                    false, "&6Next page - Page %page%", Lists.newArrayList("&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>"), Lists.newArrayList()));


            // By default the key's name is the display name, and the lore is the item's own lore,
            // a blank line and the amount.
            this.keyItem = new KeyItemConfiguration("&e%key_name%", Lists.newArrayList("%item_lore%", "", "&fAmount: &e%amount%"));
        }

        @Override
        public VirtualKeysMenuConfiguration clone() {
            // Returns a new instance with default values, so values loaded into this instance are
            // not copied over.
            return new VirtualKeysMenuConfiguration();
        }
    }

    @Getter
    @NoArgsConstructor
    @AllArgsConstructor
    public static class KeyItemConfiguration {
        /**
         * Both fields are read from the "key-item" section of the menu configuration.
         */
        @ConfigField
        private String displayName;
        @ConfigField
        private List<String> lore;
    }
}
