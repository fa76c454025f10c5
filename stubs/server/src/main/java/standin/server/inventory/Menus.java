// Stand-in server: the console's view of menus (print the open menu; click a slot as the game would).
package standin.server.inventory;

import java.util.List;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class Menus {
    private static final Pattern COLOR_CODES = Pattern.compile("(?i)[\u00a7&][0-9a-fk-orx]");

    private Menus() {
    }

    private static InventoryView openView(HumanEntity player) {
        InventoryView view = player.getOpenInventory();
        if (view == null || view.getTopInventory() == null || view.getTopInventory().getType() == InventoryType.CRAFTING) {
            return null;
        }
        return view;
    }

    /** The open top inventory: its title, then one line per non-empty slot (slot, material, amount, name, lore). */
    public static String describe(HumanEntity player) {
        InventoryView view = openView(player);
        if (view == null) {
            return player.getName() + " has no menu open";
        }
        Inventory top = view.getTopInventory();
        StringBuilder text = new StringBuilder();
        text.append("Menu \"").append(plain(view.getTitle())).append("\" (").append(top.getType()).append(", ")
                .append(top.getSize()).append(" slots)");
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            if (item == null || item.getType().isAir()) {
                continue;
            }
            text.append('\n').append(String.format("  [%d] %s x%d", slot, item.getType().name(), item.getAmount()));
            ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
            if (meta != null && meta.hasDisplayName()) {
                text.append(" \"").append(plain(meta.getDisplayName())).append('"');
            }
            if (meta != null && meta.hasLore()) {
                List<String> lore = meta.getLore();
                for (String line : lore) {
                    text.append(" | ").append(plain(line));
                }
            }
        }
        ItemStack cursor = view.getCursor();
        if (cursor != null) {
            text.append('\n').append("  cursor: ").append(cursor.getType().name()).append(" x").append(cursor.getAmount());
        }
        return text.toString();
    }

    private static String plain(String text) {
        return text == null ? "" : COLOR_CODES.matcher(text).replaceAll("");
    }

    /** Clicks a raw slot of the open view: fires InventoryClickEvent, and when it is not cancelled does the plain move. */
    public static void click(Player player, int rawSlot, ClickType click) {
        InventoryView view = player.getOpenInventory();
        if (view == null) {
            throw new IllegalStateException(player.getName() + " has no inventory open");
        }
        if (rawSlot != InventoryView.OUTSIDE && (rawSlot < 0 || rawSlot >= view.countSlots())) {
            throw new IllegalArgumentException("Slot " + rawSlot + " is outside the open view (0-" + (view.countSlots() - 1) + ")");
        }
        InventoryType.SlotType slotType = view.getSlotType(rawSlot);
        InventoryAction action = actionOf(view, rawSlot, click);
        InventoryClickEvent event = new InventoryClickEvent(view, slotType, rawSlot, click, action);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled() || player.getOpenInventory() != view) {
            return;
        }
        apply(view, rawSlot, action);
    }

    private static InventoryAction actionOf(InventoryView view, int rawSlot, ClickType click) {
        ItemStack cursor = view.getCursor();
        if (rawSlot == InventoryView.OUTSIDE) {
            if (cursor == null) {
                return InventoryAction.NOTHING;
            }
            return click == ClickType.RIGHT ? InventoryAction.DROP_ONE_CURSOR
                    : click == ClickType.LEFT ? InventoryAction.DROP_ALL_CURSOR : InventoryAction.NOTHING;
        }
        ItemStack current = view.getItem(rawSlot);
        switch (click) {
            case LEFT:
                if (current == null) {
                    return cursor == null ? InventoryAction.NOTHING : InventoryAction.PLACE_ALL;
                }
                if (cursor == null) {
                    return InventoryAction.PICKUP_ALL;
                }
                if (!current.isSimilar(cursor)) {
                    return InventoryAction.SWAP_WITH_CURSOR;
                }
                return current.getAmount() + cursor.getAmount() <= current.getMaxStackSize()
                        ? InventoryAction.PLACE_ALL : current.getAmount() < current.getMaxStackSize()
                        ? InventoryAction.PLACE_SOME : InventoryAction.NOTHING;
            case RIGHT:
                if (current == null) {
                    return cursor == null ? InventoryAction.NOTHING : InventoryAction.PLACE_ONE;
                }
                if (cursor == null) {
                    return InventoryAction.PICKUP_HALF;
                }
                if (!current.isSimilar(cursor)) {
                    return InventoryAction.SWAP_WITH_CURSOR;
                }
                return current.getAmount() < current.getMaxStackSize() ? InventoryAction.PLACE_ONE : InventoryAction.NOTHING;
            case SHIFT_LEFT:
            case SHIFT_RIGHT:
                return current == null ? InventoryAction.NOTHING : InventoryAction.MOVE_TO_OTHER_INVENTORY;
            case DROP:
                return current == null ? InventoryAction.NOTHING : InventoryAction.DROP_ONE_SLOT;
            case CONTROL_DROP:
                return current == null ? InventoryAction.NOTHING : InventoryAction.DROP_ALL_SLOT;
            case DOUBLE_CLICK:
                return cursor == null ? InventoryAction.NOTHING : InventoryAction.COLLECT_TO_CURSOR;
            // Number-key, offhand-swap, middle and other clicks do nothing in this stub; in the
            // game a number-key click swaps the slot with the matching hotbar slot.
            default:
                return InventoryAction.NOTHING;
        }
    }

    /**
     * Every slot is handled as a plain storage slot, so clicking the result slot of a crafting
     * table, furnace or anvil only moves the item and does not use up the inputs as the game does.
     */
    private static void apply(InventoryView view, int rawSlot, InventoryAction action) {
        ItemStack cursor = view.getCursor();
        ItemStack current = rawSlot == InventoryView.OUTSIDE ? null : view.getItem(rawSlot);
        switch (action) {
            case PICKUP_ALL:
                view.setCursor(current.clone());
                view.setItem(rawSlot, null);
                break;
            case PICKUP_HALF: {
                int taken = (current.getAmount() + 1) / 2;
                view.setCursor(withAmount(current, taken));
                view.setItem(rawSlot, current.getAmount() - taken > 0 ? withAmount(current, current.getAmount() - taken) : null);
                break;
            }
            case PLACE_ALL:
            case PLACE_SOME: {
                int present = current == null ? 0 : current.getAmount();
                int moved = Math.min(cursor.getAmount(), cursor.getMaxStackSize() - present);
                view.setItem(rawSlot, withAmount(cursor, present + moved));
                view.setCursor(cursor.getAmount() - moved > 0 ? withAmount(cursor, cursor.getAmount() - moved) : null);
                break;
            }
            case PLACE_ONE: {
                int present = current == null ? 0 : current.getAmount();
                view.setItem(rawSlot, withAmount(cursor, present + 1));
                view.setCursor(cursor.getAmount() > 1 ? withAmount(cursor, cursor.getAmount() - 1) : null);
                break;
            }
            case SWAP_WITH_CURSOR:
                view.setItem(rawSlot, cursor);
                view.setCursor(current.clone());
                break;
            case MOVE_TO_OTHER_INVENTORY: {
                Inventory target = rawSlot < view.getTopInventory().getSize() ? view.getBottomInventory() : view.getTopInventory();
                ItemStack rest = target.addItem(current.clone()).get(0);
                view.setItem(rawSlot, rest);
                break;
            }
            // Dropped items, from a slot or from the cursor, are simply deleted here; in the game
            // they leave the inventory as item entities in the world.
            case DROP_ONE_SLOT:
                view.setItem(rawSlot, current.getAmount() > 1 ? withAmount(current, current.getAmount() - 1) : null);
                break;
            case DROP_ALL_SLOT:
                view.setItem(rawSlot, null);
                break;
            case DROP_ALL_CURSOR:
                view.setCursor(null);
                break;
            case DROP_ONE_CURSOR:
                view.setCursor(cursor.getAmount() > 1 ? withAmount(cursor, cursor.getAmount() - 1) : null);
                break;
            case COLLECT_TO_CURSOR:
                collect(view, cursor);
                break;
            default:
                break;
        }
    }

    private static void collect(InventoryView view, ItemStack cursor) {
        int amount = cursor.getAmount();
        for (int raw = 0; raw < view.countSlots() && amount < cursor.getMaxStackSize(); raw++) {
            ItemStack item = view.getItem(raw);
            if (item != null && item.isSimilar(cursor)) {
                int taken = Math.min(item.getAmount(), cursor.getMaxStackSize() - amount);
                amount += taken;
                view.setItem(raw, item.getAmount() - taken > 0 ? withAmount(item, item.getAmount() - taken) : null);
            }
        }
        view.setCursor(withAmount(cursor, amount));
    }

    private static ItemStack withAmount(ItemStack item, int amount) {
        ItemStack copy = item.clone();
        copy.setAmount(amount);
        return copy;
    }
}
