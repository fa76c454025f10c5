/*
 * Shows a paginated list of opening animation presets for one crate type and lets the viewer pick
 * one. Every read and write goes through the first entry of the crate type's opening animation
 * list. The list supplier puts a shared "Custom" sentinel entry second. The render callback marks
 * whichever entry matches the current animation. Left clicks apply a preset, reset to the "NONE"
 * preset, or open the custom animation editor. After each applied change, `save` persists the
 * crate type, either by saving it or by registering it when it is not yet registered.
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
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhase;
import com.norsavo.phoenixcrates.managers.crates.type.list.OpeningAnimation;
import com.norsavo.phoenixcrates.registries.AnimationsRegistry;
import com.norsavo.phoenixcrates.registries.animation.OpeningAnimationPreset;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@Deprecated
public class EditorCrateOpeningAnimationsLayout extends EditorFacade.EditorLayout {

    /**
     * Shared sentinel entry that is told apart by `isCustomSentinel()`. Its own phases are never
     * rendered or applied.
     */
    private static final OpeningAnimationPreset CUSTOM_PRESET = OpeningAnimationPreset.custom(new ItemStack(Material.WRITABLE_BOOK));

    /**
     * Edited in place by `applyTo` in the click handler, then persisted by `save`.
     */
    private final CrateType crateType;

    public EditorCrateOpeningAnimationsLayout(CrateType crateType, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crate.opening-animations"), parent);
        this.crateType = crateType;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The supplier builds a fresh list each time. Custom goes in at index 1, for example
        // registry presets [A, B, C] become [A, Custom, B, C], and an empty registry yields just
        // [Custom].
        addComponent(view, new SimplePaginatedList(SlotCompound.fromGrid(10, 2, 7), new PagingData(PaginationSettings.ItemsAlign.LEFT, SlotCompound.from(1, 4), SlotCompound.from(9, 4)), __ -> {
            List<OpeningAnimationPreset> allPresets = new ArrayList<>(AnimationsRegistry.getInstance().getPresets());

            List<OpeningAnimationPreset> list = new ArrayList<>();
            if (!allPresets.isEmpty())
                list.add(allPresets.get(0));
            list.add(CUSTOM_PRESET);
            if (allPresets.size() > 1)
                list.addAll(allPresets.subList(1, allPresets.size()));
            return list;
        }).setOnItemRender((context, index, item, preset) -> {
            if (preset.isCustomSentinel()) {
                // Custom counts as selected only when no registry preset matches the current
                // animation. Only then do its labels show the real phase names; otherwise they all
                // read "Custom".
                boolean selected = !AnimationsRegistry.getInstance().getPresetByAnimation(getCurrentAnimation()).isPresent();
                OpeningAnimation current = getCurrentAnimation();
                String firstLabel = selected ? "§7First: §f" + getPhaseDisplayName(current.getPreOpenPhase()) : "§7First: §fCustom";
                String secondLabel = selected ? "§7Second: §f" + getPhaseDisplayName(current.getOpenPhase()) : "§7Second: §fCustom";
                String thirdLabel = selected ? "§7Third: §f" + getPhaseDisplayName(current.getDisplayPhase()) : "§7Third: §fCustom";

                item.withItem(new ItemStack(Material.WRITABLE_BOOK))
                        .withDisplayName("§aCustom" + (selected ? " §7(Selected)" : ""))
                        .withLore(LoreBuilder.builder(this)
                                .description(firstLabel, secondLabel, thirdLabel)
                                .attribute(Translatable.literal("Selected"), selected)
                                .actions(new ClickAction(ClickAction.ClickType.LEFT, Translatable.literal("Select Preset")))
                                .build());
                return;
            }

            // A regular preset shows its own three phase names, and the action text switches to
            // "Unselect" when it already matches.
            boolean selected = preset.matches(getCurrentAnimation());
            item.withItem(preset.getDisplayItem())
                    .withDisplayName("§a" + preset.getDisplayName() + (selected ? " §7(Selected)" : ""))
                    .withLore(LoreBuilder.builder(this)
                            .description(
                                    "§7First: §f" + preset.getFirstPhase().getPhase().getDisplayName(),
                                    "§7Second: §f" + preset.getSecondPhase().getPhase().getDisplayName(),
                                    "§7Third: §f" + preset.getThirdPhase().getPhase().getDisplayName())
                            .attribute(Translatable.literal("Selected"), selected)
                            .actions(new ClickAction(ClickAction.ClickType.LEFT, selected ? Translatable.literal("Unselect Preset") : Translatable.literal("Select Preset")))
                            .build());
        }).setOnItemClick((context, index, preset) -> {
            Player viewer = context.getViewer();
            // Only left clicks do anything; other click types are ignored.
            if (context.isLeftClick()) {
                if (preset.isCustomSentinel()) {
                    try {
                        // Opens the custom animation editor with this layout as its parent and the
                        // current animation to edit. If construction or opening throws, the error
                        // is reported and the inventory is closed.
                        new EditorCrateCreateOpeningAnimation(PhoenixCrates.getLegacyInstance(), crateType, this, getCurrentAnimation()).open(viewer);
                    } catch (Exception e) {
                        Translations.error(viewer, e);
                        viewer.closeInventory();
                    }
                    return;
                }
                try {
                    // Clicking a preset that isn't selected applies it. Clicking the selected one
                    // applies "NONE" instead, so a second click acts as a toggle.
                    if (!preset.matches(getCurrentAnimation())) {
                        preset.applyTo(getCurrentAnimation());
                        // The in-memory animation is already changed at this point. The view
                        // refresh re-runs the render callback so the "(Selected)" marks move.
                        save(context.getContainerView());
                        context.getContainerView().updateView();
                        Translations.send(viewer, "§aOpening animation preset applied.");
                        return;
                    }

                    // The "NONE" preset must be in the registry. Otherwise the
                    // `IllegalStateException` is caught below and the inventory closes.
                    OpeningAnimationPreset nonePreset = AnimationsRegistry.getInstance().getPresetById("NONE").orElseThrow(() ->
                            new IllegalStateException("Missing NONE opening animation preset."));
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
     * Assumes the crate type has at least one opening animation; an empty list throws.
     */
    private OpeningAnimation getCurrentAnimation() {
        return crateType.getOpeningAnimations().list().get(0);
    }

    /**
     * Falls back to "Custom" when the phase is null, its inner phase is null, or its display name
     * is null or empty.
     */
    private String getPhaseDisplayName(OpeningPhase phase) {
        if (phase == null || phase.getPhase() == null || phase.getPhase().getDisplayName() == null || phase.getPhase().getDisplayName().isEmpty())
            return "Custom";
        return phase.getPhase().getDisplayName();
    }

    private void save(ContainerView view) {
        Player player = view.getViewer();
        try {
            CratesManager manager = Crates.getCratesManager();
            // An already registered crate type is saved. Otherwise it is registered with the
            // `true` flag instead.
            if (crateType.isRegistered()) {
                manager.saveCrateType(crateType);
                return;
            }

            manager.registerCrateType(crateType, true);
        } catch (Exception e) {
            Translations.error(player, e);
            player.closeInventory();
        }
    }
}
