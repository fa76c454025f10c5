/*
 * Builds chest menus out of components kept per viewer. Each viewer's ContainerView stores the
 * components in its metadata, as an ordered map plus an id counter. onInitialize resets that
 * state, lets the subclass fill it in onPrepare, and then initializes every component. onOpen
 * sizes the inventory from the component positions and onRender draws the components. onClick
 * passes a click to the topmost clickable component, and only when no slot consumer is already
 * registered. When a parent layout exists, the bottom row becomes a navigation bar whose feather
 * reopens the parent.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.AbstractContainer;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.ClickableComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.DisplayableComponent;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.sdk.core.locales.providers.PluginTranslationsProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.apache.commons.lang.Validate;
import org.bukkit.entity.Player;

public abstract class ContainerLayout extends AbstractContainer {


    public static String DISPLAYABLE_COMPONENTS_LIST_KEY = "components";
    public static String DISPLAYABLE_COMPONENTS_COUNTER_KEY = "components-counter";
    /**
     * A counter shared by all instances, so each new layout takes the next number as its id; the
     * ids prefix component keys made by addComponent.
     */
    public static AtomicInteger DEFAULT_INCREMENT = new AtomicInteger();
    protected String id = String.valueOf(DEFAULT_INCREMENT.getAndIncrement());
    protected PluginTranslationsProvider translationProvider;
    protected Translatable title;
    private final ContainerLayout parent;

    @Deprecated
    private boolean viewPersistentOnGoBack;

    public ContainerLayout(ServerPlugin plugin, PluginTranslationsProvider translationProvider, Translatable title, ContainerLayout parent) {
        super(plugin);
        this.translationProvider = translationProvider;
        this.title = title;
        this.parent = parent;
    }

    /**
     * The component map and counter are replaced on every initialize, so onPrepare always starts
     * from an empty set. Components must be added during onPrepare, because only those present
     * when the loop runs get onInitialize and onPrepare called.
     */
    @Override
    public final void onInitialize(ContainerView view) {
        view.setMetadata(DISPLAYABLE_COMPONENTS_LIST_KEY, new LinkedHashMap<>(), true);
        view.setMetadata(DISPLAYABLE_COMPONENTS_COUNTER_KEY, 1, true);
        this.onPrepare(view);
        for (DisplayableComponent component : this.getComponents(view).values()) {
            component.onInitialize(view);
            component.onPrepare(view);
        }
    }

    public abstract void onPrepare(ContainerView view);

    @Override
    public void onOpen(OpenViewContext context) {
        // Only the first translated line is used as the title, and the row count is computed from
        // the components already prepared for this view.
        context.setContainerTitle(t(this.getTitle())[0]);
        context.setContainerType(ContainerType.fromRows(this.getNeededRows(context.getContainerView())));
    }

    /**
     * Fixed-position and zero-height components do not affect the size. For each other component,
     * the row of its first slot plus its height minus one gives its last row, capped at 6.
     * Example: a row value of 2 with height 3 gives 4, so 5 rows after the reserve, or 6 with a
     * parent. The result is clamped to 1..6.
     */
    protected int getNeededRows(ContainerView view) {
        int maxRows = 1;
        for (DisplayableComponent component : getComponents(view).values()) {
            if (component.isFixedPosition()) {
                continue;
            }
            int y = InventoryUtil.getXYPosition(component.getSlot().getFirst())[1];
            int height = component.getSlot().getSize().height;
            if (height == 0) {
                continue;
            }
            y += height - 1;
            maxRows = Math.max(maxRows, Math.min(y, 6));
        }

        int rows = maxRows + 1; // Extra row reserve

        if (this.parent != null) {
            rows+= 1;
        }

        return MathUtil.clamp(rows, 1, 6);
    }

    @Override
    public void onRender(RenderViewContext context) {
        // Iterates over a copy so that component callbacks can change the view's map without
        // disturbing this loop. With no components, nothing is drawn at all, not even the
        // navigation bar.
        Collection<DisplayableComponent> componentsSnapshot = new ArrayList<>(this.getComponents(context.getContainerView()).values());
        if (componentsSnapshot.isEmpty()) {
            return;
        }

        // If parent is not null, add the bottom navigation bar
        if (parent != null) {
            // The navigation bar fills the last row of the current container type. The go-back
            // handler either reuses this view or opens a fresh one for the viewer, depending on
            // the deprecated flag.
            for (int x = 1; x <= 9; x++) {
                context.setSlot(x, context.getContainerType().getRows(), ItemBuilder.of(XMaterial.BLACK_STAINED_GLASS_PANE).setDisplayName("§2"));
                context.setSlot(5, context.getContainerType().getRows(), ItemBuilder.of(XMaterial.FEATHER).setDisplayName("§6" + t("labels.go-back")[0]), (clickContext) -> {
                    if (this.viewPersistentOnGoBack) {
                        parent.open(context.getContainerView());
                    }  else {
                        parent.open(context.getViewer());
                    }
                });
            }
        }

        for (DisplayableComponent component : new ArrayList<>(componentsSnapshot)) {
            if (!component.isVisible()) {
                component.onPreRender(context);
                if (!component.isVisible()) {
                    component.onRender(context);
                }
            }
        }
    }

    @Override
    public void onClick(ClickViewContext context) {
        // A consumer registered for the raw slot takes the click itself, so components are only
        // consulted for slots without one.
        Consumer<ClickViewContext> consumer = context.getContainerView().getConsumers()[context.getRawSlot()];
        if (consumer != null) {
            return;
        }

        // The map keeps insertion order, so reversing it checks the most recently added component
        // first. Where components overlap, the later one wins, and the break stops after the first
        // match.
        List<DisplayableComponent> copy = Lists.newArrayList(this.getComponents(context.getContainerView()).values());
        Collections.reverse(copy);
        for (DisplayableComponent component : copy) {
            if (!(component instanceof ClickableComponent)) {
                continue;
            }
            ClickableComponent<?> cast = (ClickableComponent<?>) component;
            if (cast.isClicking(context)) {
                cast.onClick(context);
                // Refreshes the player's inventory on the main thread with a delay of 1 after the
                // component has handled the click.
                this.getPlugin().getScheduler().runSync(() -> {
                    context.getViewer().updateInventory();
                }, 1);
                break;
            }
        }
    }

    @Override
    public void updateView(ContainerView view) {
        // The inventory type cannot change in place, so a changed row count forces a full reopen.
        // Otherwise the normal update runs.
        this.clearNonPersistentMetadata(view);
        if (this.getNeededRows(view) != view.getContainerType().getRows()) {
            this.open(view);
        } else {
            super.updateView(view);
        }
    }

    protected int getSlot(int x, int y) {
        return InventoryUtil.getPositionRaw(x, y);
    }

    @Override
    public void open(Player viewer) {
        this.open(new CustomLayoutView(this, viewer));
    }

    @Deprecated
    public ClickableComponent<?> createComponent(ComponentData data) {
        return createComponent(new SlotCompound(data.getSlot()), data , new ArrayList<>(), (click) -> {});
    }

    public ClickableComponent<?> createComponent(SlotCompound slot, ComponentData data) {
        return createComponent(slot, data , new ArrayList<>(), (click) -> {});
    }

    public ClickableComponent<?> createComponent(int slot, ComponentData data, List<ClickAction> actions, Consumer<ClickViewContext> clickConsumer) {
        return createComponent(new SlotCompound(slot), data, actions, clickConsumer);
    }

    @Deprecated
    public ClickableComponent<?> createComponent(ComponentData data, List<ClickAction> actions, Consumer<ClickViewContext> clickConsumer) {
        return createComponent(new SlotCompound(data.getSlot()), data, actions, clickConsumer);
    }

    /**
     * Builds an anonymous clickable component that routes every listed action to the single
     * consumer and contributes no extra render lines. Validate.notNull throws
     * IllegalArgumentException if actions or clickConsumer is null. The list passed in is returned
     * as-is by getDisplayActions.
     */
    public <T extends ClickableComponent<T>> ClickableComponent<?> createComponent(SlotCompound slot, ComponentData data, List<ClickAction> actions, Consumer<ClickViewContext> clickConsumer) {
        Validate.notNull(actions);
        Validate.notNull(clickConsumer);
        ClickableComponent<T> component = new ClickableComponent<T>(slot, data) {

            {
                for (ClickAction action : actions) {
                    this.clickActions.put(action, (clickable, context) -> {
                        clickConsumer.accept(context);
                    });
                }
            }
            @Override
            public List<String> getRenderDisplay(RenderViewContext context) {
                return new ArrayList<>();
            }

            @Override
            public List<ClickAction> getDisplayActions() {
                return actions;
            }
        };
        return component;
    }


    protected String[] t(String key, Object... arguments) {
        return this.translationProvider.translate(Translatable.key(key, arguments));
    }

    protected String[] t(Translatable key) {
        return this.translationProvider.translate(key);
    }

    /**
     * Returns the first line of the yes or no label for the given state.
     */
    protected String t(boolean state) {
        String key = state ? "labels.yes-word" : "labels.no-word";
        return this.translationProvider.translate(Translatable.key(key))[0];
    }

    /**
     * Generated keys are the layout id, a dot, and a per-view counter that starts at 1. For
     * example, layout "3" gives its first component "3.1" and stores 2 as the next counter. The
     * component is linked to the view before it is stored.
     */
    public void addComponent(ContainerView view, DisplayableComponent component) {
        int counter = view.getMetadata(DISPLAYABLE_COMPONENTS_COUNTER_KEY, 1);
        String id = this.id + "." + counter++;
        view.setMetadata(DISPLAYABLE_COMPONENTS_COUNTER_KEY, counter, true);
        component.linkView(view, id);
        this.getComponents(view).put(id, component);
    }

    /**
     * Uses the caller's key and leaves the counter untouched. An existing entry with the same key
     * is replaced in the map.
     */
    public void addComponent(ContainerView view, String key, DisplayableComponent component) {
        component.linkView(view, key);
        this.getComponents(view).put(key, component);
    }

    public HashMap<String, DisplayableComponent> getComponents(ContainerView view) {
        // Looked up as a raw HashMap, which also matches the LinkedHashMap stored by onInitialize.
        // When missing, a new ordered map is created and saved so that later calls share it.
        HashMap rawMap = view.getMetadataOrNull(DISPLAYABLE_COMPONENTS_LIST_KEY, HashMap.class);
        if (rawMap == null) {
            rawMap = new LinkedHashMap<>();
            view.setMetadata(DISPLAYABLE_COMPONENTS_LIST_KEY, rawMap, true);
        }
        return rawMap;
    }

    public DisplayableComponent getComponentOrNull(ContainerView view, String key) {
        return this.getComponents(view).get(key);
    }

    /**
     * Narrows getContainer to ContainerLayout so code handed this view can reach the layout's
     * component methods without a cast.
     */
    public static class CustomLayoutView extends ContainerView {

        /**
         * Default constructor
         *
         * @param container The container to display
         * @param viewer    The player viewer
         */
        public CustomLayoutView(ContainerLayout container, Player viewer) {
            super(container, viewer);
        }

        @Override
        public ContainerLayout getContainer() {
            return (ContainerLayout) super.getContainer();
        }
    }

    public String getId() {
        return this.id;
    }

    public PluginTranslationsProvider getTranslationProvider() {
        return translationProvider;
    }

    public Translatable getTitle() { return title; }

    public ContainerLayout getParent() {
        return parent;
    }

    @Deprecated
    public boolean isViewPersistentOnGoBack() {
        return viewPersistentOnGoBack;
    }

    @Deprecated
    public void setViewPersistentOnGoBack(boolean viewPersistentOnGoBack) {
        this.viewPersistentOnGoBack = viewPersistentOnGoBack;
    }
}
