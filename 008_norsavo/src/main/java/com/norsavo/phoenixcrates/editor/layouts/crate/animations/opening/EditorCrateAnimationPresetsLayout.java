/*
 * Builds an editor screen that shows every registered opening-animation preset for one crate type
 * as a paginated grid of items. A viewer can apply a preset to, or clear it from, the crate's
 * first opening animation. Each item shows whether its preset matches that animation and whether
 * the LITE edition locks it because it has a premium phase. A left click applies the preset, or
 * applies the NONE preset when it already matches, then saves the crate and redraws the view. A
 * click on a locked preset sends a teaser and closes the inventory.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.animations.opening;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.LoreBuilder;
import com.norsavo.phoenixcrates.internal.PremiumTeaser;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.type.list.OpeningAnimation;
import com.norsavo.phoenixcrates.registries.AnimationsRegistry;
import com.norsavo.phoenixcrates.registries.animation.OpeningAnimationPreset;
import com.norsavo.phoenixcrates.sdk.compat.Enchants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;

public class EditorCrateAnimationPresetsLayout extends EditorFacade.EditorLayout {

    /**
     * The crate whose first opening animation is read and changed, and which is saved after each
     * change.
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
            // The item supplier copies the registry's presets into a new list, so the component
            // works on its own list and not on the registry's collection.
            super(
                    SlotCompound.fromGrid(10, 2, 7),
                    new PagingData(PaginationSettings.ItemsAlign.LEFT, SlotCompound.from(1, 4), SlotCompound.from(9, 4)),
                    view -> new ArrayList<>(AnimationsRegistry.getInstance().getPresets())
            );

            setOnItemRender((context, index, slot, preset) -> {
                // Read again on every render, so the selected highlight follows the most recently
                // applied preset once updateView redraws.
                OpeningAnimation animation = getCurrentAnimation();
                boolean selected = preset.matches(animation);
                boolean premiumLocked = isPremiumLocked(preset);

                ItemBuilder displayItem = ItemBuilder.of(preset.getDisplayItem());
                // Selected and locked presets both get a hidden Unbreaking enchant, which makes
                // the item glow without adding an enchant line to the tooltip.
                if (selected || premiumLocked) {
                    displayItem.addEnchant(Enchants.of("UNBREAKING"), 1).addItemFlag(ItemFlag.HIDE_ENCHANTS);
                }

                LoreBuilder lore = LoreBuilder.builder(EditorCrateAnimationPresetsLayout.this)
                        .description(
                                "§7Pre Open: §f" + preset.getFirstPhase().getPhase().getDisplayName(),
                                "§7Post Open: §f" + preset.getSecondPhase().getPhase().getDisplayName(),
                                "§7Reward Display: §f" + preset.getThirdPhase().getPhase().getDisplayName()
                        );
                // Locked presets still show a select action but add an upgrade error line.
                // Unlocked presets show a Selected attribute, and their action label switches
                // between select and unselect.
                if (premiumLocked) {
                    lore.actions(new ClickAction(ClickAction.ClickType.LEFT, Translatable.literal("Select Preset")))
                            .error(() -> true, Translatable.key("plans.upgrade-at"));
                } else {
                    lore.attribute(Translatable.literal("Selected"), selected)
                            .actions(new ClickAction(ClickAction.ClickType.LEFT, Translatable.literal(selected ? "Unselect Preset" : "Select Preset")));
                }
                List<String> loreLines = lore.build();
                // Teaser lines are added after build, so they come after the builder's formatted
                // lore.
                if (premiumLocked) {
                    loreLines.addAll(Arrays.asList(PremiumTeaser.limitLine()));
                }

                slot.withItem(displayItem)
                        .withDisplayName(premiumLocked ? PremiumTeaser.title(preset.getDisplayName()) : "§a" + preset.getDisplayName() + (selected ? " §7(Selected)" : ""))
                        .withLore(loreLines);
            });

            setOnItemClick((context, index, preset) -> {
                // Only left clicks do anything; other click types are ignored without a message.
                if (!context.isLeftClick()) return;

                Player player = context.getViewer();
                // Checked again on click, because the locked look at render time only changes the
                // display and does not stop the click.
                if (isPremiumLocked(preset)) {
                    PremiumTeaser.sendAndClose(player, "animations");
                    return;
                }
                OpeningAnimation animation = getCurrentAnimation();
                try {
                    // Clicking the active preset resets the animation to the NONE preset
                    if (preset.matches(animation)) {
                        // Clearing needs a preset registered under the id NONE. If none exists,
                        // the exception thrown here is caught below, reported to the player and
                        // the inventory is closed.
                        AnimationsRegistry.getInstance().getPresetById("NONE").orElseThrow(
                                () -> new IllegalStateException("Missing NONE opening animation preset.")
                        ).applyTo(animation);
                        // The change is saved first and then the view is redrawn, so the item
                        // highlights match the changed animation.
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
     * Only the first entry of the crate's opening animation list is edited. An empty list makes
     * get(0) throw IndexOutOfBoundsException.
     */
    private OpeningAnimation getCurrentAnimation() {
        return crateType.getOpeningAnimations().list().get(0);
    }

    /**
     * Locking applies only in the LITE edition, where a preset is locked if any of its three
     * phases is premium. For example, a preset whose reward display phase alone is premium is
     * locked on LITE but can be selected in any other edition.
     */
    private static boolean isPremiumLocked(OpeningAnimationPreset preset) {
        if (Crates.getPlugin().getEdition() != Edition.LITE) return false;
        return preset.getFirstPhase().getPhase().isPremium()
                || preset.getSecondPhase().getPhase().isPremium()
                || preset.getThirdPhase().getPhase().isPremium();
    }

}
