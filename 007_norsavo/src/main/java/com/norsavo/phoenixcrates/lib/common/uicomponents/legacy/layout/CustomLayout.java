/*
 * Builds a chest-style menu from a set of components. Components are added directly or built with
 * createComponent; onPrepare and onRender pass through to each of them, and onClick hands a click
 * to one component whose isClicking matches. The number of rows comes from where the non-fixed
 * components end. One extra bottom row is added for a back button when a parent layout is set.
 * Titles and labels go through the TranslationProvider, taking the first translated line where one
 * string is needed. updateView reopens the view when the needed row count changes, because onOpen
 * picks the container type from the rows.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.ContainerFrame;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.ContainerType;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.OpenViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.pagination.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.ClickableComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.DisplayableComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.Size;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.internal.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.internal.actions.ClickActionsFacade;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.translation.Translatable;
import com.norsavo.phoenixcrates.lib.common.utils.translation.TranslationProvider;
import com.norsavo.phoenixcrates.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.lang.Validate;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class CustomLayout extends ContainerFrame {
    protected TranslationProvider translationProvider;
    protected Translatable title;
    /**
     * Layout opened by the back button. When non-null it also adds one row in getNeededRows.
     */
    private final CustomLayout parent;
    /**
     * Held in a HashSet, so render and click order follow hash order, not insertion order. Adding
     * the same instance twice keeps one entry.
     */
    private Set<DisplayableComponent> customComponents = new HashSet<>();

    public CustomLayout(JavaPlugin plugin, TranslationProvider translationProvider, Translatable title, CustomLayout parent) {
        super(plugin);
        this.translationProvider = translationProvider;
        this.title = title;
        this.parent = parent;
    }

    public void addComponent(DisplayableComponent component) {
        customComponents.add(component);
    }

    public ClickableComponent createComponent(ComponentData data) {
        // Defaults are no display actions, a click handler that does nothing, and a 1x1 size.
        return createComponent(data, new ArrayList<>(), click -> {});
    }
    public ClickableComponent createComponent(ComponentData data, List<ClickAction> actions, Consumer<ClickViewContext> clickConsumer) {
        return createComponent(data, actions, clickConsumer, new Size(1, 1));
    }
    public ClickableComponent createComponent(ComponentData data, List<ClickAction> actions, Consumer<ClickViewContext> clickConsumer, Size size) {
        Validate.notNull(actions);
        Validate.notNull(clickConsumer);
        // This anonymous component ignores the clickActions map: its lore lists the given actions,
        // and a click goes straight to clickConsumer. Unlike the base render, it sets no
        // HIDE_ATTRIBUTES flag and has no extra display section. Its error lines also come before
        // the action lines rather than after them.
        ClickableComponent component = (ClickableComponent) new ClickableComponent(this, data) {
            @Override
            public void onPrepare(ContainerView view) {}

            @Override
            public void onRender(RenderViewContext context) {
                VirtualItem item = new VirtualItem();
                item.withItem(getData().getItem());
                item.withDisplayName("§a" + t(getData().getTitle())[0]);
                List<String> lore = new ArrayList<>();
                for (String line : t(getData().getDescription())) {
                    lore.add("§7" + line);
                }

                // Each error condition is evaluated on every render, and a true one appends its
                // message in red.
                for (Map.Entry<Supplier<Boolean>, String> entry : ((Map<Supplier<Boolean>, String>) errors).entrySet()) {
                    if (entry.getKey().get()) {
                        lore.add(String.format("§c%s", entry.getValue()));
                    }
                }

                item.withLore(ClickActionsFacade.applyActions(CustomLayout.this, lore, getDisplayActions()));
                item.withSlot(getData().getSlot());
                item.render(context);
            }

            @Override
            public List<String> getRenderDisplay(RenderViewContext context) {
                return new ArrayList<>();
            }

            @Override
            public void onClick(ClickViewContext context) {
                // A locked component swallows the click before the consumer runs.
                if (locked.test(this))
                    return;
                clickConsumer.accept(context);
            }

            @Override
            public List<ClickAction> getDisplayActions() {
                return actions;
            }

            @Override
            public boolean isClicking(ClickViewContext context) {
                return getData().getSlot() == context.getRawSlot();
            }

            @Override
            public int getSlot(ContainerView view) {
                return getData().getSlot();
            }
        }.setSize(view -> size);
        return component;
    }

    @Override
    public void onPrepare(ContainerView view) {
        for (DisplayableComponent component : customComponents)
            component.onPrepare(view);
    }

    @Override
    public void onOpen(OpenViewContext context) {
        // The first translated line becomes the title, and the container type is picked from the
        // row count computed at open time.
        context.setContainerTitle(t(getTitle())[0]);
        context.setContainerType(ContainerType.fromRows(getNeededRows(context.getContainerView())));
    }

    /**
     * Fixed-position and zero-height components are ignored. For the others, the last row reached
     * (y plus height minus one) is clamped to 1..6 and the largest is kept. Example: y 2 with
     * height 3 reaches row 4, giving 4 + 1 = 5 rows, or 6 with a parent. With nothing counted,
     * maxRows stays 1, giving 2 rows, or 3 with a parent.
     */
    protected int getNeededRows(ContainerView view) {
        int minRows = 6;
        int maxRows = 1;
        for (DisplayableComponent component : customComponents) {
            if (component.isFixedPosition())
                continue;
            int y = InventoryUtil.getXYPosition(component.getSlot(view))[1];
            int height = component.getSize().apply(view).height;
            if (height == 0)
                continue;
            y += height - 1;
            y = MathUtil.clamp(y, 1, 6);
            minRows = Math.min(minRows, y);
            maxRows = Math.max(maxRows, y);
        }
        int rows = maxRows + 1;
        if (parent != null)
            rows++;
        return MathUtil.clamp(rows, 1, 6);
    }

    @Override
    public void onRender(RenderViewContext context) {
        // An empty layout draws nothing, not even the back bar.
        if (customComponents.isEmpty())
            return;

        // With a parent, the container's last row is filled with black panes. Slot x=5 on that row
        // holds the go-back feather, which opens the parent for the same viewer.
        if (parent != null) {
            for (int x = 1; x <= 9; x++) {
                context.setSlot(x, context.getContainerType().getRows(), ItemBuilder.of(XMaterial.BLACK_STAINED_GLASS_PANE).setDisplayName("§2"));
                context.setSlot(5, context.getContainerType().getRows(), ItemBuilder.of(XMaterial.FEATHER).setDisplayName("§6" + t("labels.go-back")[0]), click -> parent.open(context.getViewer()));
            }
        }
        for (DisplayableComponent component : customComponents) {
            // onPreRender runs just before onRender for each component.
            component.onPreRender(context);
            component.onRender(context);
        }
    }

    @Override
    public void onClick(ClickViewContext context) {
        // A slot that already has a consumer registered on the view is left to that consumer, and
        // components are not asked.
        Consumer<ClickViewContext> consumer = context.getContainerView().getConsumers()[context.getRawSlot()];
        if (consumer != null)
            return;

        // Walks a reversed copy of the set, so the first match in reverse iteration order gets the
        // click and the loop stops there.
        List<DisplayableComponent> copy = Lists.newArrayList(customComponents);
        Collections.reverse(copy);
        for (DisplayableComponent component : copy) {
            if (component.isClicking(context)) {
                component.onClick(context);
                // The client's inventory is resent one tick later, once the click has been
                // handled.
                Bukkit.getScheduler().runTaskLater(getPlugin(), () -> context.getViewer().updateInventory(), 1);
                break;
            }
        }
    }

    @Override
    public void updateView(ContainerView view) {
        clearNonPersistentMetadata(view);
        // A different row count needs a differently sized container, so the view is reopened.
        // Otherwise it is refreshed in place.
        if (getNeededRows(view) != view.getContainerType().getRows())
            open(view);
        else
            super.updateView(view);
    }

    protected int getSlot(int x, int y) {
        return InventoryUtil.getPositionRaw(x, y);
    }

    @Override
    public void open(Player viewer) {
        // Each call builds a new CustomLayoutView for that player.
        open(new CustomLayoutView(this, viewer));
    }


    protected String[] t(String key, Object... arguments) {
        return translationProvider.translate(Translatable.key(key, arguments));
    }

    protected String[] t(Translatable key) {
        return translationProvider.translate(key);
    }

    /**
     * Returns the first line of the labels.yes-word or labels.no-word translation.
     */
    protected String t(boolean state) {
        String key = state ? "labels.yes-word" : "labels.no-word";
        return translationProvider.translate(Translatable.key(key))[0];
    }

    public TranslationProvider getTranslationProvider() {
        return translationProvider;
    }

    public Translatable getTitle() {
        return title;
    }

    public CustomLayout getParent() {
        return parent;
    }

    public Set<DisplayableComponent> getCustomComponents() {
        return customComponents;
    }

    /**
     * The cast in getContainer holds because the constructor only accepts a CustomLayout.
     */
    public static class CustomLayoutView extends ContainerView {
        public CustomLayoutView(CustomLayout container, Player viewer) {
            super(container, viewer);
        }

        @Override
        public CustomLayout getContainer() {
            return (CustomLayout) super.getContainer();
        }
    }
}
