// Stand-in server: the view a player has open (a top inventory above the player's own, and the cursor).
package standin.server.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInInventoryView implements InventoryView {
    private final HumanEntity player;
    private final Inventory top;
    private final Inventory bottom;
    private final String originalTitle;
    private String title;
    private ItemStack cursor;

    public StandInInventoryView(HumanEntity player, Inventory top, Inventory bottom, String title) {
        this.player = player;
        this.top = top;
        this.bottom = bottom;
        this.originalTitle = title;
        this.title = title;
    }

    @Override
    public Inventory getTopInventory() {
        return top;
    }

    @Override
    public Inventory getBottomInventory() {
        return bottom;
    }

    @Override
    public HumanEntity getPlayer() {
        return player;
    }

    @Override
    public InventoryType getType() {
        return top.getType();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getOriginalTitle() {
        return originalTitle;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        Inventory inventory = getInventory(slot);
        if (inventory != null) {
            inventory.setItem(convertSlot(slot), item);
        }
    }

    @Override
    public ItemStack getItem(int slot) {
        Inventory inventory = getInventory(slot);
        return inventory == null ? null : inventory.getItem(convertSlot(slot));
    }

    @Override
    public void setCursor(ItemStack item) {
        cursor = item == null || item.getType().isAir() ? null : item;
    }

    @Override
    public ItemStack getCursor() {
        return cursor;
    }

    @Override
    public Inventory getInventory(int rawSlot) {
        if (rawSlot == OUTSIDE || rawSlot == -1 || rawSlot < 0 || rawSlot >= countSlots()) {
            return null;
        }
        return rawSlot < top.getSize() ? top : bottom;
    }

    /** Raw slots below the top's size are the top's; the rest run over storage 9-35, then the hotbar 0-8. */
    @Override
    public int convertSlot(int rawSlot) {
        if (rawSlot < top.getSize()) {
            return rawSlot;
        }
        int slot = rawSlot - top.getSize();
        if (bottom instanceof PlayerInventory) {
            return slot >= 27 ? slot - 27 : slot + 9;
        }
        return slot;
    }

    @Override
    public InventoryType.SlotType getSlotType(int slot) {
        if (slot < 0) {
            return InventoryType.SlotType.OUTSIDE;
        }
        if (slot < top.getSize()) {
            InventoryType type = top.getType();
            if (slot == 0 && (type == InventoryType.WORKBENCH || type == InventoryType.CRAFTING)) {
                return InventoryType.SlotType.RESULT;
            }
            if (slot == 2 && type == InventoryType.ANVIL) {
                return InventoryType.SlotType.RESULT;
            }
            // Every other top slot counts as CONTAINER here, including a crafting grid's matrix
            // slots, which Bukkit's own view reports as CRAFTING.
            return InventoryType.SlotType.CONTAINER;
        }
        return bottom instanceof PlayerInventory && convertSlot(slot) < 9
                ? InventoryType.SlotType.QUICKBAR : InventoryType.SlotType.CONTAINER;
    }

    @Override
    public void close() {
        player.closeInventory();
    }

    @Override
    public int countSlots() {
        return top.getSize() + (bottom instanceof PlayerInventory ? 36 : bottom.getSize());
    }
}
