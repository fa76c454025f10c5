/*
 * Shows a three-row dialog with a block of decline panes on the left, an optional copy of a
 * display item in the centre and a block of confirm panes on the right. Clicking either side marks
 * the dialog done, runs the matching callback and closes the inventory. Closing without a click
 * runs the decline callback instead. The done flag stops onClose from running decline again after
 * a click has already run a callback.
 */
package com.norsavo.legacy.menus;

import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.AbstractContainer;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.CloseViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Advanced menu representing a dialog confirmation
 */
@Deprecated
public class ConfirmationMenu extends AbstractContainer {

    private String containerTitle;
    private final Runnable onAccept;
    private final Runnable onDecline;
    private ItemStack displayItem;

    /**
     * Set by both click handlers before closeInventory, so a close that follows a click does not
     * run the decline callback again.
     */
    private boolean done;

    /**
     * @param title Container title
     * @param onAccept Accept callback
     * @param onDecline Decline / Close callback
     * @param displayItem Item which should be displayed to the player
     */
    public ConfirmationMenu(ServerPlugin plugin, String title, Runnable onAccept, Runnable onDecline, ItemStack displayItem) {
        super(plugin);
        this.containerTitle = title;
        this.onAccept = onAccept;
        this.onDecline = onDecline;
        if (displayItem != null) {
            // Cloned so that later changes to the caller's item do not alter what the dialog
            // shows.
            this.displayItem = displayItem.clone();
        }
    }

    /**
     * @param title Container title
     * @param onAccept Accept callback
     * @param onDecline Decline / Close callback
     */
    public ConfirmationMenu(ServerPlugin plugin, String title, Runnable onAccept, Runnable onDecline) {
        super(plugin);
        this.containerTitle = title;
        this.onAccept = onAccept;
        this.onDecline = onDecline;
    }

    @Override
    public void onInitialize(ContainerView view) {

    }

    @Override
    public void onOpen(OpenViewContext context) {
        context.setContainerTitle(containerTitle);
        context.setContainerType(ContainerType.CONTAINER_9X3);
    }

    @Override
    public void onRender(RenderViewContext context) {
        Player player = context.getViewer();

        // Columns 1 to 3 of all three rows form the 3x3 decline block; setSlot takes the column
        // first and then the row, as the centre slot (5, 2) shows.
        for (int x = 1; x <= 3; x++) {
            for (int y = 1; y <= 3; y++) {
                context.setSlot(x, y, ItemBuilder.of(XMaterial.RED_STAINED_GLASS_PANE).setDisplayName("§c" + Translations.t("labels.decline")[0]), click -> {
                    // done is set before the callback runs, so a close caused by the callback or
                    // by closeInventory below is ignored by onClose.
                    done = true;
                    onDecline.run();
                    player.closeInventory();
                });
            }
        }

        if (displayItem != null) {
            context.setSlot(5, 2, ItemBuilder.of(this.displayItem));
        }

        // Columns 7 to 9 mirror the decline block with confirm panes.
        for (int x = 7; x <= 9; x++) {
            for (int y = 1; y <= 3; y++) {
                context.setSlot(x, y, ItemBuilder.of(XMaterial.GREEN_STAINED_GLASS_PANE).setDisplayName("§a" + Translations.t("labels.confirm")[0]), click -> {
                    done = true;
                    onAccept.run();
                    player.closeInventory();
                });
            }
        }
    }

    @Override
    public void onClose(CloseViewContext context) {
        // A close with no prior click, such as pressing escape, counts as declining.
        if (done) return;
        onDecline.run();
        done = true;
    }
}
