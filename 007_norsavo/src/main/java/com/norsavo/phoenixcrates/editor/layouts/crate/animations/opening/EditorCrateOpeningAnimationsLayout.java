/*
 * Lists the opening-animation presets for one crate type as selectable items and applies the
 * clicked one to the crate's first opening animation. The list holds the first registry preset,
 * then a "Custom" sentinel, then the remaining registry presets. Rendering and clicking both read
 * that same animation through getCurrentAnimation, so a click that mutates it changes what the
 * next render shows. Clicking a normal preset toggles it: it is applied if not already matching,
 * otherwise the "NONE" preset is applied, and each change is saved and the view redrawn. Clicking
 * the sentinel opens a separate editor for building a custom combination of phases.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.animations.opening;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.LoreBuilder;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhase;
import com.norsavo.phoenixcrates.managers.crates.type.list.OpeningAnimation;
import com.norsavo.phoenixcrates.registries.AnimationsRegistry;
import com.norsavo.phoenixcrates.registries.animation.OpeningAnimationPreset;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

@Deprecated
public class EditorCrateOpeningAnimationsLayout extends EditorFacade.EditorLayout {

    /**
     * One shared sentinel instance, built once; it is recognised through isCustomSentinel rather
     * than by identity, and it never comes from the registry.
     */
    private static final OpeningAnimationPreset CUSTOM_PRESET = OpeningAnimationPreset.custom(XMaterial.WRITABLE_BOOK.parseItem());

    private final CrateType crateType;

    public EditorCrateOpeningAnimationsLayout(CrateType crateType, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crate.opening-animations"), parent);
        this.crateType = crateType;
    }

    @Override
    public void onPrepare(ContainerView view) {
        addComponent(view, new SimplePaginatedList<>(
                SlotCompound.fromGrid(10, 2, 7),
                new PagingData(PaginationSettings.ItemsAlign.LEFT, SlotCompound.from(1, 4), SlotCompound.from(9, 4)),
                ignored -> {
                    // Copied into a new list so that get and subList below work on a local
                    // snapshot of the registry's presets.
                    List<OpeningAnimationPreset> allPresets = new ArrayList<>(AnimationsRegistry.getInstance().getPresets());
                    List<OpeningAnimationPreset> list = new ArrayList<>();

                    // Puts the sentinel second. For example, registry [P0, P1, P2] gives [P0,
                    // Custom, P1, P2], [P0] gives [P0, Custom], and an empty registry gives just
                    // [Custom].
                    if (!allPresets.isEmpty()) list.add(allPresets.get(0));
                    list.add(CUSTOM_PRESET);
                    if (allPresets.size() > 1) list.addAll(allPresets.subList(1, allPresets.size()));

                    return list;
                }
        ).setOnItemRender((context, index, item, preset) -> {
            // --- Custom sentinel slot ---
            if (preset.isCustomSentinel()) {
                // The custom entry counts as selected only when no registered preset matches the
                // current animation.
                boolean selected = !AnimationsRegistry.getInstance().getPresetByAnimation(getCurrentAnimation()).isPresent();

                // Show individual phases instead of generic "Custom"
                OpeningAnimation current = getCurrentAnimation();
                // When a registered preset is active, the current phases belong to that preset, so
                // every line shows the plain word "Custom" instead of a phase name.
                String firstLabel  = selected ? "§7First: §f"  + getPhaseDisplayName(current.getPreOpenPhase()) : "§7First: §fCustom";
                String secondLabel = selected ? "§7Second: §f" + getPhaseDisplayName(current.getOpenPhase())    : "§7Second: §fCustom";
                String thirdLabel  = selected ? "§7Third: §f"  + getPhaseDisplayName(current.getDisplayPhase()) : "§7Third: §fCustom";

                item.withItem(XMaterial.WRITABLE_BOOK.parseItem())
                        .withDisplayName("§aCustom" + (selected ? " §7(Selected)" : ""))
                        .withLore(LoreBuilder.builder(this)
                                .description(firstLabel, secondLabel, thirdLabel)
                                .attribute(Translatable.literal("Selected"), selected)
                                .actions(
                                        new ClickAction(
                                                ClickAction.ClickType.LEFT,
                                                Translatable.literal("Select Preset")
                                        )
                                ).build());
                return;
            }

            // A preset is shown as selected when it matches the live animation, and its action
            // label then switches to "Unselect Preset".
            boolean selected = preset.matches(getCurrentAnimation());

            item.withItem(preset.getDisplayItem())
                    .withDisplayName("§a" + preset.getDisplayName() + (selected ? " §7(Selected)" : ""))
                    .withLore(LoreBuilder.builder(this)
                            .description(
                                    "§7First: §f"  + preset.getFirstPhase().getPhase().getDisplayName(),
                                    "§7Second: §f" + preset.getSecondPhase().getPhase().getDisplayName(),
                                    "§7Third: §f"  + preset.getThirdPhase().getPhase().getDisplayName()
                            )
                            .attribute(Translatable.literal("Selected"), selected)
                            .actions(
                                    new ClickAction(
                                            ClickAction.ClickType.LEFT,
                                            selected ? Translatable.literal("Unselect Preset") : Translatable.literal("Select Preset")
                                    )
                            ).build());
        }).setOnItemClick((context, index, preset) -> {
            Player viewer = context.getViewer();
            // Only left clicks do anything; other click types fall through without a change.
            if (context.isLeftClick()) {
                if (preset.isCustomSentinel()) {
                    try {
                        // The sub-editor receives this layout as its parent and the live animation
                        // object, so it edits the same instance this list renders.
                        new EditorCrateCreateOpeningAnimation(
                                PhoenixCrates.getLegacyInstance(),
                                crateType,
                                this,
                                getCurrentAnimation()
                        ).open(viewer);
                    } catch (Exception e) {
                        Translations.error(viewer, e);
                        viewer.closeInventory();
                    }
                    return;
                }

                try {
                    // applyTo mutates the current animation in place; save then persists the crate
                    // type, and updateView re-renders so the "(Selected)" markers move.
                    if (!preset.matches(getCurrentAnimation())) {
                        preset.applyTo(getCurrentAnimation());
                        save(context.getContainerView());
                        context.getContainerView().updateView();
                        Translations.send(viewer, "§aOpening animation preset applied.");
                        return;
                    }

                    // Clicking the already-selected preset resets the animation to the "NONE"
                    // preset; if that preset is missing, the exception is caught below, reported
                    // to the viewer and the inventory closed.
                    OpeningAnimationPreset nonePreset = AnimationsRegistry.getInstance().getPresetById("NONE")
                            .orElseThrow(() -> new IllegalStateException("Missing NONE opening animation preset."));
                    nonePreset.applyTo(getCurrentAnimation());
                    save(context.getContainerView());
                    context.getContainerView().updateView();
                    Translations.send(viewer, "§aNone preset selected.");
                } catch (Exception e) {
                    Translations.error(viewer, e);
                    viewer.closeInventory();
                }
            }
        }));
    }

    /**
     * Every read and write in this layout goes to the first opening animation only, so the crate
     * type must hold at least one.
     */
    private OpeningAnimation getCurrentAnimation() {
        return crateType.getOpeningAnimations().list().get(0);
    }

    /**
     * Falls back to "Custom" when the phase, its inner phase, or that phase's display name is null
     * or empty.
     */
    private String getPhaseDisplayName(OpeningPhase phase) {
        if (phase == null || phase.getPhase() == null
                || phase.getPhase().getDisplayName() == null
                || phase.getPhase().getDisplayName().isEmpty())
            return "Custom";
        return phase.getPhase().getDisplayName();
    }

    /**
     * An unregistered crate type is registered rather than saved; a failure is reported to the
     * viewer and closes their inventory without rethrowing.
     */
    private void save(ContainerView view) {
        Player player = view.getViewer();
        try {
            CratesManager manager = Crates.getCratesManager();
            if (crateType.isRegistered()) manager.saveCrateType(crateType);
            else manager.registerCrateType(crateType, true);
        } catch (Exception e) {
            Translations.error(player, e);
            player.closeInventory();
        }
    }
}
