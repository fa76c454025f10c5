/*
 * Base for components that draw one item in one slot and react to clicks through a map from
 * ClickAction to handler. Rendering builds the item's name and lore from translated data, then
 * adds extra lines from getRenderDisplay, action hints from ClickActionsFacade and any active
 * error messages. A click first passes the lock check, then picks one handler by what the cursor
 * holds and by the click type. Setters return this so calls can be chained, and T is the concrete
 * subtype handed to handlers.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.pagination.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.CustomLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.internal.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.internal.actions.ClickActionsFacade;
import com.norsavo.phoenixcrates.lib.common.utils.translation.Translatable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;

public abstract class ClickableComponent<T extends ClickableComponent<T>> extends DisplayableComponent {
    @Deprecated
    protected Map<ClickAction, BiConsumer<T, ClickViewContext>> clickActions = new HashMap<>();
    /**
     * Checked on every click; the default never locks.
     */
    protected Predicate<T> locked = obj -> false;
    /**
     * Keys are the supplier instances themselves, so two different suppliers with the same message
     * both show.
     */
    protected Map<Supplier<Boolean>, String> errors = new HashMap<>();

    protected ClickableComponent(CustomLayout layout, ComponentData data) {
        super(layout, data);
    }

    @Override
    public void onPrepare(ContainerView ignored) {
    }

    @Override
    public void onRender(RenderViewContext context) {
        VirtualItem item = new VirtualItem();
        item.withFlag(ItemFlag.HIDE_ATTRIBUTES)
                .withItem(getData().getItem())
                .withDisplayName("§a" + t(getData().getTitle())[0]);
        List<String> lore = new ArrayList<>();
        for (String line : t(getData().getDescription()))
            lore.add("§7" + line);

        List<String> display = getRenderDisplay(context);
        // A blank line separates the description from the extra display lines. It is left out when
        // there are none.
        if (!display.isEmpty()) {
            lore.add("");
            lore.addAll(display);
        }

        // Action hints follow the description, and the red error lines come last.
        lore = ClickActionsFacade.applyActions(layout, lore, clickActions.keySet());
        for (Map.Entry<Supplier<Boolean>, String> entry : errors.entrySet()) {
            if (entry.getKey().get())
                lore.add(String.format("§c%s", entry.getValue()));
        }

        item.withLore(lore);
        item.withSlot(getData().getSlot());
        item.render(context);
    }
    public abstract List<String> getRenderDisplay(RenderViewContext context);

    @Override
    public List<ClickAction> getDisplayActions() {
        return Lists.newArrayList(clickActions.keySet());
    }

    @Override
    public void onClick(ClickViewContext context) {
        if (locked.test((T) this))
            return;

        // When the cursor holds a non-air item, only the DRAG_DROP handler may run. If none is
        // set, the click is ignored.
        BiConsumer<T, ClickViewContext> consumer = clickActions.get(new ClickAction(ClickAction.ClickType.DRAG_DROP));
        if (context.getCursor() != null && context.getCursor().getType() != Material.AIR) {
            if (consumer != null)
                consumer.accept((T) this, context);
            return;
        }

        // A LEFT_AND_RIGHT handler takes precedence over one registered for the exact click type.
        consumer = clickActions.get(new ClickAction(ClickAction.ClickType.LEFT_AND_RIGHT));
        if (consumer == null) consumer = clickActions.get(new ClickAction(ClickAction.ClickType.from(context.getClick())));
        if (consumer != null)
            consumer.accept((T) this, context);
    }

    @Override
    public boolean isClicking(ClickViewContext context) {
        return getData().getSlot() == context.getRawSlot();
    }

    @Override public int getSlot(ContainerView view) {
        return getData().getSlot();
    }

    /**
     * Adding the same supplier again replaces its message.
     */
    public ClickableComponent<T> addError(Supplier<Boolean> condition, String message) {
        errors.put(condition, message);
        return this;
    }

    public ClickableComponent<T> removeClickAction(ClickAction.ClickType clickType) {
        clickActions.remove(new ClickAction(clickType, null));
        return this;
    }

    public ClickableComponent<T> setClickAction(ClickAction action, Consumer<ClickViewContext> consumer) {
        // Removing first keeps at most one handler per click type, and a null consumer just clears
        // it.
        removeClickAction(action.getClickType());
        if (consumer != null)
            clickActions.put(action, (object, context) -> consumer.accept(context));
        return this;
    }

    public ClickableComponent<T> setClickAction(ClickAction action, BiConsumer<T, ClickViewContext> consumer) {
        removeClickAction(action.getClickType());
        if (consumer != null)
            clickActions.put(action, consumer);
        return this;
    }


    public ClickableComponent<T> replaceDisplayAction(ClickAction.ClickType clickType, Translatable displayAction) {
        // Changes the display text on the stored key itself, so the handler stays attached. Does
        // nothing when no action of that type is set.
        ClickAction action = getDisplayAction(clickType);
        if (action != null)
            action.setDisplayAction(displayAction);
        return this;
    }

    public ClickableComponent<T> replaceDisplayAction(ClickAction action) {
        ClickAction original = getDisplayAction(action.getClickType());
        if (original != null)
            original.setDisplayAction(action.getDisplayAction());
        return this;
    }

    /**
     * Returns the first key with the click type in the HashMap's iteration order, or null when
     * there is none.
     */
    protected ClickAction getDisplayAction(ClickAction.ClickType clickType) {
        for (ClickAction original : clickActions.keySet()) {
            if (original.getClickType() == clickType)
                return original;
        }
        return null;
    }

    @Deprecated
    public Map<ClickAction, BiConsumer<T, ClickViewContext>> getClickActions() {
        return clickActions;
    }

    public Predicate<T> getLocked() {
        return locked;
    }

    public Map<Supplier<Boolean>, String> getErrors() {
        return errors;
    }

    public ClickableComponent<T> setLocked(Predicate<T> locked) {
        this.locked = locked;
        return this;
    }

    /**
     * Replaces the map itself, so later addError calls write into the caller's map.
     */
    public ClickableComponent<T> setErrors(Map<Supplier<Boolean>, String> errors) {
        this.errors = errors;
        return this;
    }
}
