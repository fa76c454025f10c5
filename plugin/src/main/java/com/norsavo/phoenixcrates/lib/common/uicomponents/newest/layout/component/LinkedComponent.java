package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component;

import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

/**
 * A button whose behaviour is supplied under a link id (e.g. "crate.lootbox.enabled") by the
 * add-on that owns the feature. The page passes what the handler needs as metadata. While nothing
 * is linked under the id, the fallback error shows and clicks do nothing.
 */
public class LinkedComponent extends ClickableComponent<LinkedComponent> {

    private static final Map<String, BiConsumer<LinkedComponent, ClickViewContext>> LINKS = new ConcurrentHashMap<>();

    private final String linkId;

    public LinkedComponent(SlotCompound slot, ComponentData data, String linkId) {
        super(slot, data);
        this.linkId = linkId;
    }

    /**
     * Installs the handler for a link id (called by the add-on providing it); null removes it.
     */
    public static void link(String linkId, BiConsumer<LinkedComponent, ClickViewContext> handler) {
        if (handler == null) LINKS.remove(linkId);
        else LINKS.put(linkId, handler);
    }

    public boolean isLinked() {
        return LINKS.containsKey(linkId);
    }

    public String getLinkId() {
        return linkId;
    }

    /**
     * Shown (as an error line) only while nothing is linked under the id.
     */
    public LinkedComponent setFallbackError(Translatable error) {
        addError(() -> !isLinked(), error);
        return this;
    }

    /**
     * Binds the action to the linked handler, looked up at click time.
     */
    public LinkedComponent setClickAction(ClickAction action) {
        setClickAction(action, (component, context) -> {
            BiConsumer<LinkedComponent, ClickViewContext> handler = LINKS.get(linkId);
            if (handler != null) handler.accept(component, context);
        });
        return this;
    }

    @Override
    public List<String> getRenderDisplay(RenderViewContext context) {
        return new ArrayList<>();
    }
}
