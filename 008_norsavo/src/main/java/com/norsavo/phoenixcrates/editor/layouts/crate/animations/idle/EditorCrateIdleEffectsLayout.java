/*
 * Shows a crate type's idle particle effects as a paginated grid of editor items and turns clicks
 * on them into edits. The list's item supplier copies the crate type's idle effect list into a new
 * list. Each entry is rendered with its shape icon, particle, color, amount and velocity. A
 * shift-left click removes the effect and saves the crate, a right click opens the settings
 * layout, and a left click opens the shape layout. A separate add slot appends a default circle
 * effect, saves the crate, and opens the shape layout for it. Every handler changes and saves the
 * crate type passed to the constructor.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.animations.idle;

import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.LoreBuilder;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.PropertyType;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.utility.ColorUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectData;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectType;

import java.util.ArrayList;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class EditorCrateIdleEffectsLayout extends EditorFacade.EditorLayout {

    /**
     * Crate type being edited. The click handlers change its idle effect list directly, and it is
     * passed to EditorFacade.saveCrate after each change.
     */
    private final CrateType crateType;

    public EditorCrateIdleEffectsLayout(
            CrateType crateType,
            EditorFacade.EditorLayout parent
    ) {
        // The title comes from a translation key, with %crate% replaced by the humanized crate
        // identifier.
        super(Translatable.key("editor.titles.crate.idle-animation", "%crate%", StringUtil.humanize(crateType.getIdentifier())), parent);
        this.crateType = crateType;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The grid is the layout's only component, so every item and click handler lives in
        // EffectsGridComponent.
        addComponent(view, new EffectsGridComponent());
    }

    /**
     * Inner class, so its lambdas can read crateType and pass the enclosing layout as parent to
     * the layouts they open.
     */
    private class EffectsGridComponent extends SimplePaginatedList<IdleEffect> {
        public EffectsGridComponent() {
            // The supplier builds a new ArrayList each time it is called, so a list it has already
            // returned is not changed when an effect is later removed from the crate's own list.
            super(
                    SlotCompound.fromGrid(10, 2, 7),
                    new PagingData(
                            PaginationSettings.ItemsAlign.LEFT,
                            SlotCompound.from(1, 4),
                            SlotCompound.from(9, 4)
                    ),
                    __ -> new ArrayList<>(crateType.getIdleEffects())
            );

            // The index is zero-based, so the name suffix is index + 1; the first effect shows
            // "#1".
            setOnItemRender((context, index, item, effect) -> {
                IdleEffectData data = effect.getData();
                // The color line shows "N/A" unless the particle has the COLORABLE property, so a
                // stored color is hidden for particles that cannot use it.
                boolean colorable = data.getParticle()
                        .hasProperty(PropertyType.COLORABLE);

                Material icon = effect.getType().getIcon();
                // The three lore actions match the branches of the click handler below: left for
                // shape, right for settings, shift-left for removal.
                item
                        .withItem(icon)
                        .withDisplayName("§a" + StringUtil.humanize(effect.getType().name()) + " §7#" + (index + 1))
                        .withLore(
                                LoreBuilder
                                        .builder(EditorCrateIdleEffectsLayout.this)
                                        .description(
                                                "§7" + effect.getType().getDescription(),
                                                "",
                                                "§fParticle: §7" + StringUtil.humanize(data.getParticle().name()),
                                                "§fColor: §7" + (colorable ? ColorUtil.getColorDisplayName(data.getColor()) : "N/A"),
                                                "§fAmount: §7" + data.getAmount() + "  §fVelocity: §7" + Constants.DECIMAL1_FORMAT.format(data.getVelocity())
                                        )
                                        .actions(
                                                new ClickAction(
                                                        ClickAction.ClickType.LEFT,
                                                        Translatable.literal("Change Shape")
                                                ),
                                                new ClickAction(
                                                        ClickAction.ClickType.RIGHT,
                                                        Translatable.literal("Edit Settings")),
                                                ClickAction.REMOVE(
                                                        ClickAction.ClickType.SHIFT_LEFT,
                                                        EditorCrateIdleEffectsLayout.this.label("effect")
                                                )
                                        )
                                        .build()
                        );
            });

            setOnItemClick((context, index, effect) -> {
                Player player = context.getViewer();

                // Shift-left is checked first because a shift-left click also satisfies
                // isLeftClick and would otherwise fall through to the shape editor.
                if (context.isShiftClick() && context.isLeftClick()) {
                    // List.remove(Object) removes the first element equal to this effect. The
                    // crate is saved before updateView, so the redrawn grid reads the already
                    // changed list and the "#" numbers of later effects shift down by one.
                    crateType.getIdleEffects().remove(effect);
                    EditorFacade.saveCrate(context.getContainerView(), crateType);
                    context.getContainerView().updateView();
                    return;
                }

                if (context.isRightClick()) {
                    // Settings open with this layout as parent; nothing is saved here.
                    new EditorCrateIdleEffectSettingsLayout(crateType, effect, EditorCrateIdleEffectsLayout.this).open(player);
                    return;
                }

                // Reached only by a left click without shift, because shift-left returned above.
                if (context.isLeftClick()) {
                    // change shape
                    new EditorCrateIdleEffectShapeLayout(crateType, effect, EditorCrateIdleEffectsLayout.this).open(player);
                }
            });

            // The add button sits outside the effect entries and has its own click handler.
            setAddItemSlot(
                    VirtualItem
                            .from(Material.LIME_STAINED_GLASS_PANE)
                            .withDisplayName("§aAdd Effect")
                            .withLore(
                                    LoreBuilder
                                            .builder(EditorCrateIdleEffectsLayout.this)
                                            .description("§7Add a new particle effect to this crate.")
                                            .actions(
                                                    ClickAction.ADD(
                                                            ClickAction.ClickType.LEFT,
                                                            EditorCrateIdleEffectsLayout.this.label("effect")
                                                    )
                                            )
                                            .build()
                            )
                            .withFlag(Constants.ITEM_FLAGS)
                            .whenClick(context -> {
                                // Only a plain left click adds an effect; right clicks and
                                // shift-left clicks on the add button do nothing.
                                if (!context.isLeftClick() || context.isShiftClick()) {
                                    return;
                                }

                                // New effects always start as CIRCLE with a default
                                // IdleEffectData, and the player then picks the shape in the
                                // editor opened below.
                                IdleEffect newEffect = new IdleEffect(
                                        IdleEffectType.CIRCLE,
                                        new IdleEffectData()
                                );

                                // The effect is added and the crate saved before the shape editor
                                // opens, so the new effect stays stored even if the player leaves
                                // that editor without changing anything.
                                crateType.getIdleEffects().add(newEffect);
                                EditorFacade.saveCrate(context.getContainerView(), crateType);

                                // open shape editor for new effect
                                new EditorCrateIdleEffectShapeLayout(crateType, newEffect, EditorCrateIdleEffectsLayout.this)
                                        .open(context.getViewer());
                            })
            );
        }
    }
}
