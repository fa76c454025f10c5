/*
 * Edits a copied list of action lines. The chooser built on a left click asks the registry to
 * build a line for the chosen type, passing a callback. That callback reads the component's
 * current list when it runs, appends the line, stores it through safeSetValue and reopens the
 * owner view. Remove and clear follow the same pattern: each builds a new list and stores it with
 * safeSetValue rather than changing the held list in place.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.builder;

import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickActionsFacade;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.EditableObject;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.inventory.ItemStack;

/**
 * Edits a list of action lines ("[TYPE] arguments"). Left click adds one: pick the type, fill its
 * builder, and the built line is appended. Right click removes the last line, shift-right clears
 * the list.
 */
public class ActionListComponent extends EditableObject<List<String>> {

    /**
     * Supplies the type names and icons shown in the chooser, and builds the line for a chosen
     * type.
     */
    private final ActionBuilderRegistry registry;

    public ActionListComponent(SlotCompound slot, ComponentData data, ActionBuilderRegistry registry, List<String> actions) {
        // The caller's list is copied, and a null list becomes an empty one, so edits here never
        // write into the list that was passed in.
        super(slot, data, Translatable.key("labels.actions"), new ArrayList<>(actions == null ? new ArrayList<>() : actions));
        this.registry = registry;

        // A new chooser is made on every click from the current layout and view, so the finished
        // build returns to the view the click came from.
        setClickAction(ClickAction.ADD(ClickAction.ClickType.LEFT, Translatable.key("labels.action")), context ->
                new TypeChooser(getContainerLayout(), getContainerView()).open(context.getViewer()));
        setClickAction(ClickAction.REMOVE(ClickAction.ClickType.RIGHT, Translatable.key("labels.action")), context -> {
            // Works on a copy, so the held list only changes when safeSetValue stores the new one.
            List<String> lines = new ArrayList<>(getValue().get());
            // On an empty list a right click does nothing; without this, remove(-1) would throw
            // IndexOutOfBoundsException.
            if (lines.isEmpty()) return;
            // Drops only the newest line: [A, B, C] becomes [A, B].
            lines.remove(lines.size() - 1);
            // Here the view comes from the click context, while the chooser's callback uses the
            // view captured when the chooser was created.
            safeSetValue(context.getContainerView(), lines, true);
        });
        setClickAction(ClickAction.CLEAR(ClickAction.ClickType.SHIFT_RIGHT, Translatable.key("labels.actions")), context ->
                safeSetValue(context.getContainerView(), new ArrayList<>(), true));
    }

    @Override
    public List<String> getRenderDisplay(RenderViewContext context) {
        // A null or empty value gives one display line built from the translation key, with the
        // "empty" label as its value.
        List<String> lines = getValue().get();
        if (lines == null || lines.isEmpty()) {
            return new ArrayList<>(Arrays.asList(_t("layout.displays.value", "%type%", this.displayType, "%value%", Translatable.key("labels.empty"))));
        }
        List<String> display = new ArrayList<>();
        // Each line gets grey and white colour codes, so "[MESSAGE] hi" shows as "§7- §f[MESSAGE]
        // hi".
        for (String line : lines) display.add("§7- §f" + line);
        return display;
    }

    /**
     * Lists the registered types; the chosen one is built and its line appended to the list.
     */
    private class TypeChooser extends ContainerLayout {
        /**
         * The layout handed to the registry as the builder's parent; it is reopened once a line is
         * built.
         */
        private final ContainerLayout owner;
        /**
         * The view captured at click time; it receives the new value and is the one reopened.
         */
        private final ContainerView ownerView;

        TypeChooser(ContainerLayout owner, ContainerView ownerView) {
            super(owner.getPlugin(), owner.getTranslationProvider(),
                    Translatable.key("layout.actions.description.select", "%value%", Translatable.key("labels.action")), owner);
            this.owner = owner;
            this.ownerView = ownerView;
        }

        @Override
        public void onPrepare(ContainerView view) {
            // Entries come from registry.getTypes() through the supplier, not from a list fixed
            // when the chooser was made. Page buttons take the two single slots given to
            // PagingData.
            SimplePaginatedList<String> types = new SimplePaginatedList<>(SlotCompound.fromGrid(10, 3, 7),
                    new PagingData(PaginationSettings.ItemsAlign.LEFT, SlotCompound.from(1, 4), SlotCompound.from(9, 4)),
                    ignored -> registry.getTypes());
            // Each type shows the registry's icon for it and its name in green, with a left-click
            // select hint in the lore.
            types.setOnItemRender((context, index, item, type) -> item
                    .withItem(new ItemStack(registry.getIcon(type)))
                    .withDisplayName("§a" + type)
                    .withLore(ClickActionsFacade.getActions(this, ClickAction.SELECT(ClickAction.ClickType.LEFT, Translatable.literal(type)))));
            types.setOnItemClick((context, index, type) -> {
                try {
                    // The callback gets the finished line. It runs only if and when the builder
                    // calls it, so closing the builder leaves the list unchanged.
                    registry.build(type, owner, context.getViewer(), line -> {
                        // getValue() is read when the line arrives, not when the chooser opened,
                        // so changes made in between are kept.
                        List<String> lines = new ArrayList<>(getValue().get());
                        lines.add(line);
                        safeSetValue(ownerView, lines, false);
                        // Returns the viewer to the owner view so the appended line is visible.
                        owner.open(ownerView);
                    });
                } catch (Exception ex) {
                    // Any exception thrown by the build call is reported to the viewer in chat
                    // with its message, and the list is left as it was.
                    context.getViewer().sendMessage("§cAn error has occurred: " + ex.getMessage());
                }
            });
            addComponent(view, types);
        }
    }
}
