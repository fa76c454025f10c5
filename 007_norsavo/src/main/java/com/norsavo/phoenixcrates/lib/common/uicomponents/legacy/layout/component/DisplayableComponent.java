/*
 * Common base for everything a CustomLayout holds. It keeps the owning layout, the component data,
 * a per-view size and whether the component counts toward the layout's row calculation. Subclasses
 * supply rendering, click handling, slot lookup and the listed display actions. The t helpers
 * route text through the layout's translation provider, and the r helpers apply the plugin's
 * placeholder and color replacement.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component;

import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.CustomLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.Size;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.internal.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.utils.translation.Translatable;
import com.norsavo.phoenixcrates.lib.common.utils.utility.PlaceholderUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class DisplayableComponent {
    /**
     * Shared by all components, so ids run "0", "1", "2" in construction order and stay distinct
     * even when components are built on several threads.
     */
    public static AtomicInteger INCREMENT = new AtomicInteger();

    protected String id = String.valueOf(INCREMENT.getAndIncrement());
    protected final CustomLayout layout;
    /**
     * Computed per view, with a 1x1 default. Its height is what CustomLayout.getNeededRows reads.
     */
    protected Function<ContainerView, Size> size = view -> new Size(1, 1);
    private ComponentData data;
    /**
     * When true, getNeededRows skips this component, so it never grows the menu.
     */
    private boolean fixedPosition;

    protected DisplayableComponent(CustomLayout layout, ComponentData data) {
        this.layout = layout;
        this.data = data;
    }
    public JavaPlugin getPlugin() {
        return layout.getPlugin();
    }
    public abstract void onPrepare(ContainerView view);
    /**
     * Runs right before onRender and does nothing unless overridden.
     */
    public void onPreRender(RenderViewContext context) {}
    public abstract void onRender(RenderViewContext context);
    @Deprecated public abstract void onClick(ClickViewContext context);
    @Deprecated public abstract boolean isClicking(ClickViewContext context);
    public abstract List<ClickAction> getDisplayActions();
    public abstract int getSlot(ContainerView view);
    protected String r(String message, Object... values) {
        return PlaceholderUtil.replacePlaceholdersAndColors(getPlugin(), message, values);
    }
    protected List<String> r(List<String> message, Object... values) {
        return PlaceholderUtil.replacePlaceholdersAndColors(getPlugin(), message, values);
    }

    protected String[] t(String key, Object... arguments) {
        return layout.getTranslationProvider().translate(Translatable.key(key, arguments));
    }

    /**
     * Attaches the arguments to the given key before translating.
     */
    protected String[] t(Translatable key, Object... arguments) {
        return layout.getTranslationProvider().translate(key.arguments(arguments));
    }

    protected String[] t(Translatable key) {
        return layout.getTranslationProvider().translate(key);
    }

    /**
     * Returns the first line of the yes or no label.
     */
    protected String t(boolean state) {
        String key = state ? "labels.yes-word" : "labels.no-word";
        return layout.getTranslationProvider().translate(Translatable.key(key))[0];
    }

    public String getId() {
        return id;
    }
    public CustomLayout getLayout() {
        return layout;
    }
    public Function<ContainerView, Size> getSize() {
        return size;
    }
    public ComponentData getData() {
        return data;
    }
    public boolean isFixedPosition() {
        return fixedPosition;
    }
    public DisplayableComponent setSize(Function<ContainerView, Size> size) {
        this.size = size;
        return this;
    }
    public DisplayableComponent setData(ComponentData data) {
        this.data = data;
        return this;
    }
    public DisplayableComponent setFixedPosition(boolean fixedPosition) {
        this.fixedPosition = fixedPosition;
        return this;
    }
}
