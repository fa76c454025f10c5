// Stand-in server: an anvil's inventory (two inputs and the result).
package standin.server.inventory;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.InventoryHolder;

public class StandInAnvilInventory extends StandInInventory implements AnvilInventory {
    private String renameText;

    public StandInAnvilInventory(InventoryHolder holder, int size, String title) {
        super(holder, InventoryType.ANVIL, size, title);
    }

    @Override
    public String getRenameText() {
        return renameText;
    }

    public void setRenameText(String renameText) {
        this.renameText = renameText;
    }
}
