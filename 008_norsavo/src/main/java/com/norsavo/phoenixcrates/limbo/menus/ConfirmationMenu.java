/*
 * Shows a three-row yes/no menu: red panes in the three left columns decline, green panes in the
 * three right columns accept, and an optional copy of an item sits in the middle slot. The done
 * flag lets only one of the two callbacks fire per menu: a click sets it before running its
 * callback and closing, and onClose runs onDecline only when no click came first. Closing the menu
 * any other way therefore counts as a decline.
 */
package com.norsavo.phoenixcrates.limbo.menus;

import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.AbstractContainer;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.CloseViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@Deprecated
public class ConfirmationMenu extends AbstractContainer {

    private String containerTitle;
    private final Runnable onAccept;
    private final Runnable onDecline;
    private ItemStack displayItem;
    private boolean done;

    public ConfirmationMenu(ServerPlugin plugin, String title, Runnable onAccept, Runnable onDecline,
                            ItemStack displayItem) {
        super(plugin);
        this.containerTitle = title;
        this.onAccept = onAccept;
        this.onDecline = onDecline;
        // The item is cloned so later changes to the caller's stack do not alter what the menu
        // shows.
        if (displayItem != null)
            this.displayItem = displayItem.clone();
    }

    /**
     * Without a display item the middle slot stays empty.
     */
    public ConfirmationMenu(ServerPlugin plugin, String title, Runnable onAccept, Runnable onDecline) {
        super(plugin);
        this.containerTitle = title;
        this.onAccept = onAccept;
        this.onDecline = onDecline;
    }

    @Override
    public void onInitialize(ContainerView containerView) {}

    @Override
    public void onOpen(OpenViewContext openContext) {
        openContext.setContainerTitle(this.containerTitle);
        openContext.setContainerType(ContainerType.CONTAINER_9X3);
    }

    @Override
    public void onRender(RenderViewContext renderContext) {
        Player player = renderContext.getViewer();

        // x is the column and y the row, both starting at 1, so columns 1 to 3 of the nine-wide,
        // three-row grid become decline buttons.
        for (int x = 1; x <= 3; x++)
            for (int y = 1; y <= 3; y++) {
                // Translations.t returns an array of lines; only the first is used as the name.
                renderContext.setSlot(x, y, ItemBuilder.of(Material.RED_STAINED_GLASS_PANE).setDisplayName("§c" + Translations.t("labels.decline")[0])
                        , ignoredSlot -> {
                            // done is set before closeInventory so that, if closing reaches
                            // onClose, onDecline is not run a second time.
                            this.done = true;
                            this.onDecline.run();
                            player.closeInventory();
                        });
            }

        if (this.displayItem != null) {
            // Column 5, row 2 is the centre of the 9x3 grid.
            renderContext.setSlot(5, 2, ItemBuilder.of(this.displayItem));
        }

        for (int x = 7; x <= 9; x++)
            for (int y = 1; y <= 3; y++) {
                renderContext.setSlot(x, y, ItemBuilder.of(Material.GREEN_STAINED_GLASS_PANE).setDisplayName("§a" + Translations.t("labels.confirm")[0])
                        , ignoredSlot -> {
                            // Same ordering as the decline handler, so closing after an accept
                            // does not also fire onDecline.
                            this.done = true;
                            this.onAccept.run();
                            player.closeInventory();
                        });
            }
    }

    @Override
    public void onClose(CloseViewContext closeContext) {
        // Skipped after a click already ran its callback.
        if (this.done) return;
        this.onDecline.run();
        this.done = true;
    }

}
