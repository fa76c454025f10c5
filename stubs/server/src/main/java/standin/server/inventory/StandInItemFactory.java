// Stand-in server: the ItemFactory (metas by material, meta comparison and conversion, items from "/give"-style text).
package standin.server.inventory;

import java.util.Locale;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class StandInItemFactory implements ItemFactory {
    public StandInItemFactory() {
    }

    @Override
    public ItemMeta getItemMeta(Material material) {
        return ItemMetas.create(material);
    }

    @Override
    public boolean isApplicable(ItemMeta meta, ItemStack stack) {
        return stack != null && isApplicable(meta, stack.getType());
    }

    @Override
    public boolean isApplicable(ItemMeta meta, Material material) {
        return ItemMetas.isApplicable(meta, material);
    }

    @Override
    public boolean equals(ItemMeta meta1, ItemMeta meta2) {
        if (meta1 == meta2) {
            return true;
        }
        if (meta1 == null) {
            return ItemMetas.isEmpty(meta2);
        }
        if (meta2 == null) {
            return ItemMetas.isEmpty(meta1);
        }
        // This stub accepts any ItemMeta and falls back on its equals. The Bukkit ItemFactory
        // contract instead throws IllegalArgumentException when either meta was not created by the
        // factory.
        return meta1.equals(meta2);
    }

    @Override
    public ItemMeta asMetaFor(ItemMeta meta, ItemStack stack) {
        return asMetaFor(meta, stack.getType());
    }

    @Override
    public ItemMeta asMetaFor(ItemMeta meta, Material material) {
        return ItemMetas.asMetaFor(meta, material);
    }

    @Override
    public Color getDefaultLeatherColor() {
        return ItemMetas.DEFAULT_LEATHER_COLOR;
    }

    /**
     * An item from an item argument such as {@code minecraft:diamond_sword} or {@code stone[...]}: the material
     * is read; the bracketed components are not interpreted by this server and are ignored.
     */
    @Override
    public ItemStack createItemStack(String input) {
        String text = input == null ? "" : input.trim();
        int end = text.length();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '[' || c == '{' || Character.isWhitespace(c)) {
                end = i;
                break;
            }
        }
        Material material = Material.matchMaterial(text.substring(0, end).toLowerCase(Locale.ROOT));
        if (material == null || !material.isItem()) {
            throw new IllegalArgumentException("Could not parse ItemStack: " + input);
        }
        return new ItemStack(material);
    }
}
