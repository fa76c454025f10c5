/*
 * Three-row yes/no menu: columns 1 to 3 hold decline panes and columns 7 to 9 hold confirm panes,
 * and each pane runs its callback and closes the inventory. Closing the menu any other way counts
 * as a decline.
 */
package com.norsavo.phoenixcrates.deprecated;

import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.CustomInventory;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

@Deprecated
public class ConfirmationMenu extends CustomInventory {

    private final Runnable onAccept, onDecline;
    /**
     * Set before closeInventory so that the close event triggered by a button click skips
     * onDecline, and each callback runs at most once.
     */
    private boolean done;

    public ConfirmationMenu(ServerPlugin plugin, String name, Runnable onAccept, Runnable onDecline) {
        super(plugin, name, 3);
        this.onAccept = onAccept;
        this.onDecline = onDecline;
    }

    @Override
    public void setup(Player player, Inventory inventory) {
        for(int x = 1; x <= 3; ++x) {
            for(int y = 1; y <= 3; ++y) {
                setItem(x, y, ItemBuilder.of(XMaterial.RED_STAINED_GLASS_PANE).setDisplayName("§c" + Translations.t("labels.decline")[0]), __ -> {
                    done = true;
                    onDecline.run();
                    player.closeInventory();
                });
            }
        }
        for(int x = 7; x <= 9; ++x) {
            for(int y = 1; y <= 3; ++y) {
                setItem(x, y, ItemBuilder.of(XMaterial.GREEN_STAINED_GLASS_PANE).setDisplayName("§a" + Translations.t("labels.confirm")[0]), __ -> {
                    done = true;
                    onAccept.run();
                    player.closeInventory();
                });
            }
        }
    }

    @Override
    public void onMenuClose(InventoryCloseEvent event) {
        if(done) return;
        onDecline.run();
    }
}
