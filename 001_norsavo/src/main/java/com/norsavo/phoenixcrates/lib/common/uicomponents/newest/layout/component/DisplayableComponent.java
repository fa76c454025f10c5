/*
 * Base for everything a container layout can draw. A component starts with a process-wide numeric
 * id and belongs to no view. linkView ties it to exactly one view whose container is a
 * ContainerLayout and gives it its final id. The translation helpers, getPlugin and
 * getContainerLayout all go through that view, so they work only after linking. The layout reads
 * the slot, fixed-position and visible flags when it sizes, renders and routes clicks.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component;

import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.utility.PlaceholderUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.Validate;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class DisplayableComponent {

    /**
     * Static and shared by all components. It supplies the id only until linkView replaces it.
     */
    public static AtomicInteger DEFAULT_INCREMENT = new AtomicInteger();

    protected String id = String.valueOf(DEFAULT_INCREMENT.getAndIncrement());
    private ContainerView view;
    private SlotCompound slot;

    private ComponentData data;
    private boolean fixedPosition;
    private boolean visible;

    protected DisplayableComponent(SlotCompound slot, ComponentData data) {
        this.slot = slot;
        this.data = data;
    }

    public void linkView(ContainerView view, String id) {
        // Relinking to the same view is allowed and just resets the id. Linking a component that
        // belongs to a different view is rejected.
        Validate.isTrue(this.view == null || this.view.equals(view), "View already linked");
        Validate.isTrue(view.getContainer() instanceof ContainerLayout, "The view is not suitable for dealing with displayable components. (Expected container ContainerLayout)");
        this.view = view;
        this.id = id;
    }

    public ContainerView getContainerView() {
        // Throws NullPointerException with this message while the component is not linked.
        return Objects.requireNonNull(this.view, "Container View is not linked");
    }

    public ContainerLayout getContainerLayout() {
        Validate.isTrue(getContainerView().getContainer() instanceof ContainerLayout, "The container view is not suitable for dealing with displayable components. (Expected ContainerLayout)");
        return (ContainerLayout) view.getContainer();
    }

    public ServerPlugin getPlugin() {
        // Reads the field directly, so calling it before linkView fails with a
        // NullPointerException.
        return view.getPlugin();
    }

    public abstract void onInitialize(ContainerView view);

    public abstract void onPrepare(ContainerView view);

    /**
     * No-op by default. ContainerLayout calls it just before onRender and then checks the visible
     * flag again.
     */
    public void onPreRender(RenderViewContext context) {
    }

    public abstract void onRender(RenderViewContext context);

    public abstract List<ClickAction> getDisplayActions();

    @Deprecated
    protected String _r(String message, Object... values) {
        return PlaceholderUtil.replacePlaceholdersAndColors(getPlugin(), message, values);
    }

    @Deprecated
    protected List<String> _r(List<String> message, Object... values) {
        return PlaceholderUtil.replacePlaceholdersAndColors(getPlugin(), message, values);
    }

    @Deprecated
    protected String[] _t(String key, Object... arguments) {
        // Each translation helper resolves through the linked layout's provider, so it fails the
        // same way getContainerView does when the component has no view.
        return getContainerLayout().getTranslationProvider().translate(Translatable.key(key, arguments));
    }

    @Deprecated
    protected String[] _t(Translatable key, Object... arguments) {
        return getContainerLayout().getTranslationProvider().translate(key.arguments(arguments));
    }

    @Deprecated
    protected String[] _t(Translatable key) {
        return getContainerLayout().getTranslationProvider().translate(key);
    }

    @Deprecated
    protected String _t(boolean state) {
        String key = state ? "labels.yes-word" : "labels.no-word";
        // Yields only the first line of the yes/no word, as used for boolean attribute values.
        return getContainerLayout().getTranslationProvider().translate(Translatable.key(key))[0];
    }


    public String getId() {
        return id;
    }

    public SlotCompound getSlot() {
        return slot;
    }

    public ComponentData getData() {
        return data;
    }

    public boolean isFixedPosition() {
        // When true, ContainerLayout.getNeededRows ignores this component when choosing the row
        // count.
        return fixedPosition;
    }

    public boolean isVisible() {
        return visible;
    }

    public DisplayableComponent setSlot(SlotCompound slot) {
        this.slot = slot;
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

    public DisplayableComponent setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
