package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.bukkit;

import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.MutableData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.EditableObject;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * This class allows for the editing of Bukkit ItemStack objects.
 */
public class EditableItem extends EditableObject<ItemStack> {

    /**
     * The default fill item, used when the EditableItem is empty.
     */
    private XMaterial fillItem = XMaterial.IRON_BARS;

    /**
     * Whether or not to ignore if the player's hand is empty when clicking with a valid
     * deposit click type.
     */
    private boolean ignoreEmptyHand = true;

    /**
     * Create a new EditableItem.
     * @param data The ComponentData for this component.
     * @param object A Supplier that returns the initial value of this component.
     * @deprecated Use {@link #EditableItem(SlotCompound, ComponentData, ItemStack)} instead.
     */
    @Deprecated
    public EditableItem(ComponentData data, Supplier<ItemStack> object) {
        // The supplier is read once here. Later changes to what it returns are not tracked.
        this(new SlotCompound(data.getSlot()), data, object.get());
    }

    /**
     * Create a new EditableItem.
     * @param slot The SlotCompound to use for this component.
     * @param data The ComponentData for this component.
     * @param object The initial value of this component.
     */
    public EditableItem(SlotCompound slot, ComponentData data, ItemStack object) {
        super(slot, data, null, object);
        prepareActions();
    }

    /**
     * Create a new EditableItem.
     *
     * @param slot The SlotCompound to use for this component.
     * @param data The ComponentData for this component.
     * @param mutableData The MutableData object that contains the initial value of this component.
     */
    public EditableItem(SlotCompound slot, ComponentData data, MutableData<ItemStack> mutableData) {
        super(slot, data, null, mutableData);
        prepareActions();
    }

    /**
     * This method sets up the click actions for this component.
     */
    private void prepareActions() {
        // A drag-and-drop onto this slot replaces the value with the item on the cursor.
        setClickAction(ClickAction.REPLACE(ClickAction.ClickType.DRAG_DROP, Translatable.key("labels.item")), context -> {
            // With the default of true, an empty cursor leaves the value unchanged. When it is
            // false, an AIR cursor is stored, and that renders as empty.
            if (ignoreEmptyHand && (context.getCursor() == null || context.getCursor().getType() == Material.AIR))
                return;
            // The value stored is a clone, so later changes to the cursor stack do not alter it.
            // The cursor item itself is left in place.
            safeSetValue(context.getContainerView(), context.getCursor().clone(), true);
        });
    }

    /**
     * This method is called when the container view is prepared.
     * @param view The container view.
     */
    @Override
    public void onPrepare(ContainerView view) {
        // Clicks in the other inventory are not cancelled, so the viewer can pick up an item there
        // before dropping it here.
        view.setCancelOnOtherInventoryClick(false);
    }

    /**
     * This method is called when the display of the component is requested.
     *
     * @param context The context of the view.
     * @return A list of strings that represent the display of the component.
     */
    @Override
    public List<String> getRenderDisplay(RenderViewContext context) {
        // Null and AIR both count as empty, matching the fill-item rule in getData.
        if (getValue().get() == null || getValue().get().getType() == Material.AIR)
            return translate(Translatable.key("layout.displays.item.empty"));
        ItemBuilder builder = ItemBuilder.of(getValue().get());
        List<String> lore = builder.getLore();
        // %lore_if_empty% shows the empty label only when the item has no lore, and is blank
        // otherwise.
        return translate(Translatable.key("layout.displays.item.populated",
                "%name%", builder.getDisplayName(),
                "%lore_if_empty%", lore.isEmpty() ? _t("labels.empty") : "",
                "%lore%", lore
        ));
    }

    protected List<String> translate(Translatable key) {
        // _t returns an array; this wraps it as a fixed-size list.
        return Arrays.asList(super._t(key));
    }

    /**
     * This method returns the component data for this component.
     *
     * @return The component data for this component.
     */
    @Override
    public ComponentData getData() {
        // This rewrites the shared ComponentData on every call, so the shown item tracks the
        // current value. When the value is null or AIR, the fill item is shown instead.
        super.getData().setItem(getValue().get() == null || getValue().get().getType() == Material.AIR ? fillItem.parseItem() : getValue().get());
        return super.getData();
    }

    /**
     * This method returns the fill item for this component.
     *
     * @return The fill item for this component.
     */
    public XMaterial getFillItem() {
        return fillItem;
    }

    /**
     * This method returns whether the component should ignore if the player's hand is empty when
     * clicking with a valid deposit click type.
     *
     * @return Whether the component should ignore if the player's hand is empty when clicking with a valid deposit click type.
     */
    public boolean isIgnoreEmptyHand() {
        return ignoreEmptyHand;
    }

    /**
     * This method sets the fill item for this component.
     *
     * @param fillItem The fill item for this component.
     * @return The component.
     */
    public EditableItem setFillItem(XMaterial fillItem) {
        this.fillItem = fillItem;
        return this;
    }

    /**
     * This method sets whether the component should ignore if the player's hand is empty when
     * clicking with a valid deposit click type.
     *
     * @param ignoreEmptyHand Whether the component should ignore if the player's hand is empty when clicking with a valid deposit click type.
     * @return The component.
     */
    public EditableItem setIgnoreEmptyHand(boolean ignoreEmptyHand) {
        this.ignoreEmptyHand = ignoreEmptyHand;
        return this;
    }
}
