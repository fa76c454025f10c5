/*
 * Builds an inventory editor screen that sets up a crate's opening animation one phase at a time.
 * Three tabs in the first column choose the active phase type. The paginated grid lists the
 * registered phases of that type, and the viewer can select one or open the editor for its data.
 * Switching tabs opens a new instance with a different activePhaseType, so each instance edits one
 * fixed phase type. Each change is written into the crate type's first animation and then saved
 * through EditorFacade.saveCrate.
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
import com.norsavo.phoenixcrates.lib.xseries.XEnchantment;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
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

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;

public class EditorCrateOpeningAnimationLayout extends EditorFacade.EditorLayout {

    /**
     * onPrepare uses these in tab order: index 0 for PRE_OPENING, 1 for OPENING and 2 for
     * DISPLAYING.
     */
    private static final String[] PHASE_LABELS = {"Pre Open", "Post Open", "Reward Display"};

    private final CrateType crateType;
    /**
     * Every tab-switch instance receives this same parent, so Go Back returns to the screen that
     * first opened the editor, not to an earlier tab instance.
     */
    private final EditorFacade.EditorLayout originalParent;
    /**
     * Sets which tab is highlighted, which registry phases the grid lists and which slot of the
     * animation clicks and sub-editors write to.
     */
    private final PhaseType activePhaseType;

    /**
     * Opens on the pre-opening tab.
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

    @Override
    public void onPrepare(ContainerView view) {
        // Read once to build the tabs. The grid and the click handlers read it again each time
        // they run.
        OpeningAnimation animation = getCurrentAnimation();

        // Tabs sit in column 1 at rows 2 to 4, one row per phase type.
        addPhaseTab(view, PhaseType.PRE_OPENING, 2, animation.getPreOpenPhase(), PHASE_LABELS[0]);
        addPhaseTab(view, PhaseType.OPENING, 3, animation.getOpenPhase(), PHASE_LABELS[1]);
        addPhaseTab(view, PhaseType.DISPLAYING, 4, animation.getDisplayPhase(), PHASE_LABELS[2]);

        // A gray pane column (column 2, rows 2 to 5) separates the tabs from the grid.
        for (int i = 2; i <= 5; i++) {
            var c = createComponent(SlotCompound.from(2, i), createData(XMaterial.GRAY_STAINED_GLASS_PANE,
                    Translatable.literal(""), Translatable.literal(new ArrayList<>())));
            addComponent(view, c);
        }

        // The grid is added between the gray column and the black column (column 9).
        addComponent(view, new AnimationGridComponent());

        for (int i = 2; i <= 5; i++) {
            var c = createComponent(SlotCompound.from(9, i), createData(XMaterial.BLACK_STAINED_GLASS_PANE,
                    Translatable.literal(""), Translatable.literal(new ArrayList<>())));
            addComponent(view, c);
        }

        // The top row is filled with black panes marked fixed-position, as are the bottom-row
        // controls.
        for (int i = 1; i <= 9; i++) {
            this.addComponent(view, this.createComponent(SlotCompound.from(i, 1), createData(XMaterial.BLACK_STAINED_GLASS_PANE,
                    Translatable.literal(""), Translatable.literal(new ArrayList<>()))).setFixedPosition(true));
        }

        var crateAnimationData = createData(XMaterial.BOOKSHELF,
                Translatable.literal("§aPresets"),
                Translatable.literal("§7Click to browse animation presets."));
        // The presets screen gets this instance as its parent, so returning from it lands on the
        // current tab.
        this.addComponent(view, new NavigableComponent(SlotCompound.from(1, 5), crateAnimationData,
                new EditorCrateAnimationPresetsLayout(this.crateType, this)));

        // The toggle starts from the crate's stored skip-on-ESC value.
        var skipOnESC = new EditableBoolean(SlotCompound.from(8, 6), createData(XMaterial.OAK_DOOR, Translatable.literal("§aSkip on ESC"), Translatable.literal("§7When enabled, closing the GUI",
                "§7animation will skip it instead",
                "§7of re-opening the menu.")), label("enabled"), crateType.getExtraSettings().isSkipOnEsc())
                .setOnValueChange(value -> {
                    // The setting is written and the crate saved on every toggle, with no separate
                    // confirm step.
                    crateType.getExtraSettings().setSkipOnEsc(value);
                    EditorFacade.saveCrate(view, crateType);
                }).setFixedPosition(true);
        this.addComponent(view, skipOnESC);

        var displaySettingsComponent = new NavigableComponent(SlotCompound.from(7, 6), createData(
                XMaterial.ITEM_FRAME,
                Translatable.literal("§aDisplay Settings"),
                Translatable.literal("§7Configure the position of the", "§7reward display item and its name.")
        ), new EditorCrateDisplaySettingsLayout(crateType, this)).setFixedPosition(true);
        this.addComponent(view, displaySettingsComponent);

        // The bottom row holds Go Back at column 5, between the paging buttons at columns 4 and 6
        // that the grid declares.
        this.addComponent(view, createComponent(SlotCompound.from(5, 6), createData(XMaterial.FEATHER, label("go-back"), Translatable.literal(new ArrayList<>())),
                Lists.newArrayList(ClickAction.legacy(ClickAction.ClickType.LEFT, "Go Back")), (ctx) -> {
            // Uses originalParent rather than the super parent, so the exit target is the same
            // whichever tab is active.
            originalParent.open(ctx.getViewer());
        }).setFixedPosition(true));
    }

    /**
     * Builds one tab from the phase currently assigned for phaseType. Left click switches to that
     * tab. Right click opens the assigned phase's data editor when the phase is customizable.
     */
    private void addPhaseTab(ContainerView view, PhaseType phaseType, int row, OpeningPhase currentPhase, String phaseLabel) {
        boolean active = this.activePhaseType == phaseType;
        // With no assignment, or an assignment whose phase is null, the name falls back to the
        // first string of the labels.none translation.
        String phaseName = (currentPhase != null && currentPhase.getPhase() != null)
                ? currentPhase.getPhase().getDisplayName()
                : t("labels.none")[0];
        // Decided from the assigned phase, not the tab's type. A tab with nothing assigned never
        // gets an edit action.
        boolean phaseCustomizable = currentPhase != null && currentPhase.getPhase() != null && isCustomizable(currentPhase.getPhase());

        // IRON_BARS stands in for the icon when no phase is assigned.
        ItemBuilder item = ItemBuilder.of(currentPhase != null && currentPhase.getPhase() != null
                ? currentPhase.getPhase().getDisplayItem()
                : XMaterial.IRON_BARS.parseItem());

        // The active tab gets a hidden enchantment glint as its highlight.
        if (active) {
            item.addEnchant(XEnchantment.UNBREAKING.getEnchant(), 1)
                .addItemFlag(ItemFlag.HIDE_ENCHANTS);
        }

        List<String> loreLines = new ArrayList<>();
        loreLines.add("§7Current: §f" + phaseName);

        // A Color line is added only when the assigned properties hold a "color" entry.
        // getColorOrDefault with a null default makes an absent key skip the line.
        if (currentPhase != null && currentPhase.getProperties() != null) {
            var animProps = currentPhase.getProperties();
            Color color = animProps.getColorOrDefault("color", null);
            if (color != null) {
                loreLines.add("§7Color: §f" + ColorUtil.getColorDisplayName(color) + " §7(" + ColorUtil.getHexColor(color) + ")");
            }
        }

        SimpleComponent component = new SimpleComponent(SlotCompound.from(1, row),
                createData(item,
                        Translatable.literal("§a" + phaseLabel + (active ? " §e(Active)" : "")),
                        Translatable.literal(loreLines.toArray(new String[0]))));

        component.setClickAction(ClickAction.legacy(ClickAction.ClickType.LEFT, "Select Phase"), (editable, context) -> {
            // Clicking the tab already active does nothing, instead of rebuilding an identical
            // screen.
            if (active) return;
            new EditorCrateOpeningAnimationLayout(crateType, originalParent, phaseType).open(context.getViewer());
        });

        // The right-click action is registered only for customizable phases, so other tabs show
        // just the select action.
        if (phaseCustomizable) {
            component.setClickAction(new ClickAction(ClickAction.ClickType.RIGHT, Translatable.literal("Edit Phase")), (editable, context) -> {
                // The animation is read again at click time, so the editor acts on the crate's
                // current animation, not the one read when the tab was built.
                OpeningAnimation anim = getCurrentAnimation();
                openDataBuilderForPhase(context.getViewer(), currentPhase.getPhase(), anim, phaseType);
            });
        }

        this.addComponent(view, component);
    }

    /**
     * FLASH_CYCLE_GUI is never customizable. Any other GUI-environment phase always is. Any other
     * phase counts only if it has a legacy data class other than EmptyOpeningPhaseData. For
     * example, a non-GUI phase whose data class is ColoredOpeningPhaseData passes, while one with
     * EmptyOpeningPhaseData or a null class does not.
     */
    private static boolean isCustomizable(AnimationPhase phase) {
        if("FLASH_CYCLE_GUI".equals(phase.getId())) return false;

        if(phase.getEnvironment() == AnimationEnvironment.GUI)
            return true;

        Class<?> dataClass = phase.getLegacyDataClass();
        return dataClass != null && !dataClass.equals(EmptyOpeningPhaseData.class);
    }

    /**
     * Falls back to a fixed text when the phase supplies no description.
     */
    private static String getDescription(AnimationPhase phase) {
        String desc = phase.getDescription();
        return desc != null ? desc : "Custom animation";
    }

    /**
     * Locked only when the running edition is LITE and the phase is flagged premium. Other
     * editions see every premium phase unlocked.
     */
    private static boolean isPremiumLocked(AnimationPhase phase) {
        return Crates.getPlugin().getEdition() == Edition.LITE && phase.isPremium();
    }

    /**
     * The item supplier asks the registry again for the phases of activePhaseType, so phases
     * registered after the screen opens can appear on a later render.
     */
    private class AnimationGridComponent extends SimplePaginatedList<AnimationPhase> {

        public AnimationGridComponent() {
            super(SlotCompound.fromGrid(11, 4, 6), new PagingData(PaginationSettings.ItemsAlign.LEFT, SlotCompound.from(4, 6), SlotCompound.from(6, 6)),
                    __ -> new ArrayList<>(AnimationsRegistry.getInstance().getPhases(activePhaseType)));

            // Render runs per item and reads the current animation each time, so the Selected mark
            // follows the latest saved choice.
            setOnItemRender((renderContext, i, item, phase) -> {
                OpeningAnimation animation = getCurrentAnimation();
                OpeningPhase currentPhase = getPhaseForType(animation, activePhaseType);

                AddonAnimationPhaseImpl addonPhase = phase instanceof AddonAnimationPhaseImpl ? (AddonAnimationPhaseImpl) phase : null;
                AddonLockedAnimationPhaseImpl addonLockedPhase = phase instanceof AddonLockedAnimationPhaseImpl
                        ? (AddonLockedAnimationPhaseImpl) phase : null;
                // An addon-locked phase is never also treated as premium-locked, so it shows only
                // the addon unlock message.
                boolean premiumLocked = addonLockedPhase == null && isPremiumLocked(phase);
                boolean compatible = phase.isVersionCompatible();

                // A phase is selected when it equals the phase assigned to the active slot.
                boolean selected = currentPhase != null && currentPhase.getPhase().equals(phase);
                boolean customizable = isCustomizable(phase);

                ItemBuilder displayItem;
                // Either kind of lock replaces the phase's own icon with a BARRIER.
                if (addonLockedPhase != null || premiumLocked)
                    displayItem = ItemBuilder.of(XMaterial.BARRIER.parseItem());
                else
                    displayItem = ItemBuilder.of(phase.getDisplayItem());

                if (selected) {
                    displayItem.addEnchant(XEnchantment.UNBREAKING.getEnchant(), 1)
                            .addItemFlag(ItemFlag.HIDE_ENCHANTS);
                }

                // For addon phases, the display name is used as a translation key through
                // Constants.addon, and the first translated line becomes the shown name.
                String phaseDisplayName = addonPhase == null ? phase.getDisplayName() :
                    t(Constants.addon(phase.getDisplayName()))[0];

                LoreBuilder lore = LoreBuilder.builder(EditorCrateOpeningAnimationLayout.this)
                        .description("§7" + getDescription(phase));

                // The lore takes one of three mutually exclusive branches: addon lock with a
                // purchase action, premium lock with two error lines, or the normal attributes and
                // actions.
                if (addonLockedPhase != null) {
                    lore.error(() -> true, Translatable.key("unlock-addon", "%addon%", addonLockedPhase.getAddonName()))
                            .actions(new ClickAction(ClickAction.ClickType.LEFT, Translatable.literal("Purchase at shop.example")));
                } else if (premiumLocked) {
                    lore.error(() -> true, Translatable.key("plans.unlock-premium"))
                            .error(() -> true, Translatable.key("plans.upgrade-at"));
                } else {
                    // Only incompatible phases outside the common version prefixes show their requirement
                    boolean showVersion = !phase.getRequiredVersion().startsWith("1.20") && !phase.getRequiredVersion().startsWith("1.8")
                            && !phase.getRequiredVersion().startsWith("1.9") && !phase.getRequiredVersion().startsWith("1.1") && !compatible;

                    if (showVersion)
                        lore.attribute(Translatable.literal("Required Version"), phase.getRequiredVersion() + "+ §c❌");

                    lore.attribute(Translatable.literal("Customizable"), customizable ? "§aYes" : "§cNo");
                    lore.attribute(Translatable.literal("Virtual Open"), phase.getEnvironment() == AnimationEnvironment.GUI ? "§aYes" : "§cNo");

                    // An unselected phase offers Select. A selected customizable phase offers Edit
                    // Phase. A selected non-customizable phase offers no action.
                    List<ClickAction> actions = new ArrayList<>();
                    if(!selected) actions.add(new ClickAction(ClickAction.ClickType.LEFT, Translatable.literal("Select")));
                    if(selected && customizable) actions.add(new ClickAction(ClickAction.ClickType.RIGHT, Translatable.literal("Edit Phase")));
                    lore.actions(actions);
                }

                // Locked phases get a red name and all others a green one. The selected phase also
                // gets a "(Selected)" suffix.
                item.withItem(displayItem)
                    .withDisplayName((addonLockedPhase != null || premiumLocked ? "§c" : "§a") + phaseDisplayName + (selected ? " §7(Selected)" : ""))
                    .withLore(lore.build());
            });

            setOnItemClick((itemContext, slot, phase) -> {
                final Player player = itemContext.getViewer();
                // Incompatible phases ignore clicks without any message, before the lock checks
                // run.
                if(!phase.isVersionCompatible()) return;

                AddonLockedAnimationPhaseImpl addonLockedPhase = phase instanceof AddonLockedAnimationPhaseImpl
                        ? (AddonLockedAnimationPhaseImpl) phase : null;

                // The addon lock is checked before the premium lock, in the same order the render
                // uses.
                if(addonLockedPhase != null) {
                    addonLockedPhase.sendUnlockMessage(player);
                    return;
                }

                if(isPremiumLocked(phase)) {
                    Translations.send(player, t("plans.unlock-premium"));
                    return;
                }

                OpeningAnimation animation = getCurrentAnimation();
                OpeningPhase currentPhase = getPhaseForType(animation, activePhaseType);
                boolean selected = currentPhase != null && currentPhase.getPhase().equals(phase);

                // Right-clicking the selected phase opens its data editor. If it is not
                // customizable, the click is consumed and nothing happens.
                if(selected && itemContext.isRightClick()){
                    if (!isCustomizable(phase)) return;
                    openDataBuilderForPhase(player, phase, animation, activePhaseType);
                    return;
                }

                // Only a left click on an unselected phase changes the assignment. A left click on
                // the selected phase does nothing.
                if(itemContext.isLeftClick() && !selected){
                    if(isCustomizable(phase)){
                        // Customizable phases are assigned with empty properties. Their data is
                        // set afterwards through Edit Phase.
                        setPhaseForType(animation, activePhaseType, new OpeningPhase(phase, AnimationProperties.empty()));
                        EditorFacade.saveCrate(itemContext.getContainerView(), crateType);
                        Translations.send(player, t("editor.opening-animation.phase-updated"));
                        // Redraws the view so the new selection's glint and labels appear without
                        // reopening.
                        itemContext.getContainerView().updateView();
                        return;
                    }

                    // A non-customizable phase is assigned only when its data class is
                    // EmptyOpeningPhaseData. Otherwise the left click changes nothing.
                    if(phase.getLegacyDataClass().equals(EmptyOpeningPhaseData.class)) {
                        setPhaseForType(animation, activePhaseType, new OpeningPhase(phase, AnimationProperties.empty()));
                        EditorFacade.saveCrate(itemContext.getContainerView(), crateType);
                        Translations.send(player, t("editor.opening-animation.phase-updated"));
                        itemContext.getContainerView().updateView();
                    }
                }
            });
        }
    }

    /**
     * Chooses the editor from the phase's environment first, then from its legacy data class. Each
     * editor, once confirmed, stores a new OpeningPhase in targetPhaseType, saves, sends the
     * update message and reopens this layout. For a data class none of the branches matches, no
     * editor opens.
     */
    private void openDataBuilderForPhase(Player player, AnimationPhase phase, OpeningAnimation animation, PhaseType targetPhaseType) {
        if(phase.getEnvironment() == AnimationEnvironment.GUI) {
            // GUI-environment phases are edited on their own settings screen, whatever their
            // legacy data class.
            new EditorGuiPhaseSettingsLayout(crateType, targetPhaseType, this).open(player);
            return;
        }

        if (phase.getLegacyDataClass().equals(ColoredOpeningPhaseData.class)){
            List<SelectOptionMenu.OptionItem<Color>> colorOptions = Lists.newArrayList();
            // One option is offered for each color in ColorUtil.getColors, each shown as a book.
            for(Color color : ColorUtil.getColors())
                colorOptions.add(new SelectOptionMenu.OptionItem<>(color, XMaterial.BOOK, t("editor.edit-standby-effect.color-select.title", "%name%",
                        ColorUtil.getColorDisplayName(color))[0], t("editor.edit-standby-effect.color-select.description")));

            var colorSelector = new SelectOptionMenu<>(PhoenixCrates.getLegacyInstance(), "Select Color", colorOptions, (selectedColor) -> {
                setPhaseForType(animation, targetPhaseType, new OpeningPhase(phase, new ColoredOpeningPhaseData(selectedColor)));
                // The save gets a null view because this callback runs from the option menu,
                // outside any ContainerView of this layout.
                EditorFacade.saveCrate(null, crateType);
                Translations.send(player, t("editor.opening-animation.phase-updated"));
                open(player);
            });
            // Backing out reopens this layout and leaves the current assignment unchanged.
            colorSelector.setBackConsumer(__ -> open(player));
            colorSelector.open(player);
            return;
        }

        if (phase.getLegacyDataClass().equals(ColoredSkullOpeningPhaseData.class)) {
            // The viewer callback reopens this layout when the builder is left. The second
            // callback receives the finished data and stores it.
            var menu = new ColoredSkullPhaseDataBuilderMenu(PhoenixCrates.getLegacyInstance(), crateType, null, (viewer) -> open(viewer),
                    (newOpeningPhaseData) -> {
                setPhaseForType(animation, targetPhaseType, new OpeningPhase(phase, newOpeningPhaseData));
                EditorFacade.saveCrate(null, crateType);
                Translations.send(player, t("editor.opening-animation.phase-updated"));
                open(player);
            });
            menu.open(player);
            return;
        }

        if (phase.getLegacyDataClass().equals(KeybasedOpeningPhaseData.class)) {
            // Follows the same pattern as the skull builder: store the result in the target slot,
            // save, notify and reopen.
            var menu = new KeybasedPhaseDataBuilderMenu(PhoenixCrates.getLegacyInstance(), crateType, null, (viewer) -> open(viewer), (newOpeningPhaseData) -> {
                setPhaseForType(animation, targetPhaseType, new OpeningPhase(phase, newOpeningPhaseData));
                EditorFacade.saveCrate(null, crateType);
                Translations.send(player, t("editor.opening-animation.phase-updated"));
                open(player);
            });
            menu.open(player);
        }
    }

    /**
     * Always the first animation in the crate's list. Every read and write in this layout goes
     * through it.
     */
    private OpeningAnimation getCurrentAnimation() {
        return crateType.getOpeningAnimations().list().get(0);
    }

    /**
     * Phase types without a case return null, which callers treat as no assigned phase.
     */
    private static OpeningPhase getPhaseForType(OpeningAnimation animation, PhaseType phaseType) {
        return switch (phaseType) {
            case PRE_OPENING -> animation.getPreOpenPhase();
            case OPENING -> animation.getOpenPhase();
            case DISPLAYING -> animation.getDisplayPhase();
            default -> null;
        };
    }

    /**
     * Phase types without a case are ignored, so the assignment is dropped without any error.
     */
    private static void setPhaseForType(OpeningAnimation animation, PhaseType phaseType, OpeningPhase phase) {
        switch (phaseType) {
            case PRE_OPENING -> animation.setPreOpenPhase(phase);
            case OPENING -> animation.setOpenPhase(phase);
            case DISPLAYING -> animation.setDisplayPhase(phase);
            default -> {}
        }
    }
}
