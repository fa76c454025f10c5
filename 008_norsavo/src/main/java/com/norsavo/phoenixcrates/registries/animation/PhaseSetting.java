package com.norsavo.phoenixcrates.registries.animation;

import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.objects.Base64;
import com.norsavo.phoenixcrates.lib.common.utils.utility.ColorUtil;

import java.awt.Color;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Describes one tunable setting of an animation phase.
 *
 * <p>The value of each setting is stored under {@link #getKey()} inside the animation's
 * {@link com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties Properties}.</p>
 *
 * <p>The value type selects which editor the setting uses: a colour chooser, a number keypad, an
 * integer keypad, an on/off toggle, an item picker, or a texture input.</p>
 *
 * <p>Instances are immutable; use the static factories to create them.</p>
 */
public final class PhaseSetting {

    /** The kind of value (and therefore editor) a {@link PhaseSetting} holds. */
    public enum Type {
        COLOR,
        NUMBER,
        INTEGER,
        TOGGLE,
        ITEM,
        TEXTURE
    }

    /**
     * Bare texture ids are appended to this base in createHead. Values that already start with
     * "http" are used as they are.
     */
    private static final String TEXTURE_URL = "http://textures.minecraft.net/texture/";
    private static final String BASE64_PROFILE_PREFIX = "eyJ";

    @Getter private final Type type;
    @Getter private final String key;
    @Getter private final String name;
    @Getter private final String[] description;
    @Getter private final Material icon;
    @Getter private final Object defaultValue;
    @Getter private final double min;
    @Getter private final double max;
    @Getter private final double step;

    /**
     * min, max and step only matter for NUMBER and INTEGER settings, and every other factory
     * passes zeros. A factory called with no lore lines gets an empty description array.
     */
    private PhaseSetting(Type type, String key, String name, Material icon, Object defaultValue, double min, double max, double step, String[] description) {
        this.type = type;
        this.key = key;
        this.name = name;
        this.icon = icon;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
        this.step = step;
        this.description = description;
    }

    /**
     * A colour setting, edited with the colour chooser.
     *
     * @param key          the property key the value is stored under
     * @param name         the display name shown in the editor
     * @param defaultHex   the default colour as a {@code #RRGGBB} hex string
     * @param description  optional lore lines describing the setting
     * @return the setting
     */
    public static PhaseSetting color(String key, String name, String defaultHex, String... description) {
        // The default must be a string Color.decode accepts, e.g. "#FF0000". color(properties)
        // decodes it on every read, so a malformed default fails at read time rather than here.
        return new PhaseSetting(Type.COLOR, key, name, Material.LIME_DYE, defaultHex, 0D, 0D, 0D, description);
    }

    /**
     * A decimal setting, edited with the number keypad.
     *
     * @param key          the property key the value is stored under
     * @param name         the display name shown in the editor
     * @param defaultValue the default value
     * @param min          the smallest allowed value
     * @param max          the largest allowed value
     * @param step         the increment applied by each keypad button
     * @param icon         the button icon
     * @param description  optional lore lines describing the setting
     * @return the setting
     */
    public static PhaseSetting number(String key, String name, double defaultValue, double min, double max, double step, Material icon, String... description) {
        return new PhaseSetting(Type.NUMBER, key, name, icon, defaultValue, min, max, step, description);
    }

    /**
     * An integer setting, edited with the number keypad. The value is rounded to a whole number.
     *
     * @param key          the property key the value is stored under
     * @param name         the display name shown in the editor
     * @param defaultValue the default value
     * @param min          the smallest allowed value
     * @param max          the largest allowed value
     * @param icon         the button icon
     * @param description  optional lore lines describing the setting
     * @return the setting
     */
    public static PhaseSetting integer(String key, String name, int defaultValue, int min, int max, Material icon, String... description) {
        // The step is fixed at 1, and the int bounds widen to double so number() clamps INTEGER
        // settings the same way. The default is boxed as an Integer, which number() reads through
        // Number.
        return new PhaseSetting(Type.INTEGER, key, name, icon, defaultValue, min, max, 1D, description);
    }

    /**
     * An on/off setting.
     *
     * @param key          the property key the value is stored under
     * @param name         the display name shown in the editor
     * @param defaultValue the default state
     * @param icon         the button icon
     * @param description  optional lore lines describing the setting
     * @return the setting
     */
    public static PhaseSetting toggle(String key, String name, boolean defaultValue, Material icon, String... description) {
        return new PhaseSetting(Type.TOGGLE, key, name, icon, defaultValue, 0D, 0D, 0D, description);
    }

    /**
     * An item setting. The chosen material and an optional {@code CustomModelData} value or
     * {@code item_model} key are stored under {@code key}, {@code <key>Cmd} and {@code <key>Model}.
     *
     * @param key              the property key the value is stored under
     * @param name             the display name shown in the editor
     * @param defaultMaterial  the material used when no custom item is configured
     * @param description      optional lore lines describing the setting
     * @return the setting
     */
    public static PhaseSetting item(String key, String name, Material defaultMaterial, String... description) {
        // The default value is the material's enum name, e.g. "STONE" for Material.STONE, so
        // item() parses it the same way as a stored value. The material also becomes the fallback
        // icon, and a null material throws here.
        return new PhaseSetting(Type.ITEM, key, name, defaultMaterial, defaultMaterial.name(), 0D, 0D, 0D, description);
    }

    /**
     * A player-head texture setting. The value is a skin URL, a base64 profile or a texture id,
     * stored as a string under {@code key} and rendered as a head item.
     *
     * @param key            the property key the value is stored under
     * @param name           the display name shown in the editor
     * @param defaultTexture the default texture value
     * @param description    optional lore lines describing the setting
     * @return the setting
     */
    public static PhaseSetting texture(String key, String name, String defaultTexture, String... description) {
        return new PhaseSetting(Type.TEXTURE, key, name, Material.PLAYER_HEAD, defaultTexture, 0D, 0D, 0D, description);
    }

    /**
     * Returns the current colour value of this colour setting.
     *
     * @param properties the properties the value is read from
     * @return the configured colour, falling back to the default
     */
    public Color color(AnimationProperties properties) {
        // Java evaluates the fallback argument eagerly, so the default hex is decoded even when a
        // colour is stored. The String cast only holds for COLOR settings.
        return properties.getColorOrDefault(key, Color.decode((String) defaultValue));
    }

    /**
     * Returns the current decimal value of this number setting.
     *
     * @param properties the properties the value is read from
     * @return the configured value clamped to the allowed range, or the default
     */
    public double number(AnimationProperties properties) {
        Double value = properties.getProperty(key, Double.class);
        // Only a stored value is clamped; the default is returned unchanged. Example: with min 0
        // and max 10, a stored 15 reads as 10.
        return value == null ? ((Number) defaultValue).doubleValue() : clamp(value);
    }

    /**
     * Returns the current whole value of this integer setting.
     *
     * @param properties the properties the value is read from
     * @return the configured value, rounded
     */
    public int integer(AnimationProperties properties) {
        // Clamping happens first, so the result stays within the int bounds given to integer(...).
        // Math.round rounds halves up: 2.5 becomes 3 and -2.5 becomes -2.
        return (int) Math.round(number(properties));
    }

    /**
     * Returns the current state of this toggle setting.
     *
     * @param properties the properties the value is read from
     * @return the configured state, falling back to the default
     */
    public boolean toggle(AnimationProperties properties) {
        Boolean value = properties.getProperty(key, Boolean.class);
        // The Boolean cast holds only for TOGGLE settings, whose factory stores a boxed boolean
        // default.
        return value == null ? (Boolean) defaultValue : value;
    }

    /**
     * Returns the item this item setting resolves to, falling back to a plain {@link #getIcon() icon}
     * item when the stored material cannot be parsed. A configured {@code CustomModelData} value or
     * {@code item_model} key is applied on top.
     *
     * @param properties the properties the value is read from
     * @return the configured item, or a plain default item
     */
    public ItemStack item(AnimationProperties properties) {
        // The stored text is either a material enum name or a hooked server material key, the two
        // forms setItem writes.
        String materialName = properties.getPropertyOrDefault(key, (String) defaultValue);
        ComplexMaterial material = ComplexMaterial.match(materialName);
        ItemStack item = material == null ? null : material.parseItem();
        if (item == null) {
            // Unresolvable stored value: render a plain default item instead of null.
            return new ItemStack(icon);
        }

        ItemBuilder builder = ItemBuilder.of(item);
        // Zero is the unset marker, so only positive CustomModelData values are applied.
        int customModelData = properties.getPropertyOrDefault(key + "Cmd", 0).intValue();
        String itemModel = properties.getPropertyOrDefault(key + "Model", "");
        if (customModelData > 0) builder.setCustomModelData(customModelData);
        // An empty string means no model. setItem removes the property rather than storing an
        // empty value.
        if (!itemModel.isEmpty()) builder.setItemModel(itemModel);
        return builder.build();
    }

    /**
     * Stores a placed item as this item setting's material. A server (hooked) material stores its hook
     * key. The item's {@code CustomModelData} and {@code item_model} are stored under
     * {@code <key>Cmd} / {@code <key>Model}, or cleared when absent. An empty item resets the setting.
     *
     * @param properties the properties the value is written to
     * @param item       the item chosen by the player
     */
    public void setItem(AnimationProperties properties, ItemStack item) {
        // Null or air clears the setting, removing the key and both companion keys through reset.
        if (item == null || item.getType() == Material.AIR) {
            reset(properties);
            return;
        }

        ComplexMaterial material = ComplexMaterial.of(item);
        // An item ComplexMaterial cannot describe leaves all three properties untouched.
        if (material == null) return;

        // Server materials store their hook key and others their enum name, matching what item()
        // hands to ComplexMaterial.match.
        properties.addProperty(key, material.isServerMaterial() ? material.getHookMaterial() : material.getMaterial().name());
        ItemBuilder builder = ItemBuilder.of(item);

        // Both companions are rewritten or removed on every store, so a previous item's model data
        // never stays behind for a new item without any.
        if (builder.getCustomModelData() > 0) {
            properties.addProperty(key + "Cmd", builder.getCustomModelData());
        } else {
            properties.removeProperty(key + "Cmd");
        }

        String itemModel = builder.getItemModel();
        if (itemModel != null && !itemModel.isEmpty()) {
            properties.addProperty(key + "Model", itemModel);
        } else {
            properties.removeProperty(key + "Model");
        }
    }

    /**
     * Returns the current text value of this setting. Blank or missing values fall back to
     * {@link #getDefaultValue()}.
     *
     * @param properties the properties the value is read from
     * @return the configured value without surrounding whitespace, or the default text
     */
    public String text(AnimationProperties properties) {
        String value = properties.getProperty(key, String.class);
        // Whitespace-only text counts as unset. Example: "  abc " is returned as "abc".
        return value == null || value.trim().isEmpty() ? (String) defaultValue : value.trim();
    }

    /**
     * Builds the player-head item represented by the configured text. The value may be a URL, a base64
     * profile, or a Minecraft skin texture id.
     *
     * @param properties the properties the value is read from
     * @return a player-head item representing the configured text
     */
    public ItemStack texture(AnimationProperties properties) {
        // Reads through text(), so it works for any setting with a String default, not only
        // TEXTURE.
        return createHead(text(properties));
    }

    /**
     * Returns the current value of this setting using the type appropriate to its editor.
     *
     * @param properties the properties the value is read from
     * @return the current value (a {@link Color}, {@link Double}, {@link Integer}, {@link Boolean},
     *         {@link ItemStack} or {@link String})
     */
    public Object getCurrentValue(AnimationProperties properties) {
        // An exhaustive switch over Type, so adding a constant without a case here is a compile
        // error. TEXTURE yields the text, not the head item.
        return switch (type) {
            case COLOR -> color(properties);
            case NUMBER -> number(properties);
            case INTEGER -> integer(properties);
            case TOGGLE -> toggle(properties);
            case ITEM -> item(properties);
            case TEXTURE -> text(properties);
        };
    }

    /**
     * Stores a colour value for this colour setting.
     *
     * @param properties the properties the value is written to
     * @param color      the colour to store
     */
    public void setColor(AnimationProperties properties, Color color) {
        properties.addProperty(key, ColorUtil.getHexColor(color));
    }

    /**
     * Stores a raw value for this setting.
     *
     * @param properties the properties the value is written to
     * @param value      the value to store
     */
    public void setValue(AnimationProperties properties, Object value) {
        // No type or range check happens here; number() only clamps when reading.
        properties.addProperty(key, value);
    }

    /**
     * Checks whether this setting has been customised away from its default value.
     *
     * @param properties the properties to inspect
     * @return {@code true} when a value is stored under {@link #getKey()}
     */
    public boolean isCustomized(AnimationProperties properties) {
        // True even when the stored value equals the default.
        return properties.hasProperty(key);
    }

    /**
     * Reverts this setting back to its default value.
     *
     * @param properties the properties to modify
     */
    public void reset(AnimationProperties properties) {
        properties.removeProperty(key);
        // Also clear the item setting's model-data companions.
        properties.removeProperty(key + "Cmd");
        properties.removeProperty(key + "Model");
    }

    private double clamp(double value) {
        // Example: with min 0.5 and max 3, the value 5 becomes 3 and 0.1 becomes 0.5.
        return Math.max(min, Math.min(max, value));
    }

    public static ItemStack createHead(String texture) {
        // Order matters: "http" also covers https, then base64 profiles, then anything else as a
        // texture id. A null texture throws here.
        if (texture.startsWith("http")) {
            return Utilities.getNMSFactory().createTexturedSkullFromUrl(texture);
        }
        // The prefix alone does not prove the value decodes, so both checks are required before
        // the base64 factory is used.
        if (texture.startsWith(BASE64_PROFILE_PREFIX) && Base64.isValid(texture)) {
            return Utilities.getNMSFactory().createTexturedSkullFromBase64(texture);
        }
        // Everything else, including an empty string, is appended to TEXTURE_URL.
        return Utilities.getNMSFactory().createTexturedSkullFromUrl(TEXTURE_URL + texture);
    }
}
