/*
 * Shows a yes/no prompt that runs one of two callbacks supplied by the caller. Java players get an
 * inventory with a confirm button, a cancel button and an optional display item. Players who use
 * forms get a two-button form built in openForm. The responded flag is shared by every path: the
 * buttons set it before closing the inventory, and onClose reads it so that a close after a button
 * press does not also run the cancel callback. Closing the inventory without pressing a button
 * counts as cancelling.
 */
package com.norsavo.phoenixcrates.menus.crates;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.bedrock.BedrockForms;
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

import lombok.Getter;
import lombok.NonNull;

import org.bukkit.Material;
import org.bukkit.entity.Player;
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
     * Set to true by the first button press, form answer or unanswered close. Later closes and
     * form callbacks check it before doing anything.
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
    public void onPrepare(ContainerView containerView) {
    }

    @Override
    public void onOpen(OpenViewContext context) {
        super.onOpen(context);

        // The title goes through two passes. The plugin-level pass replaces placeholders and
        // colours first, then the viewer-specific placeholders are resolved for this player.
        context.setContainerTitle(Placeholders.setPlaceholders(PlaceholderUtil.replacePlaceholdersAndColors(getPlugin(), getConfiguration().getSettings().getTitle()), context.getViewer()));
        context.setContainerType(ContainerType.fromRows(getNeededRows(context.getContainerView())));
    }

    @Override
    protected boolean openForm(Player viewer) {
        ConfirmationMenuConfiguration configuration = getConfiguration();
        String title = Placeholders.setPlaceholders(PlaceholderUtil.replacePlaceholdersAndColors(getPlugin(), configuration.getSettings().getTitle()), viewer);
        // The form body stays empty when there is no display name. Otherwise it is the translated
        // line with %item% replaced by the name's plain text.
        String content = displayName != null && !displayName.isEmpty()
                ? BedrockForms.line("bedrock.confirm.content", "%item%", BedrockForms.text(displayName)) : "";

        // Both form buttons go through respond. If the form reports a second answer, it cannot run
        // the other callback.
        return BedrockForms.confirm(viewer, title, content,
                Placeholders.setPlaceholders(configuration.getConfirmItem().getDisplayName(), viewer),
                Placeholders.setPlaceholders(configuration.getCancelItem().getDisplayName(), viewer),
                () -> respond(onConfirm), () -> respond(onCancel));
    }

    /**
     * Only the first call runs its action. Every later call returns at once because the flag is
     * already set.
     */
    private void respond(Runnable action) {
        if (responded) return;
        responded = true;
        action.run();
    }

    @Override
    public void onRender(RenderViewContext context) {
        super.onRender(context);

        setItem(context, getConfiguration().getConfirmItem(), ctx -> {
            // Set before closeInventory, because closing the inventory reaches onClose. With the
            // flag still false, onClose would run onCancel after onConfirm.
            responded = true;
            ctx.getViewer().closeInventory();
            onConfirm.run();
        });

        setItem(context, getConfiguration().getCancelItem(), ctx -> {
            responded = true;
            ctx.getViewer().closeInventory();
            onCancel.run();
        });

        // The display item is drawn only when one was given. A null display name becomes an empty
        // name rather than the item's own.
        if (displayItem != null) {
            ItemStack item = ItemBuilder.of(displayItem)
                    .setDisplayName(displayName != null ? displayName : "")
                    .build();

            new VirtualItem()
                    .withSlots(getConfiguration().getItemSlot())
                    .withItem(item)
                    .whenClick(ctx -> {
                        // Don't do anything.
                    })
                    .render(context);
        }
    }

    @Override
    public void onClose(CloseViewContext context) {
        super.onClose(context);
        // Closing without using a button is treated as cancel. Setting the flag first stops any
        // later close or form answer from running a callback again.
        if (!responded) {
            responded = true;
            onCancel.run();
        }
    }

    /**
     * Default layout: three rows, a fixed title, no refresh, green confirm and red cancel panes, a
     * display slot, and a black filler with its tooltip hidden.
     */
    public static class ConfirmationMenuConfiguration extends ContainerConfiguration {

        @ConfigField(path = "confirm")
        @Getter
        private final ContainerItemsConfiguration.NonActionsItemConfiguration confirmItem;

        @ConfigField(path = "cancel")
        @Getter
        private final ContainerItemsConfiguration.NonActionsItemConfiguration cancelItem;

        @ConfigField(path = "item-slot")
        @Getter
        private SlotCompound itemSlot;

        public ConfirmationMenuConfiguration() {
            this.settings.setType("CONFIRMATION");
            this.settings.setTitle("Are you sure?");
            this.settings.setRows(3);
            this.settings.setRefreshEnabled(false);
            this.settings.setRefreshRate(20);

            this.confirmItem = new ContainerItemsConfiguration.NonActionsItemConfiguration(new SlotCompound(10, 11), new ComplexMaterial(Material.GREEN_STAINED_GLASS_PANE), 1, 0, "", false, "&aConfirm", Lists.newArrayList("&7Click to confirm."));
            this.cancelItem = new ContainerItemsConfiguration.NonActionsItemConfiguration(new SlotCompound(15, 16), new ComplexMaterial(Material.RED_STAINED_GLASS_PANE), 1, 0, "", false, "&cCancel", Lists.newArrayList("&7Click to cancel."));

            this.itemSlot = SlotCompound.from(5, 2);

            ContainerItemsConfiguration.ItemConfiguration filler = new ContainerItemsConfiguration.ItemConfiguration(SlotCompound.fromGrid(0, 3, 9), new ComplexMaterial(Material.BLACK_STAINED_GLASS_PANE), 1, 0, "", false, "&r", Lists.newArrayList(), Lists.newArrayList());
            filler.setHideTooltip(true);
            // The filler goes into the inherited items map under the key "filler".
            items.put("filler", filler);
        }

        @Override
        public ConfirmationMenuConfiguration clone() {
            // Returns a new instance built from the constructor defaults. No field values are
            // copied from this instance.
            return new ConfirmationMenuConfiguration();
        }
    }
}
