/*
 * Shows a crate type's idle particle effects as a paged grid of editor icons, each describing its
 * shape, particle, color, amount and velocity. Left click opens the effect's shape editor, right
 * click opens its settings editor, and shift-left click removes it. The grid's item supplier
 * copies the crate's idle-effect collection, so every change goes into that collection, is
 * persisted through EditorFacade.saveCrate, and appears once the view refreshes. A separate add
 * slot appends a circle-shaped effect with default data, saves it, and goes straight to the shape
 * editor for it.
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
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectData;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectType;

import java.util.ArrayList;

import org.bukkit.entity.Player;

public class EditorCrateIdleEffectsLayout extends EditorFacade.EditorLayout {
    
    /**
     * The crate whose idle effects are listed. The layouts opened from here receive the same crate
     * and the same IdleEffect objects, so their edits change these effects in place.
     */
    private final CrateType crateType;
    
    public EditorCrateIdleEffectsLayout(final CrateType crateType, final EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crate.idle-animation"), parent);
        this.crateType = crateType;
    }
    
    @Override
    public void onPrepare(final ContainerView view) {
        // The paginated effect grid is the only component this layout adds to the view.
        addComponent(view, new EffectsGridComponent());
    }
    
    private class EffectsGridComponent extends SimplePaginatedList<IdleEffect> {
        
        public EffectsGridComponent() {
            // The supplier copies the crate's idle effects into a new list each time it is called.
            // Paging works on that copy, while removals and additions go to the crate's own
            // collection.
            super(SlotCompound.fromGrid(10, 2, 7),
                    new PagingData(PaginationSettings.ItemsAlign.LEFT, SlotCompound.from(1, 4), SlotCompound.from(9, 4)),
                    layoutView -> new ArrayList<>(crateType.getIdleEffects()));
            
            setOnItemRender((context, slot, listItemWrapper, idleEffect) -> {
                IdleEffectData currentStandbyEffect = idleEffect.getData();
                // The color line reads N/A unless the effect's particle has the COLORABLE
                // property, so a stored color is only shown where the particle type supports it.
                boolean particleSupportsColors = currentStandbyEffect.getParticle().hasProperty(PropertyType.COLORABLE);
                XMaterial icon = idleEffect.getType().getIcon();
                // The icon comes from the effect's shape type, and the display name ends with slot
                // + 1, so a slot value of 0 is shown as #1.
                listItemWrapper.withItem(icon)
                        .withDisplayName("§a" + StringUtil.humanize(idleEffect.getType().name()) + " §7#" + (slot + 1))
                        .withLore(LoreBuilder.builder(EditorCrateIdleEffectsLayout.this)
                                .description(
                                        "§7" + idleEffect.getType().getDescription(),
                                        "",
                                        "§fParticle: §7" + StringUtil.humanize(currentStandbyEffect.getParticle().name()),
                                        "§fColor: §7" + (particleSupportsColors ? ColorUtil.getColorDisplayName(currentStandbyEffect.getColor()) : "N/A"),
                                        "§fAmount: §7" + currentStandbyEffect.getAmount() + "  §fVelocity: §7" + Constants.DECIMAL1_FORMAT.format(currentStandbyEffect.getVelocity())
                                )
                                .actions(
                                        new ClickAction(ClickAction.ClickType.LEFT, Translatable.literal("Change Shape")),
                                        new ClickAction(ClickAction.ClickType.RIGHT, Translatable.literal("Edit Settings")),
                                        ClickAction.REMOVE(ClickAction.ClickType.SHIFT_LEFT, EditorCrateIdleEffectsLayout.this.label("effect"))
                                )
                                .build()
                        );
            });
            
            // Click handling picks exactly one action from the click kind and returns after it, so
            // one click never both removes and opens an editor.
            setOnItemClick((context, slot, idleEffect) -> {
                Player player = context.getViewer();
                
                // The shift-left test must come before the plain left-click test, because a
                // shift-left click also counts as a left click and would otherwise open the shape
                // editor instead of removing.
                if (context.isShiftClick() && context.isLeftClick()) {
                    crateType.getIdleEffects().remove(idleEffect);
                    // The save must run before updateView so the crate is persisted first, and the
                    // refresh then rebuilds the grid from the shortened collection.
                    EditorFacade.saveCrate(context.getContainerView(), crateType);
                    context.getContainerView().updateView();
                    return;
                }
                
                if (context.isRightClick()) {
                    // This layout is passed as parent, so backing out of the settings editor
                    // returns to this grid.
                    new EditorCrateIdleEffectSettingsLayout(crateType, idleEffect, EditorCrateIdleEffectsLayout.this).open(player);
                    return;
                }
                
                if (context.isLeftClick()) {
                    new EditorCrateIdleEffectShapeLayout(crateType, idleEffect, EditorCrateIdleEffectsLayout.this).open(player);
                }
            });
            
            // The add slot sits apart from the list items and carries its own lore and click
            // handler.
            setAddItemSlot(VirtualItem.from(XMaterial.LIME_STAINED_GLASS_PANE)
                    .withDisplayName("§aAdd Effect")
                    .withLore(LoreBuilder.builder(EditorCrateIdleEffectsLayout.this)
                            .description("§7Add a new particle effect to this crate.")
                            .actions(ClickAction.ADD(ClickAction.ClickType.LEFT, EditorCrateIdleEffectsLayout.this.label("effect")))
                            .build())
                    .withFlag(Constants.ITEM_FLAGS)
                    .whenClick(context -> {
                        // Only a plain left click adds an effect, so a shift-left click on this
                        // pane does nothing.
                        if (context.isLeftClick() && !context.isShiftClick()) {
                            // New effects always start as a CIRCLE shape with IdleEffectData's
                            // no-argument defaults.
                            IdleEffect newEffect = new IdleEffect(IdleEffectType.CIRCLE, new IdleEffectData());
                            crateType.getIdleEffects().add(newEffect);
                            // The crate is saved before the shape editor opens, so the new effect
                            // stays stored even if the viewer leaves that editor without changing
                            // the shape.
                            EditorFacade.saveCrate(context.getContainerView(), crateType);
                            
                            // Open the shape layout for the new effect
                            new EditorCrateIdleEffectShapeLayout(crateType, newEffect, EditorCrateIdleEffectsLayout.this).open(context.getViewer());
                        }
                    }));
        }
    }
}
