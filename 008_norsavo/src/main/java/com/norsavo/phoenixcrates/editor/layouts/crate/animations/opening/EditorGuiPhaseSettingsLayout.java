/*
 * Builds an editor page for the GUI appearance properties of one phase (pre-opening, opening or
 * displaying) of a crate type's first opening animation. `onPrepare` reads the phase's animation
 * id once. It places the title, the two markers and the chance lore editors for every id, and adds
 * filler and coloured glass editors only for ids that use them. Each editor writes its value back
 * into the phase's `AnimationProperties`, fetched again at change time, and then saves the crate.
 * Item appearances are stored as a material name under a key prefix, plus optional `<prefix>Cmd`
 * and `<prefix>Model` keys.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.animations.opening;

import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableItemAppearance;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.list.EditableStringList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhase;
import com.norsavo.phoenixcrates.managers.crates.type.list.OpeningAnimation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class EditorGuiPhaseSettingsLayout extends EditorFacade.EditorLayout {

    /**
     * Defaults shown when a property is absent; `DEFAULT_FILLER` also serves as the default for
     * "blackGlass".
     */
    private static final String DEFAULT_TITLE = "&8&lOpening...";
    private static final String DEFAULT_FILLER = "BLACK_STAINED_GLASS_PANE";
    private static final String DEFAULT_MARKER_NORMAL = "YELLOW_STAINED_GLASS_PANE";
    private static final String DEFAULT_MARKER_FLICKER = "ORANGE_STAINED_GLASS_PANE";
    private static final List<String> DEFAULT_CHANCE_LORE = Arrays.asList(
            "",
            "&eYour chance: &6%chance%%"
    );

    private final CrateType crateType;
    /**
     * Selects which of the three phases `getAnimationId` and `getProperties` read.
     */
    private final PhaseType phaseType;

    public EditorGuiPhaseSettingsLayout(CrateType crateType, PhaseType phaseType, EditorFacade.EditorLayout parent) {
        super(Translatable.literal("§8Phase Settings"), parent);
        this.crateType = crateType;
        this.phaseType = phaseType;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // `props` supplies only the initial values. Each change callback calls `getProperties()`
        // again rather than writing to this captured object.
        AnimationProperties props = getProperties();
        String animId = getAnimationId();
        // `s` is the next free position in row 2. It advances only when an editor is added, so
        // editors pack without gaps. For example, "CSGO_GUI" gets title 2, filler 3 and markers 4
        // and 5, while "SNAKE_GUI" gets title 2, markers 3 and 4, and black, yellow and white
        // glass at 5, 6 and 7.
        int s = 2;

        // Title (always present)
        addComponent(view, new EditableString(
                SlotCompound.from(s++, 2),
                createData(Material.NAME_TAG, Translatable.literal("§aTitle"),
                        Translatable.literal("§7The title shown on the GUI", "§7during this animation phase.")),
                label("title"),
                props.getPropertyOrDefault("title", DEFAULT_TITLE)
        ).setOnValueChange(value -> {
            AnimationProperties p = getProperties();
            p.addProperty("title", value);
            save(view);
        }));

        // Background filler (CSGO_GUI, FLIP_GUI, RING_CAROUSEL_GUI)
        if (usesFiller(animId)) {
            // "FLIP_GUI" defaults to a light gray filler; every other filler id defaults to black.
            String fillerDefault = getFillerDefault(animId);
            addComponent(view, new EditableItemAppearance(
                    SlotCompound.from(s++, 2),
                    createData(Material.BLACK_STAINED_GLASS_PANE, Translatable.literal("§aFiller"),
                            Translatable.literal("§7The background glass pane", "§7used to fill empty slots.")),
                    materialFromProps(props, "filler", fillerDefault)
            ).setOnValueChange(value -> {
                materialToProps(getProperties(), "filler", value);
                save(view);
            }));
        }

        // Marker items (always present)
        addComponent(view, new EditableItemAppearance(
                SlotCompound.from(s++, 2),
                createData(Material.YELLOW_STAINED_GLASS_PANE, Translatable.literal("§aMarker Normal"),
                        Translatable.literal("§7The marker item shown during", "§7the reward highlight phase.")),
                materialFromProps(props, "markerNormal", DEFAULT_MARKER_NORMAL)
        ).setOnValueChange(value -> {
            materialToProps(getProperties(), "markerNormal", value);
            save(view);
        }));
        addComponent(view, new EditableItemAppearance(
                SlotCompound.from(s++, 2),
                createData(Material.ORANGE_STAINED_GLASS_PANE, Translatable.literal("§aMarker Flicker"),
                        Translatable.literal("§7The alternating marker item", "§7shown during the flicker.")),
                materialFromProps(props, "markerFlicker", DEFAULT_MARKER_FLICKER)
        ).setOnValueChange(value -> {
            materialToProps(getProperties(), "markerFlicker", value);
            save(view);
        }));

        // Spotlight, blackout and snake
        if (usesBlackGlass(animId)) {
            addComponent(view, new EditableItemAppearance(
                    SlotCompound.from(s++, 2),
                    createData(Material.BLACK_STAINED_GLASS_PANE, Translatable.literal("§aBlack Glass"),
                            Translatable.literal("§7The dark background glass.")),
                    materialFromProps(props, "blackGlass", DEFAULT_FILLER)
            ).setOnValueChange(value -> {
                materialToProps(getProperties(), "blackGlass", value);
                save(view);
            }));
        }
        if (usesYellowGlass(animId)) {
            addComponent(view, new EditableItemAppearance(
                    SlotCompound.from(s++, 2),
                    createData(Material.YELLOW_STAINED_GLASS_PANE, Translatable.literal("§aYellow Glass"),
                            Translatable.literal("§7The highlight/head glass.")),
                    materialFromProps(props, "yellowGlass", "YELLOW_STAINED_GLASS_PANE")
            ).setOnValueChange(value -> {
                materialToProps(getProperties(), "yellowGlass", value);
                save(view);
            }));
        }

        // Snake, blackout, rainbow and ring carousel
        if (usesWhiteGlass(animId)) {
            addComponent(view, new EditableItemAppearance(
                    SlotCompound.from(s++, 2),
                    createData(Material.WHITE_STAINED_GLASS_PANE, Translatable.literal("§aWhite Glass"),
                            Translatable.literal("§7The base background glass.")),
                    materialFromProps(props, "whiteGlass", "WHITE_STAINED_GLASS_PANE")
            ).setOnValueChange(value -> {
                materialToProps(getProperties(), "whiteGlass", value);
                save(view);
            }));
        }

        // Ring carousel-specific
        if (usesPurpleGlass(animId)) {
            addComponent(view, new EditableItemAppearance(
                    SlotCompound.from(s++, 2),
                    createData(Material.PURPLE_STAINED_GLASS_PANE, Translatable.literal("§aPurple Glass"),
                            Translatable.literal("§7The interior background glass.")),
                    materialFromProps(props, "purpleGlass", "PURPLE_STAINED_GLASS_PANE")
            ).setOnValueChange(value -> {
                materialToProps(getProperties(), "purpleGlass", value);
                save(view);
            }));
        }

        // Chance lore (always present)
        addComponent(view, new EditableStringList(
                SlotCompound.from(5, 3),
                createData(Material.WRITABLE_BOOK, Translatable.literal("§aChance Lore"),
                        Translatable.literal("§7Extra lore lines appended to",
                                        "§7each reward showing the chance.",
                                        "§7Use %chance% as placeholder.")),
                label("line"),
                new ArrayList<>(getChanceLore(props))
        ).setOnValueChange(value -> {
            // Stored as a list; `getChanceLore` reads it back only if it is still a `List`.
            getProperties().addProperty("chanceLore", value);
            save(view);
        }));
    }

    /**
     * Returns "" when the phase type is unmatched or the phase or its inner phase is null. ""
     * matches none of the feature queries, so only the always-present editors appear.
     */
    private String getAnimationId() {
        OpeningAnimation anim = crateType.getOpeningAnimations().list().get(0);
        OpeningPhase phase;
        switch (phaseType) {
            case PRE_OPENING: phase = anim.getPreOpenPhase(); break;
            case OPENING: phase = anim.getOpenPhase(); break;
            case DISPLAYING: phase = anim.getDisplayPhase(); break;
            default: return "";
        }
        return phase != null && phase.getPhase() != null ? phase.getPhase().getId() : "";
    }

    // --- Properties access ---

    private AnimationProperties getProperties() {
        // Returns `AnimationProperties.empty()` instead of null when the phase is missing, so
        // callers can read it without null checks.
        OpeningAnimation anim = crateType.getOpeningAnimations().list().get(0);
        OpeningPhase phase;
        switch (phaseType) {
            case PRE_OPENING: phase = anim.getPreOpenPhase(); break;
            case OPENING: phase = anim.getOpenPhase(); break;
            case DISPLAYING: phase = anim.getDisplayPhase(); break;
            default: return AnimationProperties.empty();
        }
        return phase != null ? phase.getProperties() : AnimationProperties.empty();
    }

    // --- Animation feature queries ---

    private static boolean usesBlackGlass(String animId) {
        // Black and yellow glass are enabled for the same three ids, so these two editors always
        // appear together.
        return "SPOTLIGHT_GUI".equals(animId) || "BLACKOUT_GUI".equals(animId)
                || "SNAKE_GUI".equals(animId);
    }

    private static boolean usesYellowGlass(String animId) {
        return "SPOTLIGHT_GUI".equals(animId) || "SNAKE_GUI".equals(animId)
                || "BLACKOUT_GUI".equals(animId);
    }

    private static boolean usesWhiteGlass(String animId) {
        // "RING_CAROUSEL_GUI" is the only id that uses filler, white and purple glass together.
        return "SNAKE_GUI".equals(animId) || "BLACKOUT_GUI".equals(animId)
                || "RAINBOW_GUI".equals(animId) || "RING_CAROUSEL_GUI".equals(animId);
    }

    private static boolean usesFiller(String animId) {
        return "CSGO_GUI".equals(animId) || "FLIP_GUI".equals(animId)
                || "RING_CAROUSEL_GUI".equals(animId);
    }

    private static boolean usesPurpleGlass(String animId) {
        return "RING_CAROUSEL_GUI".equals(animId);
    }

    private static String getFillerDefault(String animId) {
        return "FLIP_GUI".equals(animId) ? "LIGHT_GRAY_STAINED_GLASS_PANE" : DEFAULT_FILLER;
    }

    // --- Serialization helpers ---

    @SuppressWarnings("unchecked")
    private static List<String> getChanceLore(AnimationProperties props) {
        // Any non-`List` value, including a missing one, falls back to a new copy of the defaults.
        // List elements are not checked to be strings.
        Object raw = props.getProperty("chanceLore");
        if (raw instanceof List) return (List<String>) raw;
        return new ArrayList<>(DEFAULT_CHANCE_LORE);
    }

    private static ItemStack materialFromProps(AnimationProperties props, String prefix, String defaultMaterial) {
        // The material name sits directly under the prefix key, such as "markerNormal", with its
        // extras under "markerNormalCmd" and "markerNormalModel".
        String matName = props.getPropertyOrDefault(prefix, defaultMaterial);
        try {
            ComplexMaterial mat = ComplexMaterial.match(matName);
            org.bukkit.inventory.ItemStack item = mat == null ? null : mat.parseItem();
            // An unmatched name shows a barrier item, while any exception while building shows a
            // black pane. The editor therefore always has an item to display.
            if (item == null) return new ItemStack(Material.BARRIER);
            // Read as `Number` so any stored numeric type works. The default 0 means no custom
            // model data, for example "markerNormalCmd" = 5 gives a pane with model data 5.
            int cmd = props.<Number>getPropertyOrDefault(prefix + "Cmd", 0).intValue();
            String model = props.getPropertyOrDefault(prefix + "Model", "");
            ItemBuilder builder = ItemBuilder.of(item);
            if (cmd > 0) builder.setCustomModelData(cmd);
            if (model != null && !model.isEmpty()) builder.setItemModel(model);
            return builder.build();
        } catch (Exception e) {
            return new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        }
    }

    private static void materialToProps(AnimationProperties props, String prefix, org.bukkit.inventory.ItemStack item) {
        // Clearing the item removes all three keys, so the default material returns on the next
        // open.
        if (item == null || item.getType() == Material.AIR) {
            props.removeProperty(prefix);
            props.removeProperty(prefix + "Cmd");
            props.removeProperty(prefix + "Model");
            return;
        }

        // Save as hook-friendly id if the item has server-specific identity, otherwise vanilla enum name.
        ComplexMaterial mat = ComplexMaterial.of(item);
        // If the item can't be described as a `ComplexMaterial`, nothing is written and the
        // previous stored values stay.
        if (mat == null) return;
        // Server-specific items are stored by their hook id and vanilla ones by their enum name;
        // `materialFromProps` later matches either through `ComplexMaterial.match`.
        props.addProperty(prefix, mat.isServerMaterial() ? mat.getHookMaterial() : mat.getMaterial().name());

        // Save custom model data and item model separately
        ItemBuilder builder = ItemBuilder.of(item);
        int cmd = builder.getCustomModelData();
        // A value of zero or less removes the key, so a model data value left from an earlier item
        // does not linger.
        if (cmd > 0) {
            props.addProperty(prefix + "Cmd", cmd);
        } else {
            props.removeProperty(prefix + "Cmd");
        }
        String model = builder.getItemModel();
        // A null or empty item model likewise removes the key instead of storing a blank string.
        if (model != null && !model.isEmpty()) {
            props.addProperty(prefix + "Model", model);
        } else {
            props.removeProperty(prefix + "Model");
        }
    }

    private void save(ContainerView view) {
        // Persists through `EditorFacade.saveCrate` rather than the save-or-register logic used by
        // the presets layout.
        EditorFacade.saveCrate(view, crateType);
    }
}
