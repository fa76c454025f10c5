/*
 * Builds an advanced editor page for a crate reward's display item, placing components on rows 2
 * and 3 of an inventory view. Each component reads the item's current value when the view is
 * prepared, writes changes through the reward's display item, and then persists them with
 * EditorFacade.saveCrate. Static flags, probed once by reflection, decide whether the
 * tooltip-style, glint and armor-trim editors show a not-supported error. Per-component error
 * checks compare the item's material against the helper predicates at the bottom. Every editor
 * except the RGB one is locked while the reward has no display item; the RGB actions return early
 * instead.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.rewards.reward;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.CloseViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.dialog.DialogUtil;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.SimpleComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.list.EditablePopupList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.list.EditableStringList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ArmorTrimMaterial;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ArmorTrimPattern;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemStackUtil;
import com.norsavo.phoenixcrates.lib.common.utils.objects.TextReader;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.lib.xseries.XItemFlag;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.engine.vanilla_model.VanillaModelDisplayComponent;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Getter;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.ItemMeta;

public class EditorCrateRewardDisplayItemAdvancedLayout extends EditorFacade.EditorLayout {

    /**
     * Each of these three flags is computed once per class load in the static block below. Each is
     * used only to attach a "Not supported on this server version." error to its component.
     */
    private static final boolean GLINT_OVERRIDE_SUPPORTED;
    private static final boolean TOOLTIP_STYLE_SUPPORTED;
    private static final boolean ARMOR_TRIM_SUPPORTED;

    // Detect which item meta features the running server API provides
    static {
        boolean glint = false;
        boolean tooltip = false;
        boolean trim = false;
        // Class.getMethod throws NoSuchMethodException when the method is absent and never returns
        // null. So reaching the comparison means the method exists, and any exception leaves the
        // flag false.
        try { glint   = ItemMeta.class.getMethod("setEnchantmentGlintOverride", Boolean.class) != null; } catch (Exception ignored) {}
        try { tooltip = ItemMeta.class.getMethod("setTooltipStyle", NamespacedKey.class) != null; } catch (Exception ignored) {}
        // Class.forName throws ClassNotFoundException when the type is missing, which the catch
        // turns into false.
        try { trim    = Class.forName("org.bukkit.inventory.meta.ArmorMeta") != null; } catch (Exception ignored) {}
        GLINT_OVERRIDE_SUPPORTED = glint;
        TOOLTIP_STYLE_SUPPORTED  = tooltip;
        ARMOR_TRIM_SUPPORTED     = trim;
    }

    @Getter
    private final CrateType crateType;
    @Getter
    private final CustomReward reward;

    /**
     * The parent layout is passed up so the editor can navigate back. Keeping the view persistent
     * on go-back lets the parent reuse this page rather than rebuild it.
     */
    public EditorCrateRewardDisplayItemAdvancedLayout(CrateType crateType, CustomReward crateReward, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crate.reward"), parent);
        this.crateType = crateType;
        this.reward    = crateReward;
        this.setViewPersistentOnGoBack(true);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Both item and type are read once here. Initial values and the material-based error
        // checks below use this snapshot, not whatever the display item holds later.
        BaseItem item = reward.getDisplayItem();
        Material type = item != null ? item.getType() : null;

        Color rgb = item != null ? item.getCustomRgb() : null;
        // The lore shows the stored color as "R, G, B", for example "255, 0, 128", or "None" when
        // no custom color is set. The error appears only when supportsColor rejects the snapshot
        // material.
        this.addComponent(view, new SimpleComponent(SlotCompound.from(3, 2),
                createData(ItemBuilder.of(XMaterial.LEATHER_CHESTPLATE)
                                .addItemFlags(Constants.ITEM_FLAGS),
                        Translatable.literal("§aRGB Color"),
                        Translatable.literal("§7Set leather/potion/beacon color.",
                                "§7Current: §f" + (rgb != null
                                        ? rgb.getRed() + ", " + rgb.getGreen() + ", " + rgb.getBlue()
                                        : "None"))))
                .setClickAction(ClickAction.legacy(ClickAction.ClickType.LEFT, "Edit Color"), (editable, context) -> {
                    // The RGB actions are not locked like the other editors, so this null check is
                    // their only guard against a missing display item.
                    if (reward.getDisplayItem() == null)
                        return;

                    Color currentColor = reward.getDisplayItem().getCustomRgb();
                    Player player = context.getViewer();

                    try {
                        // The dialog keys are listed red, green, blue. applyRgbResults reads the
                        // first three results positionally, so the keys and defaults must stay in
                        // that order. Each field is prefilled with the current channel, or "0"
                        // when no color is stored.
                        DialogUtil.askForInputs(player,
                                "RGB Color",
                                "Set the color channels (0-255)",
                                Arrays.asList("red", "green", "blue"),
                                Arrays.asList("<red>Red", "<green>Green", "<blue>Blue"),
                                Arrays.asList(
                                        currentColor != null ? String.valueOf(currentColor.getRed()) : "0",
                                        currentColor != null ? String.valueOf(currentColor.getGreen()) : "0",
                                        currentColor != null ? String.valueOf(currentColor.getBlue()) : "0"),
                                results -> {
                                    // A null result is treated as a cancel. The editor is reopened
                                    // without touching the color or saving.
                                    if (results == null) {
                                        this.open(player);
                                        return;
                                    }
                                    applyRgbResults(results, view);
                                    this.open(player);
                                });
                    } catch (Throwable ignored) {
                        // Dialogs unavailable: fall back to chat input
                        player.closeInventory();
                        // Chat input is split on commas, so "255,0,128" yields three parts that go
                        // through the same clamping and parsing path as the dialog results.
                        player.sendMessage("§eWrite the RGB color in chat (format: R,G,B e.g. 255,0,128)");
                        TextReader.askForInput(player, input -> {
                            // A null input skips the update, but the editor is reopened either way
                            // so the player returns to this page.
                            if (input != null)
                                applyRgbResults(Arrays.asList(input.split(",")), view);
                            this.open(player);
                        });
                    }
                })
                .setClickAction(ClickAction.REMOVE(ClickAction.ClickType.RIGHT, label("color")), (editable, context) -> {
                    // Right-click removes the custom color outright, then saves and refreshes the
                    // view so the lore shows "None".
                    if (reward.getDisplayItem() == null)
                        return;
                    reward.getDisplayItem().setCustomRgb(null);
                    EditorFacade.saveCrate(view, crateType, reward);
                    view.updateView();
                })
                .addError(() -> !supportsColor(type), "§cThis item does not support RGB color."));

        // The popup offers every XItemFlag constant and starts on the first one. The chosen value
        // is used only as a toggle trigger, not as a stored selection.
        List<XItemFlag> allFlags = Arrays.asList(XItemFlag.values());
        this.addComponent(view, new EditablePopupList(
                SlotCompound.from(4, 2),
                createData(XMaterial.SHIELD,
                        Translatable.literal("§aAdd Item Flag"),
                        Translatable.literal(flagDescription(item))
                ),
                label("flag"),
                allFlags,
                allFlags.get(0)
        ).setParser(flag -> new EditablePopupList.ListItem<>(
                flag,
                XMaterial.PAPER,
                StringUtil.humanize(flag.name()),
                Lists.newArrayList()
        )).setOnValueChange(flag -> {
            // Picking a flag adds it when absent and removes it when present. Picking
            // HIDE_ENCHANTS twice leaves the list as it started.
            if (flag == null || reward.getDisplayItem() == null) return;
            // Selecting a flag toggles it on the item
            List<XItemFlag> current = reward.getDisplayItem().getCustomFlags();
            // A missing flag list is treated as empty so the first toggle can add to it.
            if (current == null) current = new ArrayList<>();
            if (current.contains(flag)) {
                current.remove(flag);
            } else {
                current.add(flag);
            }
            // An empty list is stored as null, so removing the last flag clears the custom flags
            // rather than saving an empty list.
            reward.getDisplayItem().setCustomFlags(current.isEmpty() ? null : current);
            EditorFacade.saveCrate(view, crateType, reward);
        }).setLocked(ctx -> reward.getDisplayItem() == null));

        // Existing banner patterns are converted to "COLOR;PATTERN_TYPE" strings for editing.
        // Every change re-parses the whole list, so the stored patterns always mirror the full
        // edited list.
        this.addComponent(view, new EditableStringList(SlotCompound.from(5, 2),
                createData(ItemBuilder.of(XMaterial.WHITE_BANNER.or(XMaterial.WHITE_WOOL))
                                .addItemFlags(Constants.ITEM_FLAGS),
                        Translatable.literal("§aBanner Patterns"),
                        Translatable.literal("§7Format: COLOR;PATTERN_TYPE",
                                "§7e.g. RED;STRIPE_TOP")),
                label("pattern"),
                ItemStackUtil.bannerPatternsToStrings(item != null ? item.getCustomBannerPatterns() : null))
                .setOnValueChange(v -> {
                    // No null check is needed here because the component is locked whenever the
                    // display item is null.
                    reward.getDisplayItem().setCustomBannerPatterns(ItemStackUtil.parseBannerPatterns(v));
                    EditorFacade.saveCrate(view, crateType, reward);
                })
                .addError(() -> !isBanner(type), "§cThis item is not a banner.")
                .setLocked(ctx -> reward.getDisplayItem() == null));

        // Works like the banner list: enchantments round-trip through "NAME:LEVEL" strings. Each
        // edit replaces all custom enchants with whatever parseEnchants makes of the full list.
        this.addComponent(view, new EditableStringList(SlotCompound.from(6, 2),
                createData(XMaterial.ENCHANTING_TABLE,
                        Translatable.literal("§aEnchantments"),
                        Translatable.literal("§7Format: ENCHANT_NAME:LEVEL",
                                "§7e.g. UNBREAKING:3")),
                label("enchant"),
                ItemStackUtil.enchantsToStrings(item != null ? item.getCustomEnchants() : null))
                .setOnValueChange(v -> {
                    reward.getDisplayItem().setCustomEnchants(ItemStackUtil.parseEnchants(v));
                    EditorFacade.saveCrate(view, crateType, reward);
                })
                .setLocked(ctx -> reward.getDisplayItem() == null));

        // This one flag controls both the title and lore of this component and whether non-numeric
        // input is accepted as an item model key.
        boolean itemModelSupported = VanillaModelDisplayComponent.ITEM_MODEL_SUPPORTED;
        // The initial value comes from formatModelValue, which prefers the item model over custom
        // model data.
        this.addComponent(view, new EditableString(SlotCompound.from(7, 2),
                createData(XMaterial.RABBIT_FOOT,
                        Translatable.literal(itemModelSupported
                                ? "§aCustom Model Data / Item Model"
                                : "§aCustom Model Data"),
                        itemModelSupported
                                ? Translatable.literal("§7Type a number for CMD,",
                                        "§7or a namespace:key for Item Model.",
                                        "§7Right-click to clear.")
                                : Translatable.literal("§7Type a number for CMD.",
                                        "§7Right-click to clear.")),
                label("value"),
                formatModelValue(item))
                .setFormatter(v -> v != null && !v.isEmpty()
                        ? Translatable.literal(v)
                        : Translatable.key("labels.none"))
                .setClickAction(ClickAction.REMOVE(ClickAction.ClickType.RIGHT, label("model-data")),
                        (editable, ctx) -> editable.safeSetValue(ctx.getContainerView(), "", true))
                .setOnValueChange(v -> {
                    if (reward.getDisplayItem() == null)
                        return;
                    // An empty or null value clears both model fields, so either kind of model can
                    // be removed with one action.
                    if (v == null || v.isEmpty()) {
                        reward.getDisplayItem().setCustomModelData(null);
                        reward.getDisplayItem().setItemModel(null);
                    } else {
                        // Numbers set custom model data, anything else is treated as an item model key
                        try {
                            // Input that parses as an int becomes custom model data: "12" stores
                            // 12 and "0" stores null. Either way the item model is cleared, so
                            // only one of the two is ever set by this handler. Values too large
                            // for an int, such as "99999999999", throw and fall into the
                            // item-model branch.
                            int cmd = Integer.parseInt(v.trim());
                            reward.getDisplayItem().setCustomModelData(cmd == 0 ? null : cmd);
                            reward.getDisplayItem().setItemModel(null);
                        } catch (NumberFormatException e) {
                            // When item models are unsupported, non-numeric input leaves both
                            // fields unchanged, although the crate is still saved below.
                            if (itemModelSupported) {
                                reward.getDisplayItem().setItemModel(v.trim());
                                reward.getDisplayItem().setCustomModelData(null);
                            }
                        }
                    }
                    EditorFacade.saveCrate(view, crateType, reward);
                })
                .setLocked(ctx -> reward.getDisplayItem() == null));

        // The stored tooltip style key is shown via toString, or an empty string when none is set,
        // which the formatter displays as the "none" label.
        this.addComponent(view, new EditableString(SlotCompound.from(3, 3),
                createData(XMaterial.NAME_TAG,
                        Translatable.literal("§aTooltip Style"),
                        Translatable.literal("§7Format: namespace:key",
                                "§7Right-click to clear.")),
                label("tooltip-style"),
                item != null && item.getCustomTooltipStyle() != null
                        ? item.getCustomTooltipStyle().toString()
                        : "")
                .setFormatter(v -> v != null && !v.isEmpty()
                        ? Translatable.literal(v)
                        : Translatable.key("labels.none"))
                .setClickAction(ClickAction.REMOVE(ClickAction.ClickType.RIGHT, label("tooltip-style")),
                        (editable, ctx) -> editable.safeSetValue(ctx.getContainerView(), "", true))
                .setOnValueChange(v -> {
                    // The raw text, including the empty string produced by right-click, is passed
                    // to parseNamespacedKey. Its result replaces the stored style.
                    reward.getDisplayItem().setCustomTooltipStyle(ItemStackUtil.parseNamespacedKey(v));
                    EditorFacade.saveCrate(view, crateType, reward);
                })
                .addError(!TOOLTIP_STYLE_SUPPORTED, "§cNot supported on this server version.")
                .setLocked(ctx -> reward.getDisplayItem() == null));

        // The toggle starts on only when the stored override is exactly TRUE. Null or FALSE both
        // show as off.
        this.addComponent(view, new EditableBoolean(SlotCompound.from(4, 3),
                createData(XMaterial.GLOWSTONE_DUST,
                        Translatable.literal("§aEnchantment Glint"),
                        Translatable.literal("§7Force enchantment glow on/off.")),
                label("enabled"),
                item != null && Boolean.TRUE.equals(item.getCustomEnchantmentGlintOverride()))
                .setOnValueChange(v -> {
                    // Turning the toggle off stores null, which removes the override, rather than
                    // storing FALSE.
                    reward.getDisplayItem().setCustomEnchantmentGlintOverride(v ? Boolean.TRUE : null);
                    EditorFacade.saveCrate(view, crateType, reward);
                })
                .addError(!GLINT_OVERRIDE_SUPPORTED, "§cNot supported on this server version.")
                .setLocked(ctx -> reward.getDisplayItem() == null));

        // Potion effects round-trip through "type;duration;amplifier" strings. For example,
        // "speed;200;0" is one entry, and each edit re-parses the full list.
        this.addComponent(view, new EditableStringList(SlotCompound.from(5, 3),
                createData(XMaterial.POTION,
                        Translatable.literal("§aPotion Effects"),
                        Translatable.literal("§7Format: type;duration;amplifier",
                                "§7e.g. speed;200;0")),
                label("effect"),
                ItemStackUtil.potionEffectsToStrings(item != null ? item.getCustomPotionEffects() : null))
                .setOnValueChange(v -> {
                    reward.getDisplayItem().setCustomPotionEffects(ItemStackUtil.parsePotionEffects(v));
                    EditorFacade.saveCrate(view, crateType, reward);
                })
                .addError(() -> !supportsPotionEffects(type), "§cThis item does not support potion effects.")
                .setLocked(ctx -> reward.getDisplayItem() == null));

        // With no stored trim material, the popup starts on the first enum constant. This is only
        // the displayed default; nothing is saved until the player picks a value.
        this.addComponent(view, new EditablePopupList(SlotCompound.from(6, 3),
                createData(XMaterial.NETHERITE_INGOT,
                        Translatable.literal("§aTrim Material"),
                        Translatable.literal("§7Select the armor trim material.")),
                label("trim-material"),
                Arrays.asList(ArmorTrimMaterial.values()),
                item != null && item.getCustomTrimMaterial() != null
                        ? item.getCustomTrimMaterial()
                        : ArmorTrimMaterial.values()[0])
                .setParser(mat -> new EditablePopupList.ListItem<>(
                        mat,
                        trimMaterialIcon(mat),
                        StringUtil.humanize(mat.name()),
                        Lists.newArrayList()))
                .setFilterable(false)
                .setOnValueChange(v -> {
                    reward.getDisplayItem().setCustomTrimMaterial(v);
                    EditorFacade.saveCrate(view, crateType, reward);
                })
                .setClickAction(ClickAction.REMOVE(ClickAction.ClickType.RIGHT, label("trim-material")),
                        (editable, ctx) -> editable.safeSetValue(ctx.getContainerView(), null, true))
                .addError(!ARMOR_TRIM_SUPPORTED, "§cNot supported on this server version.")
                .addError(() -> ARMOR_TRIM_SUPPORTED && !isArmor(type), "§cThis item is not an armor piece.")
                .setLocked(ctx -> reward.getDisplayItem() == null));

        // Mirrors the trim material editor above, but for ArmorTrimPattern. The default is the
        // first constant, right-click clears to null, and the same two mutually exclusive errors
        // apply.
        this.addComponent(view, new EditablePopupList(SlotCompound.from(7, 3),
                createData(ItemBuilder.of(XMaterial.NETHERITE_UPGRADE_SMITHING_TEMPLATE.or(XMaterial.IRON_BLOCK))
                                .addItemFlags(Constants.ITEM_FLAGS),
                        Translatable.literal("§aTrim Pattern"),
                        Translatable.literal("§7Select the armor trim pattern.")),
                label("trim-pattern"),
                Arrays.asList(ArmorTrimPattern.values()),
                item != null && item.getCustomTrimPattern() != null
                        ? item.getCustomTrimPattern()
                        : ArmorTrimPattern.values()[0])
                .setParser(pat -> new EditablePopupList.ListItem<>(
                        pat,
                        trimPatternIcon(pat),
                        StringUtil.humanize(pat.name()),
                        Lists.newArrayList()))
                .setFilterable(false)
                .setOnValueChange(v -> {
                    reward.getDisplayItem().setCustomTrimPattern(v);
                    EditorFacade.saveCrate(view, crateType, reward);
                })
                .setClickAction(ClickAction.REMOVE(ClickAction.ClickType.RIGHT, label("trim-pattern")),
                        (editable, ctx) -> editable.safeSetValue(ctx.getContainerView(), null, true))
                .addError(!ARMOR_TRIM_SUPPORTED, "§cNot supported on this server version.")
                .addError(() -> ARMOR_TRIM_SUPPORTED && !isArmor(type), "§cThis item is not an armor piece.")
                .setLocked(ctx -> reward.getDisplayItem() == null));
    }

    @Override
    public void onClose(CloseViewContext context) {
        // Saves once more when the view closes, using the closing holder, so the last state is
        // written even if no individual handler ran.
        EditorFacade.saveCrate(context.getHolder(), crateType, reward);
    }

    /**
     * Decides only whether the RGB component shows an error. A null type returns true, so no error
     * appears when there is no display item. Names are matched by text, for example LEATHER_BOOTS
     * by prefix and SPLASH_POTION because it contains "POTION".
     */
    private static boolean supportsColor(Material type) {
        if (type == null) return true;
        String name = type.name();
        return name.startsWith("LEATHER_") || name.contains("POTION") ||
                type == Material.TIPPED_ARROW || name.equals("FIREWORK_STAR") ||
                name.equals("FILLED_MAP");
    }

    /**
     * Like supportsColor, a null type suppresses the error. Only names containing "POTION" or the
     * tipped arrow qualify.
     */
    private static boolean supportsPotionEffects(Material type) {
        if (type == null) return true;
        String name = type.name();
        return name.contains("POTION") || type == Material.TIPPED_ARROW;
    }

    /**
     * Unlike the other predicates, a null type returns false. With no display item, the trim
     * editors show "not an armor piece" whenever trims are supported. A match needs a name ending
     * in an armor-slot suffix, such as DIAMOND_CHESTPLATE.
     */
    private static boolean isArmor(Material type) {
        if (type == null) return false;
        String name = type.name();
        return name.endsWith("_HELMET")
                || name.endsWith("_CHESTPLATE")
                || name.endsWith("_LEGGINGS")
                || name.endsWith("_BOOTS")
                || name.equals("TURTLE_HELMET");
    }

    /**
     * A null type counts as a banner so the banner editor shows no error when there is no item.
     * Otherwise any material ending in "_BANNER", such as RED_BANNER, qualifies.
     */
    private static boolean isBanner(Material type) {
        if (type == null) return true;
        return type.name().endsWith("_BANNER");
    }

    private void applyRgbResults(List<String> parts, ContainerView view) {
        // Fewer than three parts, for example chat input "255,0", returns without changing or
        // saving anything. Extra parts beyond the third are ignored.
        if (reward.getDisplayItem() == null || parts == null || parts.size() < 3) return;
        try {
            // Each channel is trimmed, parsed and clamped to 0–255, so " 300,-5,10" becomes 255,
            // 0, 10.
            int r = Math.max(0, Math.min(255, Integer.parseInt(parts.get(0).trim())));
            int g = Math.max(0, Math.min(255, Integer.parseInt(parts.get(1).trim())));
            int b = Math.max(0, Math.min(255, Integer.parseInt(parts.get(2).trim())));
            // 0,0,0 clears the custom color
            reward.getDisplayItem().setCustomRgb(r == 0 && g == 0 && b == 0 ? null : Color.fromRGB(r, g, b));
        } catch (NumberFormatException e) {
            // Any part that is not an integer, such as "a,0,0", clears the custom color instead of
            // keeping the old one. The crate is then saved either way.
            reward.getDisplayItem().setCustomRgb(null);
        }
        EditorFacade.saveCrate(view, crateType, reward);
    }

    /**
     * Produces the text the model-data editor starts with. A non-empty item model wins. Otherwise
     * non-zero custom model data is shown as a number, and everything else, including a null item
     * or 0, gives an empty string.
     */
    private static String formatModelValue(BaseItem item) {
        if (item == null) return "";
        if (item.getItemModel() != null && !item.getItemModel().isEmpty())
            return item.getItemModel();
        if (item.getCustomModelData() != null && item.getCustomModelData() != 0)
            return String.valueOf(item.getCustomModelData());
        return "";
    }

    /**
     * Builds the flag popup's lore from the snapshot item: a hint line, a blank line, a header,
     * then one line per stored flag or "None". Because it runs only during preparation, the lore
     * reflects flags as they were when the view was built.
     */
    private static String[] flagDescription(BaseItem item) {
        List<String> desc = new ArrayList<>();
        desc.add("§7Select a flag to add/remove.");
        desc.add("");
        desc.add("§fFlags:");
        if (item == null || item.getCustomFlags() == null || item.getCustomFlags().isEmpty()) {
            desc.add("§7  None");
        } else {
            for (XItemFlag flag : item.getCustomFlags()) {
                desc.add("§7  - §e" + flag.name());
            }
        }
        return desc.toArray(new String[0]);
    }

    /**
     * Maps each trim material to an icon for the popup. Any constant not listed falls back to the
     * iron ingot.
     */
    private static XMaterial trimMaterialIcon(ArmorTrimMaterial mat) {
        switch (mat) {
            case QUARTZ:      return XMaterial.QUARTZ;
            case IRON:        return XMaterial.IRON_INGOT;
            case NETHERITE:   return XMaterial.NETHERITE_INGOT;
            case REDSTONE:    return XMaterial.REDSTONE;
            case COPPER:      return XMaterial.COPPER_INGOT;
            case GOLD:        return XMaterial.GOLD_INGOT;
            case EMERALD:     return XMaterial.EMERALD;
            case DIAMOND:     return XMaterial.DIAMOND;
            case LAPIS:       return XMaterial.LAPIS_LAZULI;
            case AMETHYST:    return XMaterial.AMETHYST_SHARD;
            // Resin is given HONEYCOMB through XMaterial.or as the alternative icon.
            case RESIN:       return XMaterial.RESIN_CLUMP.or(XMaterial.HONEYCOMB);
            default:          return XMaterial.IRON_INGOT;
        }
    }

    /**
     * Maps each trim pattern to its smithing template icon, with PAPER given as the or-alternative
     * for each template. Unlisted patterns use PAPER directly.
     */
    private static XMaterial trimPatternIcon(ArmorTrimPattern pat) {
        switch (pat) {
            case SENTRY:      return XMaterial.SENTRY_ARMOR_TRIM_SMITHING_TEMPLATE.or(XMaterial.PAPER);
            case DUNE:        return XMaterial.DUNE_ARMOR_TRIM_SMITHING_TEMPLATE.or(XMaterial.PAPER);
            case COAST:       return XMaterial.COAST_ARMOR_TRIM_SMITHING_TEMPLATE.or(XMaterial.PAPER);
            case WILD:        return XMaterial.WILD_ARMOR_TRIM_SMITHING_TEMPLATE.or(XMaterial.PAPER);
            case WARD:        return XMaterial.WARD_ARMOR_TRIM_SMITHING_TEMPLATE.or(XMaterial.PAPER);
            case EYE:         return XMaterial.EYE_ARMOR_TRIM_SMITHING_TEMPLATE.or(XMaterial.PAPER);
            case VEX:         return XMaterial.VEX_ARMOR_TRIM_SMITHING_TEMPLATE.or(XMaterial.PAPER);
            case TIDE:        return XMaterial.TIDE_ARMOR_TRIM_SMITHING_TEMPLATE.or(XMaterial.PAPER);
            case SNOUT:       return XMaterial.SNOUT_ARMOR_TRIM_SMITHING_TEMPLATE.or(XMaterial.PAPER);
            case RIB:         return XMaterial.RIB_ARMOR_TRIM_SMITHING_TEMPLATE.or(XMaterial.PAPER);
            case SPIRE:       return XMaterial.SPIRE_ARMOR_TRIM_SMITHING_TEMPLATE.or(XMaterial.PAPER);
            case WAYFINDER:   return XMaterial.WAYFINDER_ARMOR_TRIM_SMITHING_TEMPLATE.or(XMaterial.PAPER);
            case SHAPER:      return XMaterial.SHAPER_ARMOR_TRIM_SMITHING_TEMPLATE.or(XMaterial.PAPER);
            case SILENCE:     return XMaterial.SILENCE_ARMOR_TRIM_SMITHING_TEMPLATE.or(XMaterial.PAPER);
            case RAISER:      return XMaterial.RAISER_ARMOR_TRIM_SMITHING_TEMPLATE.or(XMaterial.PAPER);
            case HOST:        return XMaterial.HOST_ARMOR_TRIM_SMITHING_TEMPLATE.or(XMaterial.PAPER);
            case FLOW:        return XMaterial.FLOW_ARMOR_TRIM_SMITHING_TEMPLATE.or(XMaterial.PAPER);
            case BOLT:        return XMaterial.BOLT_ARMOR_TRIM_SMITHING_TEMPLATE.or(XMaterial.PAPER);
            default:          return XMaterial.PAPER;
        }
    }
}
