/*
 * Holds one item spec parsed from CrazyCrates and builds a BaseItem from it. toBaseItem first
 * picks a base through base(). When stack is null it then applies name, lore, enchantments, flags,
 * trims, banner patterns, potions and color through decorate. Finally, flatten rebuilds the stack
 * when damage or unbreakable must be set. Values that cannot be read are noted on the
 * MigrationReport with the owner string and skipped, so one bad value does not drop the item. A
 * null result means no base could be made at all.
 */
package com.norsavo.phoenixcrates.thirdparty.importer.crazycrates;

import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ArmorTrimMaterial;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ArmorTrimPattern;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.limbo.item.hooks.HookItem;
import com.norsavo.phoenixcrates.sdk.compat.Enchants;
import com.norsavo.phoenixcrates.sdk.compat.ItemFlags;
import com.norsavo.phoenixcrates.sdk.compat.Materials;
import com.norsavo.phoenixcrates.thirdparty.importer.MigrationReport;
import com.norsavo.phoenixcrates.thirdparty.importer.excellentcrates.EcItemReader;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedItem;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Color;
import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.block.banner.Pattern;
import org.bukkit.block.banner.PatternType;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * One CrazyCrates item spec, held in mutable fields and turned into a Phoenix {@link BaseItem}.
 *
 * <p>Precedence: a ready {@code stack} wins, then a base64 {@code data} item, then a hook provider,
 * a HeadDatabase id, and finally the {@code material} with its decoration fields.</p>
 */
@Getter @Setter
public final class CcItem implements PlannedItem {

    /** Prefix for skull values given as a bare texture hash. */
    private static final String TEXTURE_URL = "http://textures.minecraft.net/texture/";

    private String material;
    /**
     * getAmount clamps this to at least 1, so 0 or a negative amount builds a single item.
     */
    private int amount = 1;
    private String name;
    private List<String> lore = new ArrayList<>();
    private Integer customModelData;
    private String itemModel;
    private Map<String, Integer> enchantments = new LinkedHashMap<>();
    /** null = unspecified. */
    private Boolean glow;
    /** -1 = none. */
    private int damage = -1;
    private boolean unbreakable;
    private String trimPattern;
    private String trimMaterial;
    private List<String> patterns = new ArrayList<>();
    /** "EFFECT:duration:amplifier" */
    private List<String> potions = new ArrayList<>();
    private String color;
    private String skull;
    private String headDatabaseId;
    private String data;
    /**
     * Typed as Object; base() uses it only when it is an ItemStack.
     */
    private Object stack;
    private String itemsPlugin;
    private String hookProvider;
    private String hookId;
    private List<String> hiddenComponents = new ArrayList<>();

    @Override
    public int getAmount() {
        return Math.max(1, this.amount);
    }

    @Override
    public String describe() {
        if (this.hookProvider != null) {
            return this.hookProvider + "@" + this.hookId + " x" + getAmount();
        }
        if (this.headDatabaseId != null) {
            return "hdb:" + this.headDatabaseId + " x" + getAmount();
        }
        // Without a material this shows "item data" when stack or data is set, and "?" otherwise.
        // Material DIAMOND with amount 0 gives "DIAMOND x1".
        return (this.material == null ? (this.stack == null && this.data == null ? "?" : "item data")
                : this.material) + " x" + getAmount();
    }

    @Override
    public BaseItem toBaseItem(MigrationReport report, String owner) {
        BaseItem base = base(report, owner);
        if (base == null) {
            return null;
        }
        // A set stack is taken as complete, so the decoration fields are not laid over it.
        if (this.stack == null) {
            decorate(base, report, owner);
        }
        // flatten builds the ItemStack, so the returned BaseItem wraps a finished stack rather
        // than the decorated builder.
        if (this.stack == null && (this.damage > 0 || this.unbreakable) && !(base instanceof HookItem)) {
            // Durability and unbreakable are applied to the built stack; hook items are left as they are.
            base = flatten(base);
        }
        return base;
    }

    private BaseItem base(MigrationReport report, String owner) {
        if (this.stack instanceof ItemStack) {
            return BaseItem.from((ItemStack) this.stack);
        }

        // Unreadable data is noted, but the build still tries the hook, HeadDatabase and material
        // sources below.
        if (this.data != null) {
            ItemStack stack = decode(this.data);
            if (stack != null) {
                return BaseItem.from(stack);
            }
            report.note("cc-item-data-unreadable", "%owner%", owner);
        }

        if (this.hookProvider != null) {
            return hook(this.hookProvider, this.hookId, report, owner);
        }

        if (this.headDatabaseId != null) {
            return new HookItem("hdb", this.headDatabaseId);
        }

        // The namespace is stripped before matching, so "minecraft:diamond_sword" is looked up as
        // "diamond_sword".
        String id = this.material == null ? null : this.material.replace("minecraft:", "");
        Optional<Material> material = id == null ? Optional.empty() : Materials.match(id);
        if (material.isPresent()) {
            if (material.get() == Material.PLAYER_HEAD && this.skull != null) {
                BaseItem head = skull(report, owner);
                if (head != null) {
                    return head;
                }
                // Falls back to a plain head when the texture can't be applied.
            }
            return BaseItem.from(material.get());
        }

        // A material name the server does not know is handed to the items plugin as a hook id.
        if (id != null && this.itemsPlugin != null) {
            return hook(this.itemsPlugin, id, report, owner);
        }

        report.note("item-unreadable", "%owner%", owner, "%item%", describe());
        return null;
    }

    private static BaseItem hook(String provider, String id, MigrationReport report, String owner) {
        // Providers with no Phoenix namespace are noted and the item is dropped.
        String namespace = EcItemReader.phoenixNamespace(provider);
        if (namespace == null) {
            report.note("item-provider-unsupported", "%owner%", owner, "%provider%", provider, "%item%", id);
            return null;
        }
        return new HookItem(namespace, id);
    }

    private BaseItem skull(MigrationReport report, String owner) {
        String value = this.skull.trim();
        if (value.length() <= 16) {
            // Short values are player names, which are reported instead of imported.
            report.note("cc-item-skull-owner", "%owner%", owner, "%player%", value);
            return null;
        }

        final String base64;
        if (value.startsWith("eyJ")) {
            // Already a base64 textures payload.
            base64 = value;
        } else {
            // A full URL is used as it is, while a bare hash "abc" becomes TEXTURE_URL + "abc".
            // Either is wrapped in textures JSON and base64-encoded.
            String texture = value.startsWith("http") ? value : TEXTURE_URL + value;
            base64 = Base64.getEncoder().encodeToString(
                    ("{\"textures\":{\"SKIN\":{\"url\":\"" + texture + "\"}}}").getBytes(StandardCharsets.UTF_8));
        }

        try {
            // Catching LinkageError as well lets a missing or failing skull factory lead to a note
            // and the plain-head fallback instead of an error.
            ItemStack head = Utilities.getNMSFactory().createTexturedSkullFromBase64(base64);
            return head == null ? null : BaseItem.from(head);
        } catch (RuntimeException | LinkageError ex) {
            report.note("cc-item-value-unknown", "%owner%", owner, "%value%", value);
            return null;
        }
    }

    private void decorate(BaseItem base, MigrationReport report, String owner) {
        if (this.name != null && !this.name.isEmpty()) {
            base.setCustomName(this.name);
        }
        if (!this.lore.isEmpty()) {
            base.setCustomLore(new ArrayList<>(this.lore));
        }
        if (this.customModelData != null) {
            base.setCustomModelData(this.customModelData);
        }
        if (this.itemModel != null) {
            base.setItemModel(this.itemModel);
        }
        // Amount is only set above 1, since 1 is the default of a built item.
        if (getAmount() > 1) {
            base.setCustomAmount(getAmount());
        }
        // Null leaves the glint untouched, while true or false is set explicitly.
        if (this.glow != null) {
            base.setCustomEnchantmentGlintOverride(this.glow);
        }

        Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> entry : this.enchantments.entrySet()) {
            // Enchantment levels pass through unchanged; only the name is matched, with its
            // namespace stripped.
            Optional<Enchantment> enchant = Enchants.match(entry.getKey().replace("minecraft:", ""));
            if (enchant.isPresent()) {
                enchants.put(enchant.get(), entry.getValue());
            } else {
                report.note("cc-item-value-unknown", "%owner%", owner, "%value%", entry.getKey());
            }
        }
        if (!enchants.isEmpty()) {
            base.setCustomEnchants(enchants);
        }

        List<ItemFlag> flags = new ArrayList<>();
        for (String component : this.hiddenComponents) {
            // Components without a matching HIDE_ flag are skipped.
            ItemFlags.match("HIDE_" + component.replace("minecraft:", "").toUpperCase(Locale.ROOT))
                    .ifPresent(flags::add);
        }
        if (!flags.isEmpty()) {
            base.setCustomFlags(flags);
        }

        // Trims are applied only as a pair. If either name fails, the pattern is reset to null so
        // no half-set trim remains.
        if (this.trimPattern != null && this.trimMaterial != null) {
            try {
                base.setCustomTrimPattern(ArmorTrimPattern.valueOf(this.trimPattern.toUpperCase(Locale.ROOT)));
                base.setCustomTrimMaterial(ArmorTrimMaterial.valueOf(this.trimMaterial.toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException ex) {
                base.setCustomTrimPattern(null);
                report.note("cc-item-value-unknown", "%owner%", owner,
                        "%value%", this.trimPattern + "/" + this.trimMaterial);
            }
        }

        // "PATTERN:COLOR" entries.
        List<Pattern> banner = new ArrayList<>();
        for (String entry : this.patterns) {
            // With a limit of 2, "STRIPE_TOP:RED" splits into pattern STRIPE_TOP and color RED. An
            // entry without a colon fails on parts[1] and is noted.
            String[] parts = entry.split(":", 2);
            try {
                banner.add(new Pattern(DyeColor.valueOf(parts[1].trim().toUpperCase(Locale.ROOT)),
                        PatternType.valueOf(parts[0].trim().toUpperCase(Locale.ROOT))));
            } catch (RuntimeException ex) {
                report.note("cc-item-value-unknown", "%owner%", owner, "%value%", entry);
            }
        }
        if (!banner.isEmpty()) {
            base.setCustomBannerPatterns(banner);
        }

        List<PotionEffect> effects = new ArrayList<>();
        for (String entry : this.potions) {
            // "SPEED:200:1" gives a speed effect lasting 200 with amplifier 1. Missing parts or
            // non-numbers throw and are noted.
            String[] parts = entry.split(":");
            try {
                PotionEffectType type = Registry.EFFECT
                        .get(NamespacedKey.minecraft(parts[0].toLowerCase(Locale.ROOT)));
                if (type == null) {
                    // Throwing here sends an unknown effect name to the same catch and note as a
                    // malformed entry.
                    throw new IllegalArgumentException(parts[0]);
                }
                effects.add(new PotionEffect(type, Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
            } catch (RuntimeException ex) {
                report.note("cc-item-value-unknown", "%owner%", owner, "%value%", entry);
            }
        }
        if (!effects.isEmpty()) {
            base.setCustomPotionEffects(effects);
        }

        if (this.color != null) {
            // A color that cannot be parsed is noted, and no RGB is set.
            Color parsed = parseColor(this.color);
            if (parsed != null) {
                base.setCustomRgb(parsed);
            } else {
                report.note("cc-item-value-unknown", "%owner%", owner, "%value%", this.color);
            }
        }
    }

    private BaseItem flatten(BaseItem base) {
        // The damage is set only when the built meta is Damageable. Null meta leaves the stack as
        // built.
        ItemStack built = base.build();
        ItemMeta meta = built.getItemMeta();
        if (meta != null) {
            if (this.damage > 0 && meta instanceof Damageable) {
                ((Damageable) meta).setDamage(this.damage);
            }
            if (this.unbreakable) {
                meta.setUnbreakable(true);
            }
            built.setItemMeta(meta);
        }
        return BaseItem.from(built);
    }

    /**
     * "255, 0, 0" parses as three channels, "#FF0000" as hex and "red" as DyeColor.RED. Too few
     * parts, bad numbers or out-of-range values throw and give null.
     */
    static Color parseColor(String raw) {
        String value = raw.trim();
        try {
            if (value.contains(",")) {
                String[] parts = value.split(",");
                return Color.fromRGB(
                        Integer.parseInt(parts[0].trim()),
                        Integer.parseInt(parts[1].trim()),
                        Integer.parseInt(parts[2].trim())
                );
            }
            // Otherwise a #RRGGBB hex value or a dye color name.
            if (value.startsWith("#") && value.length() == 7) {
                return Color.fromRGB(Integer.parseInt(value.substring(1), 16));
            }
            return DyeColor.valueOf(value.toUpperCase(Locale.ROOT)).getColor();
        } catch (RuntimeException ex) {
            return null;
        }
    }

    private static ItemStack decode(String base64) {
        try {
            // ItemStack.deserializeBytes is looked up reflectively, as not every server API has it.
            byte[] bytes = Base64.getDecoder().decode(base64.trim());
            Object stack = ItemStack.class.getMethod("deserializeBytes", byte[].class).invoke(null, (Object) bytes);
            // A result that is not an ItemStack is treated like a decode failure, and base() then
            // notes the item as unreadable.
            return stack instanceof ItemStack ? (ItemStack) stack : null;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ex) {
            return null;
        }
    }
}
