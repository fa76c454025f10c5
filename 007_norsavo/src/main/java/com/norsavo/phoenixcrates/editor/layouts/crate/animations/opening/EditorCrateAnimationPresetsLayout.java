/*
 * Shows the registry's opening-animation presets as a paged list inside the crate editor, so a
 * user can apply one to the crate's current opening animation. Each time an entry is drawn, its
 * preset is compared against the crate's first opening animation to mark it as selected, and it is
 * greyed out behind a barrier icon when the edition gates its phases. A left click applies the
 * preset, or resets to the NONE preset if it was already selected, then saves the crate and
 * redraws the view so every entry's selected state is refreshed.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.animations.opening;

import com.norsavo.phoenixcrates.Crates;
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
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.xseries.XEnchantment;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.type.list.OpeningAnimation;
import com.norsavo.phoenixcrates.registries.AnimationsRegistry;
import com.norsavo.phoenixcrates.registries.animation.OpeningAnimationPreset;

import java.util.ArrayList;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;

public class EditorCrateAnimationPresetsLayout extends EditorFacade.EditorLayout {
    /**
     * The crate whose first opening animation is read for the selected marker, changed on click,
     * and passed to the save call.
     */
    private final CrateType crateType;

    public EditorCrateAnimationPresetsLayout(CrateType crateType, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crate.opening-animations"), parent);
        this.crateType = crateType;
    }

    @Override
    public void onPrepare(ContainerView view) {
        addComponent(view, new PresetsListComponent());
    }

    private class PresetsListComponent extends SimplePaginatedList<OpeningAnimationPreset> {
        public PresetsListComponent() {
            // Presets fill a grid of slots starting at slot 10, and the paging controls sit at
            // slots (1, 4) and (9, 4). The data function ignores its argument and copies the
            // registry's presets into a new list.
            super(SlotCompound.fromGrid(10, 2, 7),
                    new PagingData(PaginationSettings.ItemsAlign.LEFT, SlotCompound.from(1, 4),
                            SlotCompound.from(9, 4)),
                    ignored -> new ArrayList<>(AnimationsRegistry.getInstance().getPresets()));

            this.setOnItemRender((context, viewRegion, item, preset) -> {
                // The current animation is read again on every render, so a redraw after a click
                // shows the new selection without any cached state.
                OpeningAnimation animation = getCurrentAnimation();
                boolean selected = preset.matches(animation);
                boolean premiumLocked = isPremiumLocked(preset);
                // A locked preset shows a barrier in place of its own display item, so it stays
                // visible but reads as unavailable.
                ItemBuilder displayItem = premiumLocked
                        ? ItemBuilder.of(XMaterial.BARRIER.parseItem())
                        : ItemBuilder.of(preset.getDisplayItem());
                // Selection is signalled by an enchantment glint with the enchant line hidden,
                // which leaves the item's own look unchanged.
                if (selected) {
                    displayItem.addEnchant(XEnchantment.UNBREAKING.getEnchant(), 1)
                            .addItemFlag(ItemFlag.HIDE_ENCHANTS);
                }

                // The description names the display name of each of the three phases, in the order
                // pre-open, post-open, reward display.
                LoreBuilder lore = LoreBuilder.builder(EditorCrateAnimationPresetsLayout.this)
                        .description(
                                "\u00a77Pre Open: \u00a7f" + preset.getFirstPhase().getPhase().getDisplayName(),
                                "\u00a77Post Open: \u00a7f" + preset.getSecondPhase().getPhase().getDisplayName(),
                                "\u00a77Reward Display: \u00a7f" + preset.getThirdPhase().getPhase().getDisplayName()
                        );
                // Locked entries get two always-shown error lines in place of the selected
                // attribute and click hint.
                if (premiumLocked) {
                    lore.error(() -> true, Translatable.key("plans.unlock-premium"))
                            .error(() -> true, Translatable.key("plans.upgrade-at"));
                } else {
                    lore.attribute(Translatable.literal("Selected"), selected)
                            .actions(new ClickAction(ClickAction.ClickType.LEFT,
                                    Translatable.literal(selected ? "Unselect Preset" : "Select Preset")));
                }

                // Red marks a locked preset and green an available one; " (Selected)" is appended
                // only when the preset matches the current animation.
                String prefix = premiumLocked ? "\u00a7c" : "\u00a7a";
                item.withItem(displayItem)
                        .withDisplayName(prefix + preset.getDisplayName() + (selected ? " \u00a77(Selected)" : ""))
                        .withLore(lore.build());
            });
            this.setOnItemClick((context, viewRegion, preset) -> {
                // Only left clicks act; all other click types do nothing.
                if (!context.isLeftClick()) {
                    return;
                }

                Player player = context.getViewer();
                // The lock is checked again here, so clicking a locked entry only sends the unlock
                // message and never changes the animation.
                if (isPremiumLocked(preset)) {
                    Translations.send(player, t("plans.unlock-premium"));
                    return;
                }

                OpeningAnimation animation = getCurrentAnimation();

                // Any exception from the lookup, the apply or the save is reported to the player
                // and the inventory is closed, so the editor does not stay open on a half-finished
                // change.
                try {
                    // Clicking the already selected preset resets the animation to the NONE preset
                    if (preset.matches(animation)) {
                        // With no NONE preset registered, this throws, and the catch below handles
                        // it like any other failure.
                        OpeningAnimationPreset nonePreset = AnimationsRegistry.getInstance()
                                .getPresetById("NONE")
                                .orElseThrow(() -> new IllegalStateException("Missing NONE opening animation preset."));
                        nonePreset.applyTo(animation);
                        // The crate is saved before the view is redrawn, so the redrawn entries
                        // reflect the animation just applied.
                        EditorFacade.saveCrate(context.getContainerView(), crateType);
                        context.getContainerView().updateView();
                        Translations.send(player, t("editor.opening-animation.preset-removed"));
                        return;
                    }

                    preset.applyTo(animation);
                    EditorFacade.saveCrate(context.getContainerView(), crateType);
                    context.getContainerView().updateView();
                    Translations.send(player, t("editor.opening-animation.preset-applied"));
                } catch (Exception e) {
                    Translations.error(player, e);
                    player.closeInventory();
                }
            });
        }
    }

    /**
     * Only the first opening animation in the crate's list is read or changed by this layout.
     */
    private OpeningAnimation getCurrentAnimation() {
        return crateType.getOpeningAnimations().list().get(0);
    }

    /**
     * A preset is locked only in the LITE edition, and only when at least one of its three phases
     * is premium; any other edition never locks.
     */
    private static boolean isPremiumLocked(OpeningAnimationPreset preset) {
        if (Crates.getPlugin().getEdition() != Edition.LITE) {
            return false;
        }
        return preset.getFirstPhase().getPhase().isPremium()
                || preset.getSecondPhase().getPhase().isPremium()
                || preset.getThirdPhase().getPhase().isPremium();
    }
}
