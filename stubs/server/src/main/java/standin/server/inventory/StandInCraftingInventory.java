// Stand-in server: a crafting grid (slot 0 is the result, the rest the matrix).
package standin.server.inventory;

import java.util.Arrays;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class StandInCraftingInventory extends StandInInventory implements CraftingInventory {
    public StandInCraftingInventory(InventoryHolder holder, InventoryType type, int size, String title) {
        super(holder, type, size, title);
    }

    @Override
    public ItemStack getResult() {
        return getItem(0);
    }

    @Override
    public ItemStack[] getMatrix() {
        return Arrays.copyOfRange(getContents(), 1, getSize());
    }

    @Override
    public void setResult(ItemStack newResult) {
        setItem(0, newResult);
    }

    @Override
    public void setMatrix(ItemStack[] contents) {
        if (contents.length > getSize() - 1) {
            throw new IllegalArgumentException("Invalid matrix size (" + contents.length + "); expected " + (getSize() - 1) + " or less");
        }
        for (int i = 1; i < getSize(); i++) {
            setItem(i, i - 1 < contents.length ? contents[i - 1] : null);
        }
    }
}
