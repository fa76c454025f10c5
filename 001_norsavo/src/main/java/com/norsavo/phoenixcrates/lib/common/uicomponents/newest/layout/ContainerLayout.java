/*
 * Builds a chest-style menu out of components that each view keeps in its own metadata.
 * onInitialize seeds an ordered component map and an id counter in the view, then calls the
 * subclass's onPrepare, which adds components, and then initializes and prepares each added
 * component. onOpen sizes the inventory from where the components sit, and onRender draws them in
 * insertion order. onClick hands a click to at most one clickable component, checking the last
 * added first. A layout with a parent reserves its bottom row for a go-back bar.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout;

import com.google.common.collect.Lists;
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
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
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
     * Shared by every layout instance, so layout ids run "0", "1", "2", … across the whole process
     * and prefix the ids of auto-keyed components.
     */
    public static AtomicInteger DEFAULT_INCREMENT = new AtomicInteger();

    protected String id;
    protected PluginTranslationsProvider translationProvider;
    protected Translatable title;
    /**
     * When non-null, the layout needs one extra row, and onRender fills the bottom row with the
     * go-back bar that reopens this parent.
     */
    private final ContainerLayout parent;
    @Deprecated
    private boolean viewPersistentOnGoBack;

    public ContainerLayout(
            ServerPlugin plugin,
            PluginTranslationsProvider translationProvider,
            Translatable title,
            ContainerLayout parent
    ) {
        super(plugin);
        this.id = String.valueOf(DEFAULT_INCREMENT.getAndIncrement());
        this.translationProvider = translationProvider;
        this.title = title;
        this.parent = parent;
    }

    @Override
    public final void onInitialize(ContainerView view) {
        // Both entries are stored with the third argument true. The map is a LinkedHashMap so that
        // render order and reversed click order follow the order of addComponent calls.
        view.setMetadata(DISPLAYABLE_COMPONENTS_LIST_KEY, new LinkedHashMap<>(), true);
        view.setMetadata(DISPLAYABLE_COMPONENTS_COUNTER_KEY, 1, true);

        // Components must be added here, because the initialize and prepare loop below reaches
        // only what is in the map once onPrepare returns.
        onPrepare(view);

        for (DisplayableComponent component : getComponents(view).values()) {
            component.onInitialize(view);
            component.onPrepare(view);
        }
    }

    public abstract void onPrepare(ContainerView view);

    @Override
    public void onOpen(OpenViewContext context) {
        // The translation can have several lines, and only the first becomes the title. The row
        // count is computed before any rendering and fixes the container type for this view.
        context.setContainerTitle(t(getTitle())[0]);
        context.setContainerType(ContainerType.fromRows(getNeededRows(context.getContainerView())));
    }

    /**
     * Gets the row count from the lowest bottom edge among non-fixed components. For example, a
     * component whose first slot has y=2 and whose height is 2 reaches y=3, so maxRows is 3, rows
     * becomes 4, and 5 with a parent, then is clamped to 1–6.
     */
    protected int getNeededRows(ContainerView view) {
        int maxRows = 1;

        for (DisplayableComponent component : getComponents(view).values()) {
            // Fixed-position components never enlarge the menu, and neither do zero-height ones,
            // which the loop skips below.
            if (component.isFixedPosition()) continue;

            int y = InventoryUtil.getXYPosition(component.getSlot().getFirst())[1];
            int height = component.getSlot().getSize().height;
            if (height == 0) continue;

            y += (height - 1);
            maxRows = Math.max(maxRows, Math.min(y, 6));
        }

        // maxRows starts at 1, so any layout asks for at least 2 rows before the parent row,
        // unless the clamp cuts it down.
        int rows = maxRows + 1;
        if (this.parent != null) rows++;

        rows = MathUtil.clamp(rows, 1, 6);
        return rows;
    }

    @Override
    public void onRender(RenderViewContext context) {
        Collection<DisplayableComponent> components = getComponents(context.getContainerView()).values();
        // With no components, nothing is drawn, not even the go-back bar.
        if (components.isEmpty()) return;

        if (this.parent != null) {
            // Paints all nine columns of the last row, whose number is the container's row count,
            // then overwrites the middle one (x=5) with the go-back feather.
            for (int x = 1; x <= 9; x++)
                context.setSlot(x, context.getContainerType().getRows(), ItemBuilder.of(XMaterial.BLACK_STAINED_GLASS_PANE).setDisplayName("§2"));

            context.setSlot(5, context.getContainerType().getRows(), ItemBuilder.of(XMaterial.FEATHER).setDisplayName("§6" + t("labels.go-back")[0]), clickContext -> {
                // With the deprecated flag set, the parent is opened on the current view object.
                // Otherwise the parent builds a fresh view for the same player.
                if (this.viewPersistentOnGoBack) {
                    this.parent.open(context.getContainerView());
                } else {
                    this.parent.open(context.getViewer());
                }
            });
        }

        for (DisplayableComponent component : components) {
            // The flag is read before and after onPreRender, so a pre-render hook can change it
            // and decide whether onRender runs in this pass.
            if (component.isVisible()) continue;

            component.onPreRender(context);
            if (component.isVisible()) continue;

            component.onRender(context);
        }
    }

    @Override
    public void onClick(ClickViewContext context) {
        // A consumer registered on this raw slot of the view takes precedence. When one exists, no
        // component receives the click here.
        Consumer<ClickViewContext> consumer = context.getContainerView().getConsumers()[context.getRawSlot()];
        if (consumer != null) return;

        List<DisplayableComponent> copy = Lists.newArrayList(getComponents(context.getContainerView()).values());

        // Topmost (last added) components get the click first
        Collections.reverse(copy);
        for (DisplayableComponent component : copy) {
            if (!(component instanceof ClickableComponent)) continue;

            ClickableComponent cast = (ClickableComponent) component;
            if (!cast.isClicking(context)) continue;

            // Only the first matching clickable handles the click. The inventory refresh is
            // scheduled on the main thread with a delay argument of 1, not run inline.
            cast.onClick(context);
            getPlugin().getScheduler().runSync(() -> context.getViewer().updateInventory(), 1);
            break;
        }
    }

    @Override
    public void updateView(ContainerView view) {
        // If the rows needed differ from the current container type, the whole view is reopened,
        // because the type is chosen only in onOpen. Otherwise the normal update runs.
        clearNonPersistentMetadata(view);

        if (getNeededRows(view) != view.getContainerType().getRows()) {
            open(view);
            return;
        }

        super.updateView(view);
    }

    protected int getSlot(int x, int y) {
        return InventoryUtil.getPositionRaw(x, y);
    }

    @Override
    public void open(Player viewer) {
        this.open(new CustomLayoutView(this, viewer));
    }


    /**
     * View type that open(Player) creates, so getContainer can be read as the layout without a
     * cast at each call site.
     */
    public static class CustomLayoutView extends ContainerView {
        public CustomLayoutView(ContainerLayout container, Player viewer) {
            super(container, viewer);
        }

        @Override
        public ContainerLayout getContainer() {
            return (ContainerLayout) super.getContainer();
        }
    }

    @Deprecated
    public ClickableComponent<?> createComponent(ComponentData data) {
        // Takes the slot from the data and registers no actions, so the returned component reacts
        // to no click.
        return createComponent(new SlotCompound(data.getSlot()), data, new ArrayList<>(), (click) -> {
        });
    }

    public ClickableComponent<?> createComponent(SlotCompound slot, ComponentData data) {
        return createComponent(slot, data, new ArrayList<>(), (click) -> {
        });
    }

    public ClickableComponent<?> createComponent(int slot, ComponentData data, List<ClickAction> actions, Consumer<ClickViewContext> clickConsumer) {
        return createComponent(new SlotCompound(slot), data, actions, clickConsumer);
    }

    @Deprecated
    public ClickableComponent<?> createComponent(ComponentData data, List<ClickAction> actions, Consumer<ClickViewContext> clickConsumer) {
        return createComponent(new SlotCompound(data.getSlot()), data, actions, clickConsumer);
    }

    /**
     * Builds an anonymous clickable whose instance initializer maps every given action to the same
     * consumer, which receives only the context. Both arguments are checked for null before the
     * component is built. getDisplayActions returns the caller's list itself, and the rendered
     * attribute lines are empty.
     */
    public <T extends ClickableComponent<T>> ClickableComponent<?> createComponent(SlotCompound slot, ComponentData data, List<ClickAction> actions, Consumer<ClickViewContext> clickConsumer) {
        Validate.notNull(actions);
        Validate.notNull(clickConsumer);

        ClickableComponent<T> component = new ClickableComponent<T>(slot, data) {
            {
                for (ClickAction action : actions) {
                    this.clickActions.put(action, (clickable, context) -> clickConsumer.accept(context));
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

    /**
     * The translation provider returns every line of a key. Callers that want a single string take
     * element 0, as onOpen and t(boolean) do.
     */
    protected String[] t(String key, Object... arguments) {
        return translationProvider.translate(Translatable.key(key, arguments));
    }

    protected String[] t(Translatable key) {
        return this.translationProvider.translate(key);
    }

    protected String t(boolean state) {
        String key = state ? "labels.yes-word" : "labels.no-word";
        return this.translationProvider.translate(Translatable.key(key))[0];
    }

    /**
     * Generates the key as the layout id, a dot and a per-view counter that starts at 1. For
     * example, layout "3" gives "3.1" and then "3.2", and the incremented counter is written back
     * before the component is linked.
     */
    public void addComponent(ContainerView view, DisplayableComponent component) {
        int counter = view.getMetadata(DISPLAYABLE_COMPONENTS_COUNTER_KEY, 1);
        String id = this.id + "." + (counter++);
        view.setMetadata(DISPLAYABLE_COMPONENTS_COUNTER_KEY, counter, true);

        component.linkView(view, id);
        getComponents(view).put(id, component);
    }

    /**
     * An existing entry under the same key is replaced in the map. linkView rejects a component
     * already linked to a different view.
     */
    public void addComponent(ContainerView view, String key, DisplayableComponent component) {
        component.linkView(view, key);
        getComponents(view).put(key, component);
    }

    /**
     * Reads the map as a raw HashMap, so the generic type is not checked. If onInitialize has not
     * stored one yet, it creates and stores an empty LinkedHashMap so callers always get a live,
     * ordered map.
     */
    public HashMap<String, DisplayableComponent> getComponents(ContainerView view) {
        HashMap rawMap = view.getMetadataOrNull(DISPLAYABLE_COMPONENTS_LIST_KEY, HashMap.class);
        if (rawMap == null) {
            rawMap = new LinkedHashMap<>();
            view.setMetadata(DISPLAYABLE_COMPONENTS_LIST_KEY, rawMap, true);
        }

        return rawMap;
    }

    public DisplayableComponent getComponentOrNull(ContainerView view, String key) {
        return getComponents(view).get(key);
    }

    // GETTERS

    public String getId() {
        return id;
    }

    public PluginTranslationsProvider getTranslationProvider() {
        return translationProvider;
    }

    public Translatable getTitle() {
        return title;
    }

    public ContainerLayout getParent() {
        return parent;
    }

    @Deprecated
    public boolean isViewPersistentOnGoBack() {
        return viewPersistentOnGoBack;
    }

    // SETTERS

    @Deprecated
    public void setViewPersistentOnGoBack(boolean viewPersistentOnGoBack) {
        this.viewPersistentOnGoBack = viewPersistentOnGoBack;
    }
}
