/*
 * Builds the crate editor screen for choosing the three phases of a crate's opening animation:
 * pre-opening, opening and reward display. Three tabs on the left show each phase's current choice
 * and switch the active phase type. A paginated grid lists the registered phases for the active
 * type and assigns the clicked one. Customizable phases are configured by routing to a settings
 * layout or a legacy data menu. Every change is written to the first opening animation of the
 * crate and saved at once through EditorFacade, and each sub-screen reopens this layout when it
 * finishes.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.animations.opening;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationEnvironment;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationPhase;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.editor.layouts.crate.animations.opening.data.ColoredSkullPhaseDataBuilderMenu;
import com.norsavo.phoenixcrates.editor.layouts.crate.animations.opening.data.KeybasedPhaseDataBuilderMenu;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.LoreBuilder;
import com.norsavo.phoenixcrates.internal.PremiumTeaser;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.SimpleComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.ColorUtil;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.limbo.menus.SelectOptionMenu;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhase;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.ColoredOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.ColoredSkullOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.EmptyOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.KeybasedOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.type.list.OpeningAnimation;
import com.norsavo.phoenixcrates.registries.AnimationsRegistry;
import com.norsavo.phoenixcrates.registries.animation.AddonAnimationPhaseImpl;
import com.norsavo.phoenixcrates.registries.animation.AddonLockedAnimationPhaseImpl;
import com.norsavo.phoenixcrates.registries.animation.AnimationPhaseImpl;
import com.norsavo.phoenixcrates.sdk.compat.Enchants;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

public class EditorCrateOpeningAnimationLayout extends EditorFacade.EditorLayout {

    /**
     * Tab titles, indexed in the order onPrepare adds the tabs: 0 for PRE_OPENING, 1 for OPENING,
     * 2 for DISPLAYING.
     */
    private static final String[] PHASE_LABELS = {"Pre Open", "Post Open", "Reward Display"};

    private final CrateType crateType;
    /**
     * Kept apart from the parent given to super because tab switches build a fresh layout that
     * receives this same value. Go Back therefore returns to the screen that first opened the
     * editor, not to a previous tab.
     */
    private final EditorFacade.EditorLayout originalParent;
    /**
     * Final for the life of the layout. The grid's item supplier and click handler read it, so
     * switching tabs builds a new layout instead of changing this field.
     */
    private final PhaseType activePhaseType;

    /**
     * Opens on the pre-opening tab by default.
     */
    public EditorCrateOpeningAnimationLayout(CrateType crateType, EditorFacade.EditorLayout parent) {
        this(crateType, parent, PhaseType.PRE_OPENING);
    }

    public EditorCrateOpeningAnimationLayout(CrateType crateType, EditorFacade.EditorLayout parent, PhaseType activePhaseType) {
        super(Translatable.key("editor.titles.crate.opening-animations"), parent);
        this.crateType = crateType;
        this.originalParent = parent;
        this.activePhaseType = activePhaseType;
    }

    /**
     * Fills the view with the phase tabs in column 1, rows 2 to 4, and pane separators in column
     * 2, column 9 and row 1. It also adds the phase grid and the bottom-row controls, while the
     * presets shortcut sits in column 1, row 5. The grid's page arrows use slots (4,6) and (6,6),
     * so these controls avoid them.
     */
    @Override
    public void onPrepare(ContainerView view) {
        // Read once for the tabs. Click handlers call getCurrentAnimation again so that they see
        // changes made after rendering.
        OpeningAnimation animation = getCurrentAnimation();

        addPhaseTab(view, PhaseType.PRE_OPENING, 2, animation.getPreOpenPhase(), PHASE_LABELS[0]);
        addPhaseTab(view, PhaseType.OPENING, 3, animation.getOpenPhase(), PHASE_LABELS[1]);
        addPhaseTab(view, PhaseType.DISPLAYING, 4, animation.getDisplayPhase(), PHASE_LABELS[2]);

        for (int row = 2; row <= 5; row++) {
            addComponent(view, createComponent(SlotCompound.from(2, row), createData(
                    Material.GRAY_STAINED_GLASS_PANE, Translatable.literal(""), Translatable.literal(new ArrayList<>()))));
        }

        addComponent(view, new AnimationGridComponent());

        for (int row = 2; row <= 5; row++) {
            addComponent(view, createComponent(SlotCompound.from(9, row), createData(
                    Material.BLACK_STAINED_GLASS_PANE, Translatable.literal(""), Translatable.literal(new ArrayList<>()))));
        }

        for (int col = 1; col <= 9; col++) {
            addComponent(view, createComponent(SlotCompound.from(col, 1), createData(
                    Material.BLACK_STAINED_GLASS_PANE, Translatable.literal(""), Translatable.literal(new ArrayList<>()))
            ).setFixedPosition(true));
        }

        addComponent(view, new NavigableComponent(SlotCompound.from(1, 5), createData(
                Material.BOOKSHELF,
                Translatable.literal("§aPresets"),
                Translatable.literal("§7Click to browse animation presets.")
        ), new EditorCrateAnimationPresetsLayout(crateType, this)));

        // Toggles the crate's skip-on-ESC flag and shows its current value from the extra
        // settings.
        addComponent(view, new EditableBoolean(SlotCompound.from(8, 6), createData(
                Material.OAK_DOOR,
                Translatable.literal("§aSkip on ESC"),
                Translatable.literal("§7When enabled, closing the GUI",
                        "§7animation will skip it instead",
                        "§7of re-opening the menu.")
        ), label("enabled"), crateType.getExtraSettings().isSkipOnEsc())
                .setOnValueChange(value -> {
                    // The new value is stored and the crate saved immediately, so no separate save
                    // step exists for this toggle.
                    crateType.getExtraSettings().setSkipOnEsc(value);
                    EditorFacade.saveCrate(view, crateType);
                }).setFixedPosition(true));

        addComponent(view, new NavigableComponent(SlotCompound.from(7, 6), createData(
                Material.ITEM_FRAME,
                Translatable.literal("§aDisplay Settings"),
                Translatable.literal("§7Configure the position of the",
                        "§7reward display item and its name.")
        ), new EditorCrateDisplaySettingsLayout(crateType, this)).setFixedPosition(true));

        // Opens originalParent rather than the layout's own parent, so that the target is the same
        // for every tab.
        addComponent(view, createComponent(SlotCompound.from(5, 6), createData(
                Material.FEATHER, label("go-back"), Translatable.literal(new ArrayList<>())
        ), com.google.common.collect.Lists.newArrayList(ClickAction.legacy(ClickAction.ClickType.LEFT, "Go Back")), ctx -> {
            originalParent.open(ctx.getViewer());
        }).setFixedPosition(true));
    }

    /**
     * Renders one tab for phaseType at the given row. Left click switches to that tab, and right
     * click edits the phase directly when it is customizable. A missing OpeningPhase, or one whose
     * inner phase is null, shows the "none" label, an iron bars icon and no edit action.
     */
    private void addPhaseTab(ContainerView view, PhaseType phaseType, int row, OpeningPhase currentPhase, String phaseLabel) {
        // The active tab gets a hidden enchantment glint and an "(Active)" suffix, and a left
        // click on it does nothing.
        boolean active = activePhaseType == phaseType;
        String phaseName = currentPhase != null && currentPhase.getPhase() != null
                ? currentPhase.getPhase().getDisplayName() : t("labels.none")[0];
        boolean phaseCustomizable = currentPhase != null && currentPhase.getPhase() != null && isCustomizable(currentPhase.getPhase());

        ItemBuilder item = ItemBuilder.of(currentPhase != null && currentPhase.getPhase() != null
                ? currentPhase.getPhase().getDisplayItem() : new ItemStack(Material.IRON_BARS));
        if(active)
            item.addEnchant(Enchants.of("UNBREAKING"), 1).addItemFlag(ItemFlag.HIDE_ENCHANTS);

        List<String> loreLines = new ArrayList<>();
        loreLines.add("§7Current: §f" + phaseName);

        // Show color for colored phases
        if (currentPhase != null && currentPhase.getProperties() != null) {
            // Only phases whose properties hold a "color" entry get the color line. The null
            // default means other phases skip it.
            Color color = currentPhase.getProperties().getColorOrDefault("color", null);
            if (color != null) {
                loreLines.add("§7Color: §f" + ColorUtil.getColorDisplayName(color) + " §7(" + ColorUtil.getHexColor(color) + ")");
            }
        }

        SimpleComponent component = new SimpleComponent(
                SlotCompound.from(1, row),
                createData(item,
                        Translatable.literal("§a" + phaseLabel + (active ? " §e(Active)" : "")),
                        Translatable.literal(loreLines.toArray(new String[0]))
                )
        );

        // Switching builds a new layout for phaseType with originalParent, so the grid is rebuilt
        // from that type's registry phases.
        component.setClickAction(ClickAction.legacy(ClickAction.ClickType.LEFT, "Select Phase"), (c, ctx) -> {
            if (active) return;
            new EditorCrateOpeningAnimationLayout(crateType, originalParent, phaseType).open(ctx.getViewer());
        });

        if (phaseCustomizable) {
            // currentPhase was captured when the tab rendered, but the animation is fetched fresh
            // at click time so that the edit writes into the crate's current object.
            component.setClickAction(new ClickAction(ClickAction.ClickType.RIGHT, Translatable.literal("Edit Phase")), (c, ctx) -> {
                OpeningAnimation anim = getCurrentAnimation();
                openDataBuilderForPhase(ctx.getViewer(), currentPhase.getPhase(), anim, phaseType);
            });
        }

        addComponent(view, component);
    }

    /**
     * Determines if a phase is "customizable" (has actual settings the user can configure).
     * Non-GUI phases without settings and with an EmptyOpeningPhaseData (or no legacy class) are
     * phases where there is nothing to customize.
     */
    private static boolean isCustomizable(AnimationPhase phase) {
        // Exclude FLASH_CYCLE_GUI entirely
        if ("FLASH_CYCLE_GUI".equals(phase.getId())) return false;
        // GUI-environment animations are always customizable
        if (phase.getEnvironment() == AnimationEnvironment.GUI) return true;
        // If the phase is an AnimationPhaseImpl with settings, it's customizable
        if (hasSettings(phase)) return true;
        // Reached only for non-GUI phases without settings. A legacy data class other than
        // EmptyOpeningPhaseData marks phases that openDataBuilderForPhase handles with a dedicated
        // menu.
        Class<?> dataClass = phase.getLegacyDataClass();
        return dataClass != null && !dataClass.equals(EmptyOpeningPhaseData.class);
    }

    /**
     * Only AnimationPhaseImpl exposes settings, so other phase implementations never count as
     * having settings here.
     */
    private static boolean hasSettings(AnimationPhase phase) {
        return phase instanceof AnimationPhaseImpl
                && !((AnimationPhaseImpl) phase).getSettings().isEmpty();
    }

    /**
     * Falls back to a fixed text when a phase supplies no description.
     */
    private static String getDescription(AnimationPhase phase) {
        String desc = phase.getDescription();
        return desc != null ? desc : "Custom animation";
    }

    /**
     * A premium phase is locked only on the LITE edition. Other editions can select any premium
     * phase.
     */
    private static boolean isPremiumLocked(AnimationPhase phase) {
        return Crates.getPlugin().getEdition() == Edition.LITE && phase.isPremium();
    }

    /**
     * Paginated grid of every phase registered for activePhaseType. Each entry is rendered with
     * its lock, selection and customization state, and clicks are turned into phase assignments or
     * editor navigation.
     */
    private class AnimationGridComponent extends SimplePaginatedList<AnimationPhase> {

        public AnimationGridComponent() {
            // The supplier copies the registry's phase list for the active type into a new
            // ArrayList, so the list component owns its own collection.
            super(SlotCompound.fromGrid(11, 4, 6), new PagingData(PaginationSettings.ItemsAlign.LEFT, SlotCompound.from(4, 6), SlotCompound.from(6, 6)),
                    __ -> new ArrayList<>(AnimationsRegistry.getInstance().getPhases(activePhaseType)));

            // The selected state is recomputed on each render from the crate's current animation,
            // so an updateView after a click moves the "(Selected)" marker.
            setOnItemRender((ctx, index, item, phase) -> {
                OpeningAnimation animation = getCurrentAnimation();
                OpeningPhase currentPhase = getPhaseForType(animation, activePhaseType);
                AddonAnimationPhaseImpl addonPhase = phase instanceof AddonAnimationPhaseImpl ? (AddonAnimationPhaseImpl) phase : null;
                AddonLockedAnimationPhaseImpl addonLockedPhase = phase instanceof AddonLockedAnimationPhaseImpl ? (AddonLockedAnimationPhaseImpl) phase : null;
                // An addon-locked phase is never treated as premium-locked, so the addon unlock
                // message takes priority over the premium teaser.
                boolean premiumLocked = addonLockedPhase == null && isPremiumLocked(phase);
                boolean compatible = phase.isVersionCompatible();
                boolean selected = currentPhase != null && currentPhase.getPhase() != null && currentPhase.getPhase().equals(phase);
                boolean customizable = isCustomizable(phase);

                ItemBuilder displayItem;

                // Addon-locked phases always show a barrier instead of their own icon.
                if (addonLockedPhase != null) {
                    displayItem = ItemBuilder.of(new ItemStack(Material.BARRIER));
                } else {
                    displayItem = ItemBuilder.of(phase.getDisplayItem());
                }

                // The glint marks both the selected phase and premium-locked phases.
                if (selected || premiumLocked) {
                    displayItem.addEnchant(Enchants.of("UNBREAKING"), 1).addItemFlag(ItemFlag.HIDE_ENCHANTS);
                }

                // Addon phase names are resolved as translation keys through Constants.addon,
                // while the display names of other phases are used as they are.
                String phaseDisplayName = addonPhase == null ? phase.getDisplayName() : t(Constants.addon(phase.getDisplayName()))[0];

                // Build lore using LoreBuilder
                LoreBuilder lore = LoreBuilder.builder(EditorCrateOpeningAnimationLayout.this)
                        .description("§7" + getDescription(phase));

                // Lore has three mutually exclusive forms: an addon-locked unlock error, a
                // premium-locked upgrade error with a Select action, or the normal attributes and
                // actions.
                if (addonLockedPhase != null) {
                    lore
                            .error(() -> true, Translatable.key("unlock-addon", "%addon%", addonLockedPhase.getAddonName()))
                            .actions(new ClickAction(ClickAction.ClickType.LEFT, Translatable.literal("Purchase at plugin-store.example")));
                } else if (premiumLocked) {
                    lore
                            .actions(new ClickAction(ClickAction.ClickType.LEFT, Translatable.literal("Select")))
                            .error(() -> true, Translatable.key("plans.upgrade-at"));
                } else {
                    // The required-version line appears only when the phase is incompatible and
                    // its version lacks all four prefixes. For example, "1.16" starts with "1.1"
                    // and is hidden, while an incompatible "1.21" matches none and is shown.
                    boolean showVersion = !phase.getRequiredVersion().startsWith("1.20")
                            && !phase.getRequiredVersion().startsWith("1.8")
                            && !phase.getRequiredVersion().startsWith("1.9")
                            && !phase.getRequiredVersion().startsWith("1.1")
                            && !compatible;

                    if (showVersion) {
                        lore.attribute(Translatable.literal("Required Version"), phase.getRequiredVersion() + "+ §c\u274C");
                    }

                    lore.attribute(Translatable.literal("Customizable"), customizable ? "§aYes" : "§cNo");
                    lore.attribute(Translatable.literal("Virtual Open"),
                            phase.getEnvironment() == AnimationEnvironment.GUI ? "§aYes" : "§cNo");

                    // Select is offered only while the phase is unselected. Edit Phase is offered
                    // only when it is selected and customizable, which matches the checks in the
                    // click handler.
                    List<ClickAction> actions = new ArrayList<>();
                    if (!selected) {
                        actions.add(new ClickAction(ClickAction.ClickType.LEFT, Translatable.literal("Select")));
                    }
                    if (selected && customizable) {
                        actions.add(new ClickAction(ClickAction.ClickType.RIGHT, Translatable.literal("Edit Phase")));
                    }
                    lore.actions(actions);
                }

                List<String> loreLines = lore.build();
                // Premium-locked entries get the teaser limit lines appended after the built lore.
                if (premiumLocked) {
                    loreLines.addAll(Arrays.asList(PremiumTeaser.limitLine()));
                }

                // Because of operator precedence, the "(Selected)" suffix joins only the
                // colored-name branch. A premium-locked title from PremiumTeaser never carries it.
                item.withItem(displayItem)
                        .withDisplayName(
                                (addonLockedPhase == null && premiumLocked)
                                        ? PremiumTeaser.title(phaseDisplayName)
                                        : (addonLockedPhase != null ? "§c" : "§a") + phaseDisplayName
                                + (selected ? " §7(Selected)" : ""))
                        .withLore(loreLines);
            });

            // Checks run in a fixed order: incompatible version does nothing, then addon lock,
            // then premium lock, then right-click edit of the selected phase, then left-click
            // assignment.
            setOnItemClick((ctx, index, phase) -> {
                Player player = ctx.getViewer();
                // Incompatible phases ignore every click, including the addon unlock message and
                // the premium teaser.
                if (!phase.isVersionCompatible()) return;

                AddonLockedAnimationPhaseImpl addonLockedPhase = phase instanceof AddonLockedAnimationPhaseImpl ? (AddonLockedAnimationPhaseImpl) phase : null;
                if (addonLockedPhase != null) {
                    addonLockedPhase.sendUnlockMessage(player);
                    return;
                }

                if (isPremiumLocked(phase)) {
                    PremiumTeaser.sendAndClose(player, "animations");
                    return;
                }

                // Selection is re-read from the crate here, not taken from the rendered item, so a
                // stale view still compares against the saved state.
                OpeningAnimation animation = getCurrentAnimation();
                OpeningPhase currentPhase = getPhaseForType(animation, activePhaseType);
                boolean selected = currentPhase != null && currentPhase.getPhase() != null && currentPhase.getPhase().equals(phase);

                if (selected && ctx.isRightClick() && isCustomizable(phase)) {
                    openDataBuilderForPhase(player, phase, animation, activePhaseType);
                    return;
                }

                // Clicking the already selected phase with the left button does nothing, so its
                // configured properties are not reset to empty.
                if (ctx.isLeftClick() && !selected) {
                    if (isCustomizable(phase)) {
                        // Customizable phases start with empty properties. The user then
                        // right-clicks the now selected entry to configure them.
                        setPhaseForType(animation, activePhaseType, new OpeningPhase(phase, AnimationProperties.empty()));
                        EditorFacade.saveCrate(ctx.getContainerView(), crateType);
                        Translations.send(player, t("editor.opening-animation.phase-updated"));
                        // Re-renders the grid and tabs in place so that the new selection and
                        // "(Selected)" marker show without reopening.
                        ctx.getContainerView().updateView();
                    } else if (phase.getLegacyDataClass().equals(EmptyOpeningPhaseData.class)) {
                        setPhaseForType(animation, activePhaseType, new OpeningPhase(phase, AnimationProperties.empty()));
                        EditorFacade.saveCrate(ctx.getContainerView(), crateType);
                        Translations.send(player, t("editor.opening-animation.phase-updated"));
                        ctx.getContainerView().updateView();
                    }
                }
            });
        }
    }

    /**
     * Chooses the editor in priority order: GUI environment, then AnimationPhaseImpl settings,
     * then one of three legacy data classes. A phase matching none of these opens nothing.
     */
    private void openDataBuilderForPhase(Player player, AnimationPhase phase, OpeningAnimation animation, PhaseType targetPhaseType) {
        if (phase.getEnvironment() == AnimationEnvironment.GUI) {
            new EditorGuiPhaseSettingsLayout(crateType, targetPhaseType, this).open(player);
            return;
        }

        if (hasSettings(phase)) {
            new EditorPhaseSettingsLayout(crateType, targetPhaseType, (AnimationPhaseImpl) phase, this).open(player);
            return;
        }

        if (phase.getLegacyDataClass().equals(ColoredOpeningPhaseData.class)) {
            // Builds one book option per color from ColorUtil.getColors, each labeled with that
            // color's display name.
            List<SelectOptionMenu.OptionItem<Color>> colorOptions = Lists.newArrayList();
            for (Color color : ColorUtil.getColors()) {
                colorOptions.add(new SelectOptionMenu.OptionItem<>(
                        color,
                        Material.BOOK,
                        t("editor.edit-standby-effect.color-select.title", "%name%", ColorUtil.getColorDisplayName(color))[0],
                        t("editor.edit-standby-effect.color-select.description")
                ));
            }
            SelectOptionMenu<Color> colorSelector = new SelectOptionMenu<>(
                    PhoenixCrates.getLegacyInstance(),
                    "Select Color",
                    colorOptions,
                    selectedColor -> {
                        // Selecting a color replaces the target phase with a new OpeningPhase
                        // holding ColoredOpeningPhaseData, saves it, notifies the player and
                        // reopens this layout.
                        setPhaseForType(animation, targetPhaseType, new OpeningPhase(phase, new ColoredOpeningPhaseData(selectedColor)));
                        // Unlike the in-grid saves, no container view is open here, so null is
                        // passed as the view.
                        EditorFacade.saveCrate(null, crateType);
                        Translations.send(player, t("editor.opening-animation.phase-updated"));
                        open(player);
                    });
            // Backing out of the color selector returns to this layout without changing the phase.
            colorSelector.setBackConsumer(c -> open(player));
            colorSelector.open(player);
        } else if (phase.getLegacyDataClass().equals(ColoredSkullOpeningPhaseData.class)) {
            // The first lambda is the back action that reopens this layout. The second receives
            // the built data and stores it in the target phase.
            new ColoredSkullPhaseDataBuilderMenu(PhoenixCrates.getLegacyInstance(), crateType, null, target -> open(target), data -> {
                setPhaseForType(animation, targetPhaseType, new OpeningPhase(phase, data));
                EditorFacade.saveCrate(null, crateType);
                Translations.send(player, t("editor.opening-animation.phase-updated"));
                open(player);
            }).open(player);
        } else if (phase.getLegacyDataClass().equals(KeybasedOpeningPhaseData.class)) {
            // Same flow as the colored skull menu, but with KeybasedOpeningPhaseData.
            new KeybasedPhaseDataBuilderMenu(PhoenixCrates.getLegacyInstance(), crateType, null, target -> open(target), data -> {
                setPhaseForType(animation, targetPhaseType, new OpeningPhase(phase, data));
                EditorFacade.saveCrate(null, crateType);
                Translations.send(player, t("editor.opening-animation.phase-updated"));
                open(player);
            }).open(player);
        }
    }

    /**
     * Precondition: the crate's opening animation list is non-empty and its first entry is an
     * OpeningAnimation. Every read and write in this layout goes through that entry.
     */
    private OpeningAnimation getCurrentAnimation() {
        return (OpeningAnimation) crateType.getOpeningAnimations().list().get(0);
    }

    /**
     * Maps the three phase types to the animation's getters. Any other type yields null, which
     * callers treat as no current phase.
     */
    private static OpeningPhase getPhaseForType(OpeningAnimation animation, PhaseType type) {
        switch (type) {
            case PRE_OPENING: return animation.getPreOpenPhase();
            case OPENING: return animation.getOpenPhase();
            case DISPLAYING: return animation.getDisplayPhase();
            default: return null;
        }
    }

    /**
     * The setter counterpart of getPhaseForType. Any other phase type leaves the animation
     * unchanged.
     */
    private static void setPhaseForType(OpeningAnimation animation, PhaseType type, OpeningPhase phase) {
        switch (type) {
            case PRE_OPENING: animation.setPreOpenPhase(phase); break;
            case OPENING: animation.setOpenPhase(phase); break;
            case DISPLAYING: animation.setDisplayPhase(phase); break;
        }
    }

}
