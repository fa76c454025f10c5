/*
 * Lets the player choose the shape (IdleEffectType) of one idle effect from a paged grid that
 * lists every type. The type that is currently selected gets a hidden enchantment glint and a
 * "(Selected)" suffix. A left click sets the effect's type, saves the crate type and reopens the
 * parent layout.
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
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectType;
import com.norsavo.phoenixcrates.sdk.compat.Enchants;

import java.util.ArrayList;
import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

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

    /**
     * It is an inner class so the render and click callbacks can read the outer effect and
     * crateType.
     */
    private class ShapeGridComponent extends SimplePaginatedList<IdleEffectType> {
        public ShapeGridComponent() {
            // Page arrows sit at (1,4) and (9,4). The source builds a new list of all
            // IdleEffectType values each time it is called.
            super(SlotCompound.fromGrid(10, 2, 7),
                    new PagingData(PaginationSettings.ItemsAlign.LEFT, SlotCompound.from(1, 4), SlotCompound.from(9, 4)),
                    source -> new ArrayList<>(Arrays.asList(IdleEffectType.values())));
            setOnItemRender((context, index, item, type) -> {
                // Enum values are compared by identity, so exactly one entry can be marked as
                // active.
                boolean active = effect.getType() == type;
                Material icon = type.getIcon();
                ItemBuilder display = ItemBuilder.of(new ItemStack(icon));
                if (active) {
                    // The enchantment with HIDE_ENCHANTS only adds the glint, which marks the
                    // selected shape without showing an enchantment line.
                    display.addEnchant(Enchants.of("UNBREAKING"), 1)
                            .addItemFlag(ItemFlag.HIDE_ENCHANTS);
                }
                item.withItem(display)
                        .withDisplayName("§a" + StringUtil.humanize(type.name()) + (active ? " §7(Selected)" : ""))
                        .withLore(LoreBuilder.builder(EditorCrateIdleEffectShapeLayout.this)
                                .description("§7" + type.getDescription())
                                .actions(new ClickAction(ClickAction.ClickType.LEFT, Translatable.literal("Select")))
                                .build());
            });
            setOnItemClick((context, index, type) -> {
                // Right and other clicks are ignored, which matches the single LEFT action shown
                // in the lore.
                if (!context.isLeftClick()) return;
                effect.setType(type);
                EditorFacade.saveCrate(context.getContainerView(), crateType);
                // The crate is saved before the parent is reopened, so the parent can show the new
                // type.
                EditorCrateIdleEffectShapeLayout.this.getParent().open(context.getViewer());
            });
        }
    }
}
