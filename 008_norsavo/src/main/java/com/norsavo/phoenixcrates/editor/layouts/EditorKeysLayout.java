/*
 * Keys editor screen holding one paginated list of every registered key, with paging controls at
 * columns 1 and 9 of row 3. Each key is shown with its own item, a formatted name and lore giving
 * its enabled flag and linked-crate count. A plain left click opens EditorKeyLayout for that key
 * and a shift-left click gives the key to the viewer. An add button builds a default key and opens
 * its editor; in Lite the number of registered keys is capped at LITE_KEY_LIMIT, both in how the
 * button looks and in what its click does.
 */
package com.norsavo.phoenixcrates.editor.layouts;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.editor.layouts.key.EditorKeyLayout;
import com.norsavo.phoenixcrates.facades.KeyFacade;
import com.norsavo.phoenixcrates.internal.LoreBuilder;
import com.norsavo.phoenixcrates.internal.PremiumTeaser;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickActionsFacade;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.managers.keys.Key;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class EditorKeysLayout extends EditorFacade.EditorLayout {
    /**
     * Maximum number of keys allowed in Lite edition.
     */
    private static final int LITE_KEY_LIMIT = 5;

    public EditorKeysLayout(EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.keys"), parent);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The key list is the only component on this screen.
        addComponent(view, new KeysListComponent());
    }

    public class KeysListComponent extends SimplePaginatedList<Key> {
        public KeysListComponent() {
            // The list source is a function of the view that asks the keys manager for its
            // registered keys, so the grid reflects the manager rather than a copy kept here.
            super(SlotCompound.fromGrid(10, 3, 7),
                    new PagingData(PaginationSettings.ItemsAlign.LEFT, SlotCompound.from(1, 3), SlotCompound.from(9, 3)),
                    view -> Crates.getKeysManager().getRegisteredKeys());
            this.setOnItemRender((context, index, item, key) -> item
                    .withItem(key.getPlainItem().build())
                    .withDisplayName(EditorKeysLayout.this.t("editor.keys.key.title", "%name%", key.getFormattedDisplayName(context.getViewer()), "%identifier%", key.getIdentifier())[0])
                    .withLore(LoreBuilder.builder(EditorKeysLayout.this)
                            .description(Translatable.key("editor.keys.key.description"))
                            .attribute(EditorKeysLayout.this.label("enabled"), key.isEnabled())
                            .attribute(EditorKeysLayout.this.label("crates-linked"), KeyFacade.getLinkedCrates(key).size())
                            .actions(ClickAction.NAVIGATE, new ClickAction(ClickAction.ClickType.SHIFT_LEFT, EditorKeysLayout.this.label("receive-key")))
                            .build()));
            // Shift-left gives the key and plain left opens its editor; right clicks, with or
            // without shift, do nothing.
            this.setOnItemClick((context, index, item) -> {
                Player player = context.getViewer();
                if (context.isShiftClick()) {
                    if (context.isLeftClick()) {
                        KeyFacade.giveKey(item, player, false);
                    }
                } else if (context.isLeftClick()) {
                    // Any failure while building or opening the key editor is reported to the
                    // player and the inventory is closed instead of leaving a stale view.
                    try {
                        new EditorKeyLayout(item, EditorKeysLayout.this).open(player);
                    } catch (Exception e) {
                        Translations.error(player, e);
                        player.closeInventory();
                    }
                }
            });
        }

        @Override
        public VirtualItem onPrepareAddItem(RenderViewContext context) {
            boolean lite = Crates.getPlugin().getEdition() == Edition.LITE;
            // Outside Lite this is always false. In Lite with 5 keys, 5 >= 5 makes it true; with 4
            // keys it is false.
            boolean limitReached = lite && Crates.getKeysManager().countRegisteredKeys() >= LITE_KEY_LIMIT;

            List<String> lore = new ArrayList<>(Arrays.asList(EditorKeysLayout.this.t("editor.keys.add.description")));
            // Lite-only counter after the title, such as " (4/5)" with 4 keys, preceded by a
            // colour code; empty outside Lite.
            String suffix = lite
                    ? " §8(" + Crates.getKeysManager().countRegisteredKeys() + "/" + LITE_KEY_LIMIT + ")"
                    : "";

            // The result is copied into a new ArrayList so that the limit lines can be appended
            // below.
            lore = new ArrayList<>(ClickActionsFacade.applyActions(EditorKeysLayout.this, lore, ClickAction.CREATE(ClickAction.ClickType.LEFT, EditorKeysLayout.this.label("key"))));
            // At the cap, an empty line, the upgrade line and the teaser lines are added under the
            // click hints.
            if (limitReached) {
                lore.add("");
                lore.add(EditorKeysLayout.this.t("plans.upgrade-at")[0]);
                lore.addAll(Arrays.asList(PremiumTeaser.limitLine()));
            }

            return VirtualItem.from(Material.LIME_STAINED_GLASS_PANE)
                    .withDisplayName(limitReached
                            ? PremiumTeaser.title(EditorKeysLayout.this.t("editor.keys.add.title")[0])
                            : EditorKeysLayout.this.t("editor.keys.add.title")[0] + suffix)
                    .withGlow(limitReached)
                    .withLore(lore)
                    .whenClick(click -> {
                        // Lite-only key cap — soft-lock instead of creating the key.
                        if (lite && Crates.getKeysManager().countRegisteredKeys() >= LITE_KEY_LIMIT) {
                            // The count is taken again at click time rather than reusing
                            // limitReached, so keys added after this button was rendered still
                            // count; over the cap the teaser is sent and no key is built.
                            PremiumTeaser.sendAndClose(click.getViewer(), "key-limit");
                            return;
                        }
                        Player player = click.getViewer();
                        try {
                            // The freshly built default key goes straight into the key editor,
                            // which receives this layout as its parent.
                            Key newKey = Key.buildDefault(null);
                            new EditorKeyLayout(newKey, EditorKeysLayout.this).open(player);
                        } catch (Exception e) {
                            Translations.error(player, e);
                            player.closeInventory();
                        }
                    });
        }
    }
}
