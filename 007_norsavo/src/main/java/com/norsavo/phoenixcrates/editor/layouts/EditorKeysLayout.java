/*
 * Lists every registered key in a paginated editor menu and lets the viewer open a key's editor,
 * receive a key, or create a new one. EditorKeysLayout's only job in onPrepare is to add a
 * KeysListComponent. That component takes its items from the keys manager through a lambda and
 * renders one item per key, showing its enabled state and how many crates are linked to it. Clicks
 * on a key go either to KeyFacade.giveKey or to a new EditorKeyLayout. The add button builds a
 * default key and opens the same key editor, and on the LITE edition it refuses once
 * LITE_KEY_LIMIT keys exist.
 */
package com.norsavo.phoenixcrates.editor.layouts;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.editor.layouts.key.EditorKeyLayout;
import com.norsavo.phoenixcrates.facades.KeyFacade;
import com.norsavo.phoenixcrates.internal.LoreBuilder;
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
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.managers.keys.Key;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.entity.Player;

public class EditorKeysLayout extends EditorFacade.EditorLayout {
    /**
     * Key cap for the LITE edition. Both the add button's lore and its click handler compare the
     * registered count against it with >=, so with 5 keys the button shows the limit message and
     * ignores clicks.
     */
    private static final int LITE_KEY_LIMIT = 5;

    public EditorKeysLayout(EditorFacade.EditorLayout previous) {
        super(Translatable.key("editor.titles.keys"), previous);
    }

    @Override
    public void onPrepare(ContainerView view) {
        addComponent(view, new KeysListComponent());
    }

    /**
     * Non-static inner class so its lambdas can reach the enclosing layout through
     * EditorKeysLayout.this, for t and label translations and as the layout handed to LoreBuilder
     * and to each EditorKeyLayout.
     */
    public class KeysListComponent extends SimplePaginatedList<Key> {

        public KeysListComponent() {
            // Each key's item starts from its plain item. Its name is the first line of the
            // translated title with %name% and %identifier% filled in. Its lore shows the enabled
            // flag, the size of KeyFacade.getLinkedCrates, and hints for navigating and for
            // shift-left receiving.
            super(
                    // Define the slots for the paginated list
                    SlotCompound.fromGrid(10, 3, 7),

                    // Define where the paging data will be and how it should be displayed
                    new PagingData(PaginationSettings.ItemsAlign.LEFT, SlotCompound.from(1, 3), SlotCompound.from(9, 3)),

                    // Define the items for this paginated list
                    context -> Crates.getKeysManager().getRegisteredKeys()
            );

            // Initialize the paginated list, setting the item rendering function.
            setOnItemRender((context, slot, item, key) ->
                item.withItem(key.getPlainItem().build())
                        // Set the display name
                        .withDisplayName(t("editor.keys.key.title", "%name%", key.getFormattedDisplayName(context.getViewer()), "%identifier%", key.getIdentifier())[0])

                        .withLore(LoreBuilder
                                .builder(EditorKeysLayout.this)
                                .description(Translatable.key("editor.keys.key.description"))
                                .attribute(label("enabled"), key.isEnabled())
                                .attribute(label("crates-linked"), KeyFacade.getLinkedCrates(key).size())
                                .actions(
                                        ClickAction.NAVIGATE,
                                        new ClickAction(ClickAction.ClickType.SHIFT_LEFT, label("receive-key"))
                                )
                                .build())
            );

            // Define what will happen when clicking on an item created by this paginated list
            setOnItemClick((context, slot, crateKey) -> {
                Player player = context.getViewer();

                // Check if the player wants to perform a manual action
                if (context.isShiftClick()) {
                    // Only shift-left gives the key. Any other shift click hits the return below
                    // and so never reaches the editor branch.
                    if (context.isLeftClick()) {
                        KeyFacade.giveKey(crateKey, player, false);
                    }

                    return;
                }

                // Without shift, only a left click opens the key editor; right and other clicks
                // end here.
                if (!context.isLeftClick()) {
                    return;
                }

                // Open the editor for the key.
                try {
                    new EditorKeyLayout(crateKey, EditorKeysLayout.this).open(player);
                } catch (Exception ex) {
                    // If building or opening the key editor throws, the viewer gets the translated
                    // error and the inventory is closed instead of staying on this list.
                    Translations.error(player, ex);
                    player.closeInventory();
                }
            });
        }

        @Override
        public VirtualItem onPrepareAddItem(RenderViewContext context) {
            // Check for "Add" button
            boolean isLite = Crates.getPlugin().getEdition() == Edition.LITE;
            // reachedLimit can only be true on LITE. For example, with 5 keys registered, 5 >= 5,
            // so the description gains a blank line and the limit message.
            boolean reachedLimit = isLite && Crates.getKeysManager().countRegisteredKeys() >= LITE_KEY_LIMIT;

            List<String> description = new ArrayList<>(Arrays.asList(t("editor.keys.add.description")));
            if (reachedLimit)  {
                description.add("");
                description.add("§cMaximum limit reached for lite version.");
            }

            // Suffix for the add title showing the current count over the limit, for example (3/5)
            // when three keys exist; other editions get an empty suffix.
            String limitText = isLite ? " §8(" + Crates.getKeysManager().countRegisteredKeys() + "/" + LITE_KEY_LIMIT + ")" : "";
            return VirtualItem.from(XMaterial.LIME_STAINED_GLASS_PANE)
                    .withDisplayName(t("editor.keys.add.title")[0] + limitText)
                    .withLore(ClickActionsFacade.applyActions(
                            EditorKeysLayout.this,
                            description,
                            ClickAction.CREATE(ClickAction.ClickType.LEFT, label("key"))
                    ))

                    // Listen for click and handle the behavior
                    .whenClick(click -> {
                        // Recounts at click time rather than reusing reachedLimit, because keys
                        // may have been registered after this item was built. At the limit the
                        // click does nothing.
                        if (isLite && Crates.getKeysManager().countRegisteredKeys() >= LITE_KEY_LIMIT) {
                            return;
                        }

                        Player player = click.getViewer();

                        try {
                            // The new key comes from Key.buildDefault and goes straight into the
                            // key editor; nothing in this handler registers it with the keys
                            // manager.
                            Key key =  Key.buildDefault(null);
                            new EditorKeyLayout(key, EditorKeysLayout.this).open(player);
                        } catch (Exception ex) {
                            Translations.error(player, ex);
                            player.closeInventory();
                        }
                    });
        }
    }
}
