/*
 * Lets the editor choose the shape type of one idle effect from all IdleEffectType values.
 * onPrepare adds a single paginated list component. That component renders each type with its icon
 * and description and marks the effect's current type with a hidden-enchant glint. On a left click
 * it stores the new type on the effect, saves the crate type and reopens the parent layout.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.animations.idle;

import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.LoreBuilder;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.lib.xseries.XEnchantment;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectType;

import java.util.ArrayList;
import java.util.Arrays;

import org.bukkit.inventory.ItemFlag;

// Paginated grid of IdleEffectType values; clicking one selects it and returns to the parent layout
public class EditorCrateIdleEffectShapeLayout extends EditorFacade.EditorLayout {
    private final CrateType crateType;
    private final IdleEffect effect;

    public EditorCrateIdleEffectShapeLayout(CrateType crateType, IdleEffect effect, EditorFacade.EditorLayout parent) {
        super(Translatable.literal("§8Select Effect Shape"), parent);
        this.crateType = crateType;
        this.effect = effect;
    }

    @Override
    public void onPrepare(ContainerView view) {
        addComponent(view, new ShapeGridComponent());
    }

    private class ShapeGridComponent extends SimplePaginatedList<IdleEffectType> {
        public ShapeGridComponent() {
            // The paging arrows sit at (1,4) and (9,4). The supplier ignores the requested page
            // and returns a fresh list of every IdleEffectType value on each call.
            super(SlotCompound.fromGrid(10, 2, 7),
                    new PagingData(PaginationSettings.ItemsAlign.LEFT,
                            SlotCompound.from(1, 4),
                            SlotCompound.from(9, 4)),
                    page -> new ArrayList<>(Arrays.asList(IdleEffectType.values())));

            setOnItemRender((context, index, item, effectType) -> {
                // Compared by identity, which is exact for enum constants, so at most one entry,
                // the effect's current type, is marked.
                boolean selected = effect.getType() == effectType;
                XMaterial icon = effectType.getIcon();
                ItemBuilder icon2 = ItemBuilder.of(icon.parseItem());

                if (selected) {
                    // Unbreaking at level 1 only makes the icon glint, and HIDE_ENCHANTS keeps the
                    // enchantment line out of the tooltip.
                    icon2.addEnchant(XEnchantment.UNBREAKING.getEnchant(), 1).addItemFlag(ItemFlag.HIDE_ENCHANTS);
                }

                item.withItem(icon2)
                        .withDisplayName("§a" + StringUtil.humanize(effectType.name()) + (selected ? " §7(Selected)" : ""))
                        .withLore(LoreBuilder.builder(EditorCrateIdleEffectShapeLayout.this)
                                .description("§7" + effectType.getDescription())
                                .actions(new ClickAction(ClickAction.ClickType.LEFT, Translatable.literal("Select")))
                                .build());
            });

            setOnItemClick((context, index, effectType) -> {
                // Right clicks and other clicks are ignored, matching the single Select action
                // listed in the lore.
                if (!context.isLeftClick()) return;
                effect.setType(effectType);
                // The type is set on the shared effect object before the save, so the save writes
                // it. Afterwards the parent layout is reopened for the viewer, rather than this
                // grid being redrawn.
                EditorFacade.saveCrate(context.getContainerView(), crateType);
                EditorCrateIdleEffectShapeLayout.this.getParent().open(context.getViewer());
            });
        }
    }
}
