/*
 * Wraps one Bukkit ItemStack and edits it through fluent calls. Each meta change goes through
 * editMeta, which fetches the meta, applies the change and writes it back, so an item whose meta
 * is null, such as air, ignores those edits while amount still applies. Text goes into the meta as
 * plain strings via toPlainText and comes back out via Text.plain. clone is the way to get an
 * independent copy, since every other factory and setter shares or edits the wrapped stack.
 */
package com.norsavo.phoenixcrates.sdk.platforms.server.rich;

import com.norsavo.phoenixcrates.api.sdk.text.Text;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * An item stack edited in place through its meta: name, lore, model, amount, enchantments, flags
 * and tooltip. Each setter returns this.
 */
public class RItemStack implements Cloneable {

    /**
     * Not final so clone can point the copy at a cloned stack.
     */
    private ItemStack item;

    protected RItemStack(ItemStack item) {
        this.item = item;
    }

    /**
     * Wraps the stack itself (not a copy): edits change it.
     */
    public static RItemStack of(ItemStack item) {
        return new RItemStack(item);
    }

    public static RItemStack of(Material material) {
        return new RItemStack(new ItemStack(material));
    }

    public static RItemStack of(XMaterial material) {
        ItemStack item = material.parseItem();
        // parseItem gives null when the material does not exist on the running server; stone is
        // used instead so the wrapper always holds a stack.
        return new RItemStack(item == null ? new ItemStack(Material.STONE) : item);
    }

    public ItemStack bukkit() {
        return item;
    }

    private RItemStack editMeta(Consumer<ItemMeta> editor) {
        // Bukkit's getItemMeta returns a copy, so a change reaches the stack only through the
        // setItemMeta call below.
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return this;
        editor.accept(meta);
        item.setItemMeta(meta);
        return this;
    }

    /**
     * The custom name, or the empty text.
     */
    public Text displayName() {
        ItemMeta meta = item.getItemMeta();
        return meta == null || !meta.hasDisplayName() ? Text.empty() : Text.plain(meta.getDisplayName());
    }

    public RItemStack displayName(Text name) {
        return editMeta(meta -> meta.setDisplayName(name == null ? null : name.toPlainText()));
    }

    public boolean hasLore() {
        ItemMeta meta = item.getItemMeta();
        return meta != null && meta.hasLore();
    }

    public List<Text> lore() {
        ItemMeta meta = item.getItemMeta();
        // A fresh list each time; editing it does not change the item, which only lore(List) does.
        return meta == null || !meta.hasLore() ? new ArrayList<>() : Text.plain(meta.getLore());
    }

    public RItemStack lore(List<Text> lore) {
        List<String> lines = new ArrayList<>();
        for (Text line : lore) lines.add(line.toPlainText());
        return editMeta(meta -> meta.setLore(lines));
    }

    /**
     * Replaces every token (key) in the lore lines by its value.
     */
    public RItemStack replaceLoreTokens(Map<String, String> tokens) {
        if (!hasLore()) return this;
        List<String> lines = new ArrayList<>();
        for (Text line : lore()) {
            String text = line.toPlainText();
            for (Map.Entry<String, String> token : tokens.entrySet()) {
                // Keys are applied in the map's iteration order, so a value containing another key
                // may itself get replaced; a null value removes the key, so "{amount}" with a null
                // value becomes "".
                text = text.replace(token.getKey(), token.getValue() == null ? "" : token.getValue());
            }
            lines.add(text);
        }
        return editMeta(meta -> meta.setLore(lines));
    }

    public RItemStack modelData(Integer modelData) {
        return editMeta(meta -> meta.setCustomModelData(modelData));
    }

    /**
     * The item model key ("namespace:key", or "key" in minecraft); blank clears it.
     */
    public RItemStack itemModel(String itemModel) {
        // Trimmed and lower-cased first, so " Nexo:Ruby " becomes "nexo:ruby".
        NamespacedKey key = itemModel == null || itemModel.isBlank() ? null : NamespacedKey.fromString(itemModel.trim().toLowerCase());
        return editMeta(meta -> meta.setItemModel(key));
    }

    public RItemStack amount(int amount) {
        // Set on the stack itself rather than its meta, so it applies even when the meta is null.
        item.setAmount(amount);
        return this;
    }

    public RItemStack enchant(Enchantment enchantment, int level) {
        if (enchantment == null) return this;
        // The true argument lets the level exceed the enchantment's normal maximum.
        return editMeta(meta -> meta.addEnchant(enchantment, level, true));
    }

    public RItemStack flags(Collection<ItemFlag> flags) {
        // Adds to the flags already present; none are removed.
        return editMeta(meta -> meta.addItemFlags(flags.toArray(new ItemFlag[0])));
    }

    public RItemStack tooltipStyle(NamespacedKey style) {
        return editMeta(meta -> meta.setTooltipStyle(style));
    }

    public RItemStack enchantmentGlintOverride(Boolean override) {
        return editMeta(meta -> meta.setEnchantmentGlintOverride(override));
    }

    /**
     * A copy wrapping a copy of the stack.
     */
    @Override
    public RItemStack clone() {
        try {
            // super.clone copies the field as it is, so without the next line both wrappers would
            // edit the same stack.
            RItemStack copy = (RItemStack) super.clone();
            copy.item = item.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable.
            throw new IllegalStateException(e);
        }
    }
}
