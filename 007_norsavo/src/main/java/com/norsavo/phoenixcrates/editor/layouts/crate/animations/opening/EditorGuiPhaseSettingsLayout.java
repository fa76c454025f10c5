/*
 * Edits the stored properties of one phase (pre-opening, opening or displaying) of a crate type's
 * first opening animation. onPrepare reads the phase's animation id and current properties once,
 * then places editors in row 2 from left to right. The title and both markers are always included,
 * while the filler and glass editors appear only for the animation ids listed in the uses*
 * helpers. A chance-lore list goes in row 3. Every change callback writes into the phase's
 * properties and saves the crate. Item settings are flattened into a material name plus optional
 * "Cmd" and "Model" keys by materialToProps and rebuilt by materialFromProps.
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
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhase;
import com.norsavo.phoenixcrates.managers.crates.type.list.OpeningAnimation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class EditorGuiPhaseSettingsLayout extends EditorFacade.EditorLayout {

    /** Default values */
    private static final String DEFAULT_TITLE = "&8&lOpening...";
    /**
     * Material names must be XMaterial enum constant names, because materialFromProps resolves
     * them with XMaterial.valueOf.
     */
    private static final String DEFAULT_FILLER = "BLACK_STAINED_GLASS_PANE";
    private static final String DEFAULT_MARKER_NORMAL = "YELLOW_STAINED_GLASS_PANE";
    private static final String DEFAULT_MARKER_FLICKER = "ORANGE_STAINED_GLASS_PANE";
    /**
     * Arrays.asList is fixed-size, so getChanceLore hands out a fresh ArrayList copy instead of
     * this list itself.
     */
    private static final List<String> DEFAULT_CHANCE_LORE = Arrays.asList("", "&eYour chance: &6%chance%%");

    /**
     * The layout keeps the crate type and phase type rather than the properties object; helpers
     * look the phase up again on each call.
     */
    private final CrateType crateType;
    private final PhaseType phaseType;

    public EditorGuiPhaseSettingsLayout(CrateType crateType, PhaseType phaseType, EditorFacade.EditorLayout parent) {
        super(Translatable.literal("§8Phase Settings"), parent);
        this.crateType = crateType;
        this.phaseType = phaseType;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Used only for initial values; the callbacks call getProperties() again, so each write
        // goes to whatever phase the animation holds when the change happens.
        AnimationProperties props = getProperties();
        String animId = getAnimationId();
        // Editors are packed into consecutive slots. For example, SNAKE_GUI gets title 2, marker
        // normal 3, marker flicker 4, black 5, yellow 6 and white 7, while CSGO_GUI gets title 2,
        // filler 3 and the markers in 4 and 5.
        int slot = 2;

        // Row 2: title and materials
        addComponent(view, new EditableString(SlotCompound.from(slot++, 2), createData(
                XMaterial.NAME_TAG, Translatable.literal("§aTitle"),
                Translatable.literal("§7The title shown on the GUI", "§7during this animation phase.")),
                label("title"),
                props.getPropertyOrDefault("title", DEFAULT_TITLE)
        ).setOnValueChange(value -> {
            getProperties().addProperty("title", value);
            save(view);
        }));

        if (usesFiller(animId)) {
            // FLIP_GUI defaults its filler to light gray glass; the other filler users default to
            // black.
            String fillerDefault = getFillerDefault(animId);
            addComponent(view, new EditableItemAppearance(SlotCompound.from(slot++, 2), createData(
                    XMaterial.BLACK_STAINED_GLASS_PANE, Translatable.literal("§aFiller"),
                    Translatable.literal("§7The background glass pane", "§7used to fill empty slots.")),
                    materialFromProps(props, "filler", fillerDefault)
            ).setOnValueChange(value -> {
                materialToProps(getProperties(), "filler", value);
                save(view);
            }));
        }

        // The two marker editors are added for every animation id, including the empty id returned
        // for a missing phase.
        addComponent(view, new EditableItemAppearance(SlotCompound.from(slot++, 2), createData(
                XMaterial.YELLOW_STAINED_GLASS_PANE, Translatable.literal("§aMarker Normal"),
                Translatable.literal("§7The marker item shown during", "§7the reward highlight phase.")),
                materialFromProps(props, "markerNormal", DEFAULT_MARKER_NORMAL)
        ).setOnValueChange(value -> {
            materialToProps(getProperties(), "markerNormal", value);
            save(view);
        }));

        addComponent(view, new EditableItemAppearance(SlotCompound.from(slot++, 2), createData(
                XMaterial.ORANGE_STAINED_GLASS_PANE, Translatable.literal("§aMarker Flicker"),
                Translatable.literal("§7The alternating marker item", "§7shown during the flicker.")),
                materialFromProps(props, "markerFlicker", DEFAULT_MARKER_FLICKER)
        ).setOnValueChange(value -> {
            materialToProps(getProperties(), "markerFlicker", value);
            save(view);
        }));

        if (usesBlackGlass(animId)) {
            addComponent(view, new EditableItemAppearance(SlotCompound.from(slot++, 2), createData(
                    XMaterial.BLACK_STAINED_GLASS_PANE, Translatable.literal("§aBlack Glass"),
                    Translatable.literal("§7The dark background glass.")),
                    materialFromProps(props, "blackGlass", "BLACK_STAINED_GLASS_PANE")
            ).setOnValueChange(value -> {
                materialToProps(getProperties(), "blackGlass", value);
                save(view);
            }));
        }

        if (usesYellowGlass(animId)) {
            addComponent(view, new EditableItemAppearance(SlotCompound.from(slot++, 2), createData(
                    XMaterial.YELLOW_STAINED_GLASS_PANE, Translatable.literal("§aYellow Glass"),
                    Translatable.literal("§7The highlight/head glass.")),
                    materialFromProps(props, "yellowGlass", "YELLOW_STAINED_GLASS_PANE")
            ).setOnValueChange(value -> {
                materialToProps(getProperties(), "yellowGlass", value);
                save(view);
            }));
        }

        if (usesWhiteGlass(animId)) {
            addComponent(view, new EditableItemAppearance(SlotCompound.from(slot++, 2), createData(
                    XMaterial.WHITE_STAINED_GLASS_PANE, Translatable.literal("§aWhite Glass"),
                    Translatable.literal("§7The base background glass.")),
                    materialFromProps(props, "whiteGlass", "WHITE_STAINED_GLASS_PANE")
            ).setOnValueChange(value -> {
                materialToProps(getProperties(), "whiteGlass", value);
                save(view);
            }));
        }

        if (usesPurpleGlass(animId)) {
            addComponent(view, new EditableItemAppearance(SlotCompound.from(slot++, 2), createData(
                    XMaterial.PURPLE_STAINED_GLASS_PANE, Translatable.literal("§aPurple Glass"),
                    Translatable.literal("§7The interior background glass.")),
                    materialFromProps(props, "purpleGlass", "PURPLE_STAINED_GLASS_PANE")
            ).setOnValueChange(value -> {
                materialToProps(getProperties(), "purpleGlass", value);
                save(view);
            }));
        }

        // Row 3: chance lore lines
        addComponent(view, new EditableStringList(SlotCompound.from(5, 3), createData(
                XMaterial.WRITABLE_BOOK, Translatable.literal("§aChance Lore"),
                Translatable.literal("§7Extra lore lines appended to", "§7each reward showing the chance.",
                        "§7Use %chance% as placeholder.")),
                label("line"),
                new java.util.ArrayList<>(getChanceLore(props))
        ).setOnValueChange(value -> {
            // The whole edited list is stored under "chanceLore", which getChanceLore reads back
            // as a List.
            getProperties().addProperty("chanceLore", value);
            save(view);
        }));
    }

    // ---- Helpers ----

    private String getAnimationId() {
        // A missing phase, a phase without an inner phase, or a phase type outside the three cases
        // yields "", which none of the uses* predicates match, so only the title, markers and lore
        // are shown.
        OpeningAnimation animation = crateType.getOpeningAnimations().list().get(0);
        OpeningPhase phase;
        switch (phaseType) {
            case PRE_OPENING: phase = animation.getPreOpenPhase(); break;
            case OPENING:     phase = animation.getOpenPhase();    break;
            case DISPLAYING:  phase = animation.getDisplayPhase(); break;
            default: return "";
        }
        return (phase != null && phase.getPhase() != null) ? phase.getPhase().getId() : "";
    }

    /**
     * Uses the same phase selection as getAnimationId, falling back to empty properties when the
     * phase is absent or the phase type is unknown.
     */
    private AnimationProperties getProperties() {
        OpeningAnimation animation = crateType.getOpeningAnimations().list().get(0);
        OpeningPhase phase;
        switch (phaseType) {
            case PRE_OPENING: phase = animation.getPreOpenPhase(); break;
            case OPENING:     phase = animation.getOpenPhase();    break;
            case DISPLAYING:  phase = animation.getDisplayPhase(); break;
            default: return AnimationProperties.empty();
        }
        return phase != null ? phase.getProperties() : AnimationProperties.empty();
    }

    /**
     * Plain membership tests on the animation id; at present the black-glass and yellow-glass
     * checks accept the same three ids.
     */
    private static boolean usesBlackGlass(String animId) {
        return "SPOTLIGHT_GUI".equals(animId) || "BLACKOUT_GUI".equals(animId) || "SNAKE_GUI".equals(animId);
    }
    private static boolean usesYellowGlass(String animId) {
        return "SPOTLIGHT_GUI".equals(animId) || "SNAKE_GUI".equals(animId) || "BLACKOUT_GUI".equals(animId);
    }
    private static boolean usesWhiteGlass(String animId) {
        return "SNAKE_GUI".equals(animId) || "BLACKOUT_GUI".equals(animId) || "RAINBOW_GUI".equals(animId)
                || "RING_CAROUSEL_GUI".equals(animId);
    }
    private static boolean usesFiller(String animId) {
        return "CSGO_GUI".equals(animId) || "FLIP_GUI".equals(animId) || "RING_CAROUSEL_GUI".equals(animId);
    }
    private static boolean usesPurpleGlass(String animId) {
        return "RING_CAROUSEL_GUI".equals(animId);
    }
    private static String getFillerDefault(String animId) {
        return "FLIP_GUI".equals(animId) ? "LIGHT_GRAY_STAINED_GLASS_PANE" : "BLACK_STAINED_GLASS_PANE";
    }

    @SuppressWarnings("unchecked")
    private static List<String> getChanceLore(AnimationProperties props) {
        // A stored list is returned as is, and onPrepare copies it before handing it to the
        // editor; any non-list value, including an absent one, yields a copy of the defaults.
        Object raw = props.getProperty("chanceLore");
        if (raw instanceof List) return (List<String>) raw;
        return new java.util.ArrayList<>(DEFAULT_CHANCE_LORE);
    }

    /**
     * Reconstructs an ItemStack from a material name and optional CMD/model stored in properties.
     */
    private static ItemStack materialFromProps(AnimationProperties props, String prefix, String defaultMaterial) {
        // An unknown name makes valueOf throw, which the catch turns into a black glass pane; a
        // known material that cannot be parsed into an item yields a barrier.
        String matName = props.getPropertyOrDefault(prefix, defaultMaterial);
        try {
            XMaterial xMat = XMaterial.valueOf(matName);
            ItemStack item = xMat.parseItem();
            if (item == null) return new ItemStack(Material.BARRIER);

            // A model-data value of 0 and an empty model string both mean "not set", matching the
            // keys that materialToProps removes.
            int cmd = props.getPropertyOrDefault(prefix + "Cmd", 0);
            String model = props.getPropertyOrDefault(prefix + "Model", "");

            ItemBuilder builder = ItemBuilder.of(item);
            if (cmd > 0) builder.setCustomModelData(cmd);
            if (model != null && !model.isEmpty()) builder.setItemModel(model);
            return builder.build();
        } catch (Exception e) {
            return XMaterial.BLACK_STAINED_GLASS_PANE.parseItem();
        }
    }

    /**
     * Flattens an ItemStack back to material name and optional CMD/model in properties.
     */
    private static void materialToProps(AnimationProperties props, String prefix, ItemStack item) {
        // Clearing the item removes all three keys, so the next read falls back to the default
        // material with no model data or model.
        if (item == null || item.getType() == Material.AIR) {
            props.removeProperty(prefix);
            props.removeProperty(prefix + "Cmd");
            props.removeProperty(prefix + "Model");
            return;
        }

        // Stores the XMaterial enum name, which round-trips through XMaterial.valueOf in
        // materialFromProps.
        XMaterial xMat = XMaterial.matchXMaterial(item);
        props.addProperty(prefix, xMat.name());

        ItemBuilder builder = ItemBuilder.of(item);
        int cmd = builder.getCustomModelData();
        // Stale keys are removed instead of being written as 0 or an empty string, so reading them
        // back gives the same defaults.
        if (cmd > 0) props.addProperty(prefix + "Cmd", cmd);
        else props.removeProperty(prefix + "Cmd");

        String model = builder.getItemModel();
        if (model != null && !model.isEmpty()) props.addProperty(prefix + "Model", model);
        else props.removeProperty(prefix + "Model");
    }

    private void save(ContainerView view) {
        EditorFacade.saveCrate(view, crateType);
    }
}
