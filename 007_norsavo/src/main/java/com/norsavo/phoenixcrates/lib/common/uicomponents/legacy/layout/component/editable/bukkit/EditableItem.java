/*
 * Editable component whose value is an item stack, set by dragging an item from the cursor onto
 * its slot. The value starts as a copy of the default stack each time a view is prepared. The slot
 * shows the current item, or iron bars when there is none, and the lore lines describe the item's
 * name and lore through translation keys.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.bukkit;

import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.CustomLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.EditableObject;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.internal.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.translation.Translatable;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class EditableItem extends EditableObject<ItemStack> {
    public EditableItem(CustomLayout layout, ComponentData data, Supplier<ItemStack> object) {
        super(layout, data, null, object);

        // Dropping the cursor item onto the slot stores a clone, so later changes to the cursor
        // stack do not change the value. The view is updated even when setValue fails.
        setClickAction(ClickAction.REPLACE(ClickAction.ClickType.DRAG_DROP, Translatable.key("labels.item")), context -> {
            try {
                setValue(context.getContainerView(), context.getCursor().clone());
            } catch (Exception e) {
                context.getViewer().sendMessage("§cAn error has occurred:", e.getMessage());
            }

            context.getContainerView().updateView();
        });
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The default stack is cloned on each prepare, so edits never change the stack the
        // supplier returned.
        setRawValue(defaultValue.get().clone());
        view.setCancelOnOtherInventoryClick(false);
    }

    @Override
    public List<String> getRenderDisplay(RenderViewContext context) {
        // Null and air both count as empty.
        if(getValue() == null || getValue().getType() == Material.AIR) {
            return translate(Translatable.key("layout.displays.item.empty"));
        }

        ItemBuilder builder = ItemBuilder.of(getValue());
        List<String> lore = builder.getLore();

        // The %lore_if_empty% placeholder gets the translated labels.empty text only when the item
        // has no lore lines, and an empty string otherwise.
        return translate(Translatable.key("layout.displays.item.populated",
                "%name%", builder.getDisplayName(), "%lore_if_empty%", lore.isEmpty() ? t("labels.empty") : "", "%lore%", lore));
    }

    /**
     * Wraps the translated lines in a fixed-size list.
     */
    protected List<String> translate(Translatable key) {
        return Arrays.asList(super.t(key));
    }

    @Override
    public ComponentData getData() {
        // Rewrites the data's item on every call, so the slot shows the current value, or iron
        // bars when it is empty.
        super.getData().setItem(getValue() == null || getValue().getType() == Material.AIR ? XMaterial.IRON_BARS.parseItem() : getValue());
        return super.getData();
    }
}
