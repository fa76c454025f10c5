/*
 * Shows a yes-or-no inventory that runs exactly one of two callbacks, onConfirm or onCancel.
 * onOpen sets the title and row count from the configuration settings. onRender places the confirm
 * and cancel buttons and, if a display item was given, a display-only item. The responded flag is
 * shared by both button handlers and onClose. It makes a button click run only its own callback,
 * and makes a close with no click run onCancel once.
 */
package com.norsavo.phoenixcrates.menus.crates;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.internal.Placeholders;
import com.norsavo.phoenixcrates.internal.menus.GenericConfigurableLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.CloseViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.PlaceholderUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;

import lombok.Getter;
import lombok.NonNull;

import org.bukkit.inventory.ItemStack;

public class ConfirmationMenu extends GenericConfigurableLayout<ConfirmationMenu.ConfirmationMenuConfiguration> {

    @Getter
    private final Runnable onConfirm;

    @Getter
    private final Runnable onCancel;

    @Getter
    private final ItemStack displayItem;

    @Getter
    private final String displayName;

    /**
     * Set by either button before it closes the inventory, so the close that follows returns early
     * in onClose instead of also running onCancel.
     */
    @Getter
    private boolean responded = false;

    public ConfirmationMenu(ConfirmationMenuConfiguration configuration, @NonNull Runnable onConfirm, @NonNull Runnable onCancel, ItemStack displayItem, String displayName) {
        super(configuration);
        this.onConfirm = onConfirm;
        this.onCancel = onCancel;
        this.displayItem = displayItem;
        this.displayName = displayName;
    }

    @Override
    public void onPrepare(ContainerView view) {

    }

    @Override
    public void onOpen(OpenViewContext context) {
        super.onOpen(context);
        // The title goes through two passes: plugin placeholders and colour codes first, then
        // placeholders for the viewing player.
        context.setContainerTitle(Placeholders.setPlaceholders(PlaceholderUtil.replacePlaceholdersAndColors(getPlugin(), getConfiguration().getSettings().getTitle()), context.getViewer()));
        // The row count picks the container size; the default configuration uses 3 rows.
        context.setContainerType(ContainerType.fromRows(getConfiguration().getSettings().getRows()));
    }

    @Override
    public void onRender(RenderViewContext context) {
        super.onRender(context);
        // The order is flag, close, callback, so the callback runs after the close has already
        // been handled as answered.
        setItem(context, getConfiguration().getConfirmItem(), click -> {
            responded = true;
            click.getViewer().closeInventory();
            onConfirm.run();
        });
        setItem(context, getConfiguration().getCancelItem(), click -> {
            responded = true;
            click.getViewer().closeInventory();
            onCancel.run();
        });
        if(displayItem != null) {
            // A null displayName becomes an empty string, because setDisplayName is always called
            // on the built item.
            ItemStack item = ItemBuilder.of(displayItem).setDisplayName(displayName != null ? displayName : "").build();
            // The empty click handler makes the item display-only.
            new VirtualItem()
                    .withSlots(getConfiguration().getItemSlot())
                    .withItem(item)
                    .whenClick(click -> {
                    })
                    .render(context);
        }
    }

    @Override
    public void onClose(CloseViewContext context) {
        super.onClose(context);
        // Closing without choosing counts as cancelling
        if(responded) {
            return;
        }
        // Setting the flag here means onCancel runs at most once even if onClose is reached again.
        responded = true;
        onCancel.run();
    }

    /**
     * Default layout for the menu: a 3-row CONFIRMATION container with refresh turned off.
     */
    public static class ConfirmationMenuConfiguration extends ContainerConfiguration {

        @Getter
        @ConfigField(path = "confirm")
        private final ContainerItemsConfiguration.NonActionsItemConfiguration confirmItem;

        @Getter
        @ConfigField(path = "cancel")
        private final ContainerItemsConfiguration.NonActionsItemConfiguration cancelItem;

        @Getter
        @ConfigField(path = "item-slot")
        private SlotCompound itemSlot;

        public ConfirmationMenuConfiguration() {

            settings.setType("CONFIRMATION");
            settings.setTitle("Are you sure?");
            settings.setRows(3);
            settings.setRefreshEnabled(false);
            settings.setRefreshRate(20);
            confirmItem = new ContainerItemsConfiguration.NonActionsItemConfiguration(
                    new SlotCompound(10, 11), new ComplexMaterial(XMaterial.GREEN_STAINED_GLASS_PANE),
                    1, 0, "", false,
                    "&aConfirm",
                    Lists.newArrayList(
                            "&7Click to confirm."
                    )
            );
            cancelItem = new ContainerItemsConfiguration.NonActionsItemConfiguration(
                    new SlotCompound(15, 16), new ComplexMaterial(XMaterial.RED_STAINED_GLASS_PANE),
                    1, 0, "", false,
                    "&cCancel",
                    Lists.newArrayList(
                            "&7Click to cancel."
                    )
            );
            itemSlot = SlotCompound.from(5, 2);
            // Filler panes use an empty-looking name ("&r") with the tooltip hidden. They are
            // stored under the key "filler" in the inherited items map rather than in a field of
            // this class.
            ContainerItemsConfiguration.ItemConfiguration filler = new ContainerItemsConfiguration.ItemConfiguration(
                    SlotCompound.fromGrid(0, 3, 9), new ComplexMaterial(XMaterial.BLACK_STAINED_GLASS_PANE),
                    1, 0, "", false,
                    "&r", Lists.newArrayList(), Lists.newArrayList()
            );
            filler.setHideTooltip(true);
            items.put("filler", filler);
        }

        @Override
        public ConfirmationMenuConfiguration clone() {
            return new ConfirmationMenuConfiguration();
        }
    }
}
