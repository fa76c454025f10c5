/*
 * Builds an inventory editor page for the advanced display-item properties of a crate reward: RGB
 * color, item flags, banner patterns, enchantments, custom model data or item model, tooltip
 * style, glint override, potion effects, and armor trim material and pattern. onPrepare reads the
 * reward's display item once to seed each component's starting value and error checks. Each edit
 * handler then writes into reward.getDisplayItem() and calls EditorFacade.saveCrate. Static probes
 * of the server API, run once when the class loads, decide which components show a "not supported"
 * error, and closing the view saves once more.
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
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.engine.vanilla_model.VanillaModelDisplayComponent;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.sdk.compat.Materials;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Getter;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;

@Getter
public class EditorCrateRewardDisplayItemAdvancedLayout extends EditorFacade.EditorLayout {
    /**
     * Feature flags for server API support, fixed at class load. Components use them to show a
     * version error instead of hiding.
     */
    private static final boolean GLINT_OVERRIDE_SUPPORTED;
    private static final boolean TOOLTIP_STYLE_SUPPORTED;
    private static final boolean ARMOR_TRIM_SUPPORTED;

    static {
        // Each probe starts false, so any exception from a probe leaves that feature marked
        // unsupported. The locals let the static finals be assigned exactly once, after all three
        // probes.
        boolean glint = false;
        boolean tooltip = false;
        boolean trim = false;
        try {
            // getMethod throws NoSuchMethodException when the method is absent rather than
            // returning null. The flag becomes true only when the lookup succeeds.
            glint = ItemMeta.class.getMethod("setEnchantmentGlintOverride", Boolean.class) != null;
        } catch (Exception ignored) {
        }
        try {
            tooltip = ItemMeta.class.getMethod("setTooltipStyle", NamespacedKey.class) != null;
        } catch (Exception ignored) {
        }
        try {
            // Armor trim support is judged only by whether the ArmorMeta class can be loaded.
            Class.forName("org.bukkit.inventory.meta.ArmorMeta");
            trim = true;
        } catch (Exception ignored) {
        }
        GLINT_OVERRIDE_SUPPORTED = glint;
        TOOLTIP_STYLE_SUPPORTED = tooltip;
        ARMOR_TRIM_SUPPORTED = trim;
    }

    /**
     * crateType is only passed through to saveCrate. reward is the object whose display item every
     * handler changes in place.
     */
    private final CrateType crateType;
    private final CustomReward reward;

    public EditorCrateRewardDisplayItemAdvancedLayout(CrateType crateType, CustomReward reward, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crate.reward"), parent);
        this.crateType = crateType;
        this.reward = reward;
        this.setViewPersistentOnGoBack(true);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Snapshot taken when the page is prepared. type and rgb feed the lore and the error
        // checks, so those reflect the material at prepare time. The click and change handlers
        // re-read reward.getDisplayItem() on each event.
        BaseItem item = reward.getDisplayItem();
        Material type = item != null ? item.getType() : null;
        Color rgb = item != null ? item.getCustomRgb() : null;

        // 1. RGB Color
        this.addComponent(view, new SimpleComponent(
                SlotCompound.from(3, 2),
                createData(
                        ItemBuilder.of(Material.LEATHER_CHESTPLATE).addItemFlags(Constants.ITEM_FLAGS),
                        Translatable.literal("§aRGB Color"),
                        Translatable.literal(
                                "§7Set leather/potion/beacon color.",
                                "§7Current: §f" + (rgb != null ? rgb.getRed() + ", " + rgb.getGreen() + ", " + rgb.getBlue() : "None")
                        )
                )
        ).setClickAction(ClickAction.legacy(ClickAction.ClickType.LEFT, "Edit Color"), (editable, context) -> {
            // With no display item there is nothing to color, so the click does nothing.
            if (reward.getDisplayItem() == null)
                return;
            Color current = reward.getDisplayItem().getCustomRgb();
            Player player = context.getViewer();
            try {
                // Shows a three-field dialog keyed red, green and blue, in that order. Each field
                // is prefilled with the current channel, or "0" when no color is set.
                DialogUtil.askForInputs(
                        player, "RGB Color", "Set the color channels (0-255)",
                        Arrays.asList("red", "green", "blue"),
                        Arrays.asList("<red>Red", "<green>Green", "<blue>Blue"),
                        Arrays.asList(
                                current != null ? String.valueOf(current.getRed()) : "0",
                                current != null ? String.valueOf(current.getGreen()) : "0",
                                current != null ? String.valueOf(current.getBlue()) : "0"
                        ),
                        results -> {
                            // A null result means the dialog ended without values. The page is
                            // reopened with nothing changed.
                            if (results == null) {
                                this.open(player);
                                return;
                            }
                            // The results list must keep red, green and blue as its first three
                            // entries, because applyRgbResults reads them by position.
                            applyRgbResults(results, view);
                            this.open(player);
                        });
            } catch (Throwable ignored) {
                // If anything thrown by the dialog path is caught, the editor falls back to chat.
                // It closes the inventory, sends a prompt and waits for one typed line.
                player.closeInventory();
                player.sendMessage("§eWrite the RGB color in chat (format: R,G,B e.g. 255,0,128)");
                TextReader.askForInput(player, input -> {
                    if (input != null) {
                        // "255,0,128" splits into three parts and is applied. "255,0" gives only
                        // two parts, which applyRgbResults ignores without saving.
                        applyRgbResults(Arrays.asList(input.split(",")), view);
                    }
                    // The page is reopened whether the player typed something or not.
                    this.open(player);
                });
            }
        }).setClickAction(ClickAction.REMOVE(ClickAction.ClickType.RIGHT, label("color")), (editable, context) -> {
            if (reward.getDisplayItem() == null)
                return;
            // Right-click clears the color, saves, and refreshes the view so the lore shows
            // "None".
            reward.getDisplayItem().setCustomRgb(null);
            EditorFacade.saveCrate(view, crateType, reward);
            view.updateView();
        }).addError(() -> !supportsColor(type), "§cThis item does not support RGB color."));

        // 2. Add Item Flag (selecting a flag toggles it)
        List<ItemFlag> allFlags = Arrays.asList(ItemFlag.values());
        // The list offers every ItemFlag constant, and the first constant is the starting
        // selection. The lore comes from flagDescription at prepare time.
        this.addComponent(view, new EditablePopupList<ItemFlag>(
                SlotCompound.from(4, 2),
                createData(
                        Material.SHIELD,
                        Translatable.literal("§aAdd Item Flag"),
                        Translatable.literal(flagDescription(item))
                ),
                label("flag"), allFlags, allFlags.get(0)
        ).setParser(flag -> new EditablePopupList.ListItem<>(flag, Material.PAPER, StringUtil.humanize(flag.name()), Lists.newArrayList())
        ).setOnValueChange(flag -> {
            // Choosing a flag toggles it. For example, with [HIDE_ENCHANTS] stored, choosing
            // HIDE_ENCHANTS removes it, and choosing HIDE_DYE adds it.
            if (flag == null || reward.getDisplayItem() == null)
                return;
            List<ItemFlag> current = reward.getDisplayItem().getCustomFlags();
            if (current == null) {
                current = new ArrayList<>();
            }
            if (current.contains(flag)) {
                current.remove(flag);
            } else {
                current.add(flag);
            }
            // An empty flag list is stored as null, so "no flags" is always kept as null rather
            // than as an empty list.
            reward.getDisplayItem().setCustomFlags(current.isEmpty() ? null : current);
            EditorFacade.saveCrate(view, crateType, reward);
        }).setLocked(c -> reward.getDisplayItem() == null));

        // 3. Banner Patterns
        this.addComponent(view, new EditableStringList(
                SlotCompound.from(5, 2),
                createData(
                        ItemBuilder.of(Materials.orElse("WHITE_BANNER", Material.WHITE_WOOL)).addItemFlags(Constants.ITEM_FLAGS),
                        Translatable.literal("§aBanner Patterns"),
                        Translatable.literal("§7Format: COLOR;PATTERN_TYPE", "§7e.g. RED;STRIPE_TOP")
                ),
                label("pattern"), ItemStackUtil.bannerPatternsToStrings(item != null ? item.getCustomBannerPatterns() : null)
        ).setOnValueChange(v -> {
            // Each edited line, such as "RED;STRIPE_TOP", is parsed by ItemStackUtil. The parsed
            // result replaces the whole stored pattern list.
            reward.getDisplayItem().setCustomBannerPatterns(ItemStackUtil.parseBannerPatterns(v));
            EditorFacade.saveCrate(view, crateType, reward);
        }).addError(() -> !isBanner(type), "§cThis item is not a banner.").setLocked(c -> reward.getDisplayItem() == null));

        // 4. Enchantments
        this.addComponent(view, new EditableStringList(
                SlotCompound.from(6, 2),
                createData(
                        Material.ENCHANTING_TABLE,
                        Translatable.literal("§aEnchantments"),
                        Translatable.literal("§7Format: ENCHANT_NAME:LEVEL", "§7e.g. UNBREAKING:3")
                ),
                label("enchant"), ItemStackUtil.enchantsToStrings(item != null ? item.getCustomEnchants() : null)
        ).setOnValueChange(v -> {
            // Lines in "ENCHANT_NAME:LEVEL" form, such as "UNBREAKING:3", are parsed. The parsed
            // result replaces all stored enchantments.
            reward.getDisplayItem().setCustomEnchants(ItemStackUtil.parseEnchants(v));
            EditorFacade.saveCrate(view, crateType, reward);
        }).setLocked(c -> reward.getDisplayItem() == null));

        // 5. Custom Model Data / Item Model
        boolean itemModelSupported = VanillaModelDisplayComponent.ITEM_MODEL_SUPPORTED;
        // VanillaModelDisplayComponent.ITEM_MODEL_SUPPORTED picks the title and lore. It also
        // decides whether non-numeric text is accepted as an item model.
        this.addComponent(view, new EditableString(
                SlotCompound.from(7, 2),
                createData(
                        Material.RABBIT_FOOT,
                        Translatable.literal(itemModelSupported ? "§aCustom Model Data / Item Model" : "§aCustom Model Data"),
                        itemModelSupported
                                ? Translatable.literal("§7Type a number for CMD,", "§7or a namespace:key for Item Model.", "§7Right-click to clear.")
                                : Translatable.literal("§7Type a number for CMD.", "§7Right-click to clear.")
                ),
                label("value"), formatModelValue(item)
        ).setFormatter(v -> v == null || v.isEmpty() ? Translatable.key("labels.none") : Translatable.literal(v)
        ).setClickAction(ClickAction.REMOVE(ClickAction.ClickType.RIGHT, label("model-data")), (editable, ctx) -> editable.safeSetValue(ctx.getContainerView(), "", true)
        ).setOnValueChange(v -> {
            if (reward.getDisplayItem() == null)
                return;
            // The handler keeps custom model data and item model mutually exclusive. "42" stores
            // CMD 42 and clears the model. "0" clears both. "minecraft:gem" fails integer parsing
            // and becomes the item model when supported. Surrounding spaces are trimmed first.
            if (v == null || v.isEmpty()) {
                reward.getDisplayItem().setCustomModelData(null);
                reward.getDisplayItem().setItemModel(null);
            } else {
                try {
                    int cmd = Integer.parseInt(v.trim());
                    reward.getDisplayItem().setCustomModelData(cmd == 0 ? null : cmd);
                    reward.getDisplayItem().setItemModel(null);
                } catch (NumberFormatException e) {
                    // When item models are unsupported, non-numeric text changes nothing.
                    // saveCrate still runs below.
                    if (itemModelSupported) {
                        reward.getDisplayItem().setItemModel(v.trim());
                        reward.getDisplayItem().setCustomModelData(null);
                    }
                }
            }
            EditorFacade.saveCrate(view, crateType, reward);
        }).setLocked(c -> reward.getDisplayItem() == null));


        // 6. Tooltip Style
        this.addComponent(view, new EditableString(
                SlotCompound.from(3, 3),
                createData(
                        Material.NAME_TAG,
                        Translatable.literal("§aTooltip Style"),
                        Translatable.literal("§7Format: namespace:key", "§7Right-click to clear.")
                ),
                label("tooltip-style"), item != null && item.getCustomTooltipStyle() != null
                ? item.getCustomTooltipStyle().toString() : ""
        ).setFormatter(v -> v == null || v.isEmpty() ? Translatable.key("labels.none") : Translatable.literal(v)
        ).setClickAction(ClickAction.REMOVE(ClickAction.ClickType.RIGHT, label("tooltip-style")),
                (editable, ctx) -> editable.safeSetValue(ctx.getContainerView(), "", true)
        ).setOnValueChange(v -> {
            // The typed "namespace:key" text is converted by ItemStackUtil.parseNamespacedKey
            // before being stored.
            reward.getDisplayItem().setCustomTooltipStyle(ItemStackUtil.parseNamespacedKey(v));
            EditorFacade.saveCrate(view, crateType, reward);
        }).addError(!TOOLTIP_STYLE_SUPPORTED, "§cNot supported on this server version."
        ).setLocked(c -> reward.getDisplayItem() == null));

        // 7. Enchantment Glint Override
        this.addComponent(view, new EditableBoolean(
                SlotCompound.from(4, 3),
                createData(
                        Material.GLOWSTONE_DUST,
                        Translatable.literal("§aEnchantment Glint"),
                        Translatable.literal("§7Force enchantment glow on/off.")
                ),
                label("enabled"), Boolean.TRUE.equals(item != null
                ? item.getCustomEnchantmentGlintOverride() : null)
        ).setOnValueChange(v -> {
            // Turning the toggle off stores null rather than FALSE. This editor therefore either
            // forces glint on or leaves the override unset.
            reward.getDisplayItem().setCustomEnchantmentGlintOverride(v ? Boolean.TRUE : null);
            EditorFacade.saveCrate(view, crateType, reward);
        }).addError(!GLINT_OVERRIDE_SUPPORTED, "§cNot supported on this server version.")
                .setLocked(c -> reward.getDisplayItem() == null));

        // 8. Potion Effects
        this.addComponent(view, new EditableStringList(
                SlotCompound.from(5, 3),
                createData(
                        Material.POTION,
                        Translatable.literal("§aPotion Effects"),
                        Translatable.literal("§7Format: type;duration;amplifier", "§7e.g. speed;200;0")
                ),
                label("effect"), ItemStackUtil.potionEffectsToStrings(item != null ? item.getCustomPotionEffects() : null)
        ).setOnValueChange(v -> {
            // Lines in "type;duration;amplifier" form, such as "speed;200;0", replace the whole
            // stored effect list.
            reward.getDisplayItem().setCustomPotionEffects(ItemStackUtil.parsePotionEffects(v));
            EditorFacade.saveCrate(view, crateType, reward);
        }).addError(() -> !supportsPotionEffects(type), "§cThis item does not support potion effects."
        ).setLocked(c -> reward.getDisplayItem() == null));

        // 9. Armor Trim Material (armor only)
        this.addComponent(view, new EditablePopupList<ArmorTrimMaterial>(
                SlotCompound.from(6, 3),
                createData(
                        Material.NETHERITE_INGOT,
                        Translatable.literal("§aTrim Material"),
                        Translatable.literal("§7Select the armor trim material.")
                ),
                label("trim-material"), Arrays.asList(ArmorTrimMaterial.values()),
                item != null && item.getCustomTrimMaterial() != null ? item.getCustomTrimMaterial() : ArmorTrimMaterial.values()[0]
        ).setParser(mat -> new EditablePopupList.ListItem<>(mat, trimMaterialIcon(mat), StringUtil.humanize(mat.name()), Lists.newArrayList())
        ).setFilterable(false).setOnValueChange(v -> {
            // v can be null after the right-click reset below, which clears the stored trim
            // material.
            reward.getDisplayItem().setCustomTrimMaterial(v);
            EditorFacade.saveCrate(view, crateType, reward);
        }).setClickAction(ClickAction.REMOVE(ClickAction.ClickType.RIGHT, label("trim-material")),
                (editable, ctx) -> editable.safeSetValue(ctx.getContainerView(), null, true)
        ).addError(!ARMOR_TRIM_SUPPORTED, "§cNot supported on this server version."
        ).addError(() -> ARMOR_TRIM_SUPPORTED && !isArmor(type), "§cThis item is not an armor piece."
        ).setLocked(c -> reward.getDisplayItem() == null));

        // 10. Armor Trim Pattern (armor only)
        this.addComponent(view, new EditablePopupList<ArmorTrimPattern>(
                SlotCompound.from(7, 3),
                createData(
                        ItemBuilder.of(Materials.orElse("NETHERITE_UPGRADE_SMITHING_TEMPLATE", Material.IRON_BLOCK))
                                .addItemFlags(Constants.ITEM_FLAGS),
                        Translatable.literal("§aTrim Pattern"),
                        Translatable.literal("§7Select the armor trim pattern.")
                ),
                label("trim-pattern"), Arrays.asList(ArmorTrimPattern.values()),
                item != null && item.getCustomTrimPattern() != null ? item.getCustomTrimPattern() : ArmorTrimPattern.values()[0]
        ).setParser(pat -> new EditablePopupList.ListItem<>(pat, trimPatternIcon(pat), StringUtil.humanize(pat.name()), Lists.newArrayList())
        ).setFilterable(false).setOnValueChange(v -> {
            // Stores the chosen pattern, or null after a right-click reset.
            reward.getDisplayItem().setCustomTrimPattern(v);
            EditorFacade.saveCrate(view, crateType, reward);
        }).setClickAction(ClickAction.REMOVE(ClickAction.ClickType.RIGHT, label("trim-pattern")),
                (editable, ctx) -> editable.safeSetValue(ctx.getContainerView(), null, true)
        ).addError(!ARMOR_TRIM_SUPPORTED, "§cNot supported on this server version."
        ).addError(() -> ARMOR_TRIM_SUPPORTED && !isArmor(type), "§cThis item is not an armor piece."
        ).setLocked(c -> reward.getDisplayItem() == null));
    }

    @Override
    public void onClose(CloseViewContext context) {
        // Saves once more on close, using the holder from the close context instead of the
        // prepared view.
        EditorFacade.saveCrate(context.getHolder(), crateType, reward);
    }

    // ── Type checks ──────────────────────────────────────────────

    private static boolean supportsColor(Material type) {
        // Matches by material name. LEATHER_BOOTS matches the prefix, SPLASH_POTION contains
        // "POTION", and FIREWORK_STAR and FILLED_MAP are compared as strings, so no Material
        // constant is referenced for them. A null type returns true.
        if (type == null) return true;
        String name = type.name();
        return name.startsWith("LEATHER_")
                || name.contains("POTION")
                || type == Material.TIPPED_ARROW
                || name.equals("FIREWORK_STAR")
                || name.equals("FILLED_MAP");
    }

    private static boolean supportsPotionEffects(Material type) {
        // Any name containing "POTION" qualifies, which covers POTION, SPLASH_POTION and
        // LINGERING_POTION. TIPPED_ARROW is the only other accepted type, and null returns true.
        if (type == null) return true;
        String name = type.name();
        return name.contains("POTION")
                || type == Material.TIPPED_ARROW;
    }

    private static boolean isArmor(Material type) {
        // Unlike the other checks, a null type returns false. With no display item, the "not an
        // armor piece" error shows whenever trims are supported.
        if (type == null) return false;
        String name = type.name();
        return name.endsWith("_HELMET")
                || name.endsWith("_CHESTPLATE")
                || name.endsWith("_LEGGINGS")
                || name.endsWith("_BOOTS")
                || name.equals("TURTLE_HELMET");
    }

    private static boolean isBanner(Material type) {
        // A null type returns true. Otherwise any name ending in "_BANNER" counts, such as
        // WHITE_BANNER or WHITE_WALL_BANNER.
        if (type == null) return true;
        return type.name().endsWith("_BANNER");
    }

    // ── RGB application ─────────────────────────────────────────

    private void applyRgbResults(List<String> parts, ContainerView view) {
        // Fewer than three parts, or no display item, returns without saving. Parts after the
        // third are ignored.
        if (reward.getDisplayItem() == null || parts == null || parts.size() < 3)
            return;
        try {
            // Each channel is trimmed and clamped to 0–255. For example, "300" becomes 255 and
            // "-5" becomes 0.
            int r = Math.max(0, Math.min(255, Integer.parseInt(parts.get(0).trim())));
            int g = Math.max(0, Math.min(255, Integer.parseInt(parts.get(1).trim())));
            int b = Math.max(0, Math.min(255, Integer.parseInt(parts.get(2).trim())));
            // The triple 0,0,0 is stored as null, the same as "no color". Pure black therefore
            // cannot be kept as a custom color.
            reward.getDisplayItem().setCustomRgb(
                    r == 0 && g == 0 && b == 0 ? null : Color.fromRGB(r, g, b));
        } catch (NumberFormatException e) {
            // Any non-numeric channel, as in "a,0,0", clears the color instead of leaving the old
            // value.
            reward.getDisplayItem().setCustomRgb(null);
        }
        // The save runs after both a successful parse and a clear.
        EditorFacade.saveCrate(view, crateType, reward);
    }

    // ── Display formatters ──────────────────────────────────────

    private static String formatModelValue(BaseItem item) {
        // Produces the text shown in the model field. A non-empty item model takes priority over
        // custom model data.
        if (item == null)
            return "";
        if (item.getItemModel() != null && !item.getItemModel().isEmpty()) {
            return item.getItemModel();
        }
        // A custom model data value of 0 is treated as unset, matching the change handler, which
        // stores 0 as null. For example, CMD 5 with no item model gives "5".
        if (item.getCustomModelData() != null && item.getCustomModelData() != 0) {
            return String.valueOf(item.getCustomModelData());
        }
        return "";
    }

    private static String[] flagDescription(BaseItem item) {
        // The lore starts with an instruction line, a blank line and a "Flags:" header. Then it
        // lists one line per stored flag, or "None" when the list is null or empty.
        List<String> lines = new ArrayList<>();
        lines.add("§7Select a flag to add/remove.");
        lines.add("");
        lines.add("§fFlags:");
        if (item == null || item.getCustomFlags() == null || item.getCustomFlags().isEmpty()) {
            lines.add("§7  None");
        } else {
            for (ItemFlag flag : item.getCustomFlags()) {
                lines.add("§7  - §e" + flag.name());
            }
        }
        return lines.toArray(new String[0]);
    }

    // ── Icon maps ───────────────────────────────────────────────

    private static Material trimMaterialIcon(ArmorTrimMaterial mat) {
        // Chooses the popup icon for each trim material. RESIN is looked up by name with HONEYCOMB
        // as the alternative, and any constant not listed falls to IRON_INGOT.
        return switch (mat) {
            case QUARTZ -> Material.QUARTZ;
            case IRON -> Material.IRON_INGOT;
            case NETHERITE -> Material.NETHERITE_INGOT;
            case REDSTONE -> Material.REDSTONE;
            case COPPER -> Material.COPPER_INGOT;
            case GOLD -> Material.GOLD_INGOT;
            case EMERALD -> Material.EMERALD;
            case DIAMOND -> Material.DIAMOND;
            case LAPIS -> Material.LAPIS_LAZULI;
            case AMETHYST -> Material.AMETHYST_SHARD;
            case RESIN -> Materials.orElse("RESIN_CLUMP", Material.HONEYCOMB);
            default -> Material.IRON_INGOT;
        };
    }

    private static Material trimPatternIcon(ArmorTrimPattern pat) {
        // Each pattern's icon is its smithing template, looked up by name with PAPER as the
        // alternative. Any constant not listed also gets PAPER.
        return switch (pat) {
            case SENTRY -> Materials.orElse("SENTRY_ARMOR_TRIM_SMITHING_TEMPLATE", Material.PAPER);
            case DUNE -> Materials.orElse("DUNE_ARMOR_TRIM_SMITHING_TEMPLATE", Material.PAPER);
            case COAST -> Materials.orElse("COAST_ARMOR_TRIM_SMITHING_TEMPLATE", Material.PAPER);
            case WILD -> Materials.orElse("WILD_ARMOR_TRIM_SMITHING_TEMPLATE", Material.PAPER);
            case WARD -> Materials.orElse("WARD_ARMOR_TRIM_SMITHING_TEMPLATE", Material.PAPER);
            case EYE -> Materials.orElse("EYE_ARMOR_TRIM_SMITHING_TEMPLATE", Material.PAPER);
            case VEX -> Materials.orElse("VEX_ARMOR_TRIM_SMITHING_TEMPLATE", Material.PAPER);
            case TIDE -> Materials.orElse("TIDE_ARMOR_TRIM_SMITHING_TEMPLATE", Material.PAPER);
            case SNOUT -> Materials.orElse("SNOUT_ARMOR_TRIM_SMITHING_TEMPLATE", Material.PAPER);
            case RIB -> Materials.orElse("RIB_ARMOR_TRIM_SMITHING_TEMPLATE", Material.PAPER);
            case SPIRE -> Materials.orElse("SPIRE_ARMOR_TRIM_SMITHING_TEMPLATE", Material.PAPER);
            case WAYFINDER -> Materials.orElse("WAYFINDER_ARMOR_TRIM_SMITHING_TEMPLATE", Material.PAPER);
            case SHAPER -> Materials.orElse("SHAPER_ARMOR_TRIM_SMITHING_TEMPLATE", Material.PAPER);
            case SILENCE -> Materials.orElse("SILENCE_ARMOR_TRIM_SMITHING_TEMPLATE", Material.PAPER);
            case RAISER -> Materials.orElse("RAISER_ARMOR_TRIM_SMITHING_TEMPLATE", Material.PAPER);
            case HOST -> Materials.orElse("HOST_ARMOR_TRIM_SMITHING_TEMPLATE", Material.PAPER);
            case FLOW -> Materials.orElse("FLOW_ARMOR_TRIM_SMITHING_TEMPLATE", Material.PAPER);
            case BOLT -> Materials.orElse("BOLT_ARMOR_TRIM_SMITHING_TEMPLATE", Material.PAPER);
            default -> Material.PAPER;
        };
    }
}
