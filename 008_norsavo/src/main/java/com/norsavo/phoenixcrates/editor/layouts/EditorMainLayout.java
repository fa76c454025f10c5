/*
 * Root editor menu, shown in a 9x5 container titled with the current version. Rows 2 and 3 hold
 * cards for crates, keys, addons and menu layouts, a link card, a plugins card, a dashboard card
 * marked coming soon and a filler pane. Row 5 is a bar of black panes that is reused by the
 * changelog, migrations, close, reload and settings buttons. The two head items are built once
 * from texture strings into static fields and cloned each time they are used. In Lite the
 * menu-layouts card is locked and points at DummyLayout.
 */
package com.norsavo.phoenixcrates.editor.layouts;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.editor.layouts.menus.EditorMenuLayoutsLayout;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.PremiumTeaser;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.registries.animation.PhaseSetting;
import com.norsavo.phoenixcrates.sdk.compat.Materials;

import java.util.ArrayList;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class EditorMainLayout extends EditorFacade.EditorLayout {
    
    /**
     * Sent to the viewer as a clickable link by the link card.
     */
    private static final String DISCORD_URL = "https://plugins.example/media/discord";
    /**
     * Texture strings are passed unchanged to PhaseSetting.createHead to build the two head items.
     */
    private static final String DISCORD_TEXTURE = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNGQ0MjMzN2JlMGJkY2EyMTI4MDk3ZjFjNWJiMTEwOWU1YzYzM2MxNzkyNmFmNWZiNmZjMjAwMDAwMTFhZWI1MyJ9fX0=";
    private static final String OUR_PLUGINS_TEXTURE = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTQxZWFhNDA2NWUwYjVkMTVmOTA3OGEzZGMyZTZkMzQ0OWUxMjdkN2JjZjFhNmJiM2JmZGNlOGUzYjg4MjYzNiJ9fX0=";
    /**
     * Static cache shared by every instance, filled on the first onPrepare.
     */
    private static ItemStack discordHead, ourPluginsHead;
    
    public EditorMainLayout() {
        // The version string is substituted for %version%; the parent is null because this is the
        // root layout.
        super(Translatable.key("editor.titles.main", "%version%", PhoenixCrates.getLegacyInstance().getCurrentVersion().get()), null);
    }
    
    @Override
    public void onOpen(OpenViewContext context) {
        // t returns an array of lines; the first becomes the container title.
        context.setContainerTitle(t(this.getTitle())[0]);
        context.setContainerType(ContainerType.CONTAINER_9X5);
    }
    
    @Override
    public void onPrepare(ContainerView view) {
        boolean lite = Crates.getPlugin().getEdition() == Edition.LITE;
        // Both heads are assigned together, so checking discordHead alone is enough to know both
        // exist.
        if (discordHead == null) {
            discordHead = PhaseSetting.createHead(DISCORD_TEXTURE);
            ourPluginsHead = PhaseSetting.createHead(OUR_PLUGINS_TEXTURE);
        }
        
        addComponent(view, new NavigableComponent(SlotCompound.from(3, 2),
                createData(Material.CHEST, Translatable.key("editor.main.crates.title"), Translatable.key("editor.main.crates.description")), new EditorCratesLayout(this)));
        addComponent(view, new NavigableComponent(SlotCompound.from(4, 2),
                createData(Material.TRIPWIRE_HOOK, Translatable.key("editor.main.keys.title"), Translatable.key("editor.main.keys.description")), new EditorKeysLayout(this)));
        // The cached head is cloned so this card never holds the shared stack itself; clicking
        // sends the link message built from two translation lines.
        addComponent(view, createComponent(SlotCompound.from(6, 2),
                        createData(discordHead.clone(), Translatable.key("editor.main.discord.title"), Translatable.key("editor.main.discord.description")),
                        Lists.newArrayList(new ClickAction(ClickAction.ClickType.LEFT, label("join-discord"))),
                        context -> OurPluginsLayout.sendLink(context.getViewer(), Translations.t("editor.discord-link")[0], Translations.t("editor.discord-hover")[0], DISCORD_URL))
                        .setFixedPosition(true));
        addComponent(view, new NavigableComponent(SlotCompound.from(3, 3),
                createData(ItemBuilder.of(Materials.orElse("CAKE", Material.FIREWORK_ROCKET)).addItemFlags(Constants.ITEM_FLAGS),
                        Translatable.key("editor.main.addons.title"), Translatable.key("editor.main.addons.description")), new EditorAddonsLayout(this)));
        // Clicking opens the plugins list with this layout passed in along with the viewer.
        addComponent(view, createComponent(SlotCompound.from(7, 2),
                        createData(ourPluginsHead.clone(), Translatable.key("editor.main.our-plugins.title"), Translatable.key("editor.main.our-plugins.description")),
                        Lists.newArrayList(new ClickAction(ClickAction.ClickType.LEFT, label("view-our-plugins"))),
                        context -> OurPluginsLayout.openFor(this, context.getViewer())).setFixedPosition(true));
        // Menu Layouts — Lite-locked. Lite players see the lock card.
        if (lite) {
            addComponent(view, PremiumTeaser.lock(new NavigableComponent(SlotCompound.from(4, 3),
                            createData(Material.PAINTING, PremiumTeaser.title(Translatable.key("editor.main.menu-layouts.title")),
                                    Translatable.key("editor.main.menu-layouts.description")),
                            new DummyLayout(this))
                            .addError(Translatable.key("plans.upgrade-at"))
                            .setLocked(context -> true),
                    "menu-layouts"));
        } else {
            addComponent(view, new NavigableComponent(SlotCompound.from(4, 3),
                    createData(Material.PAINTING, Translatable.key("editor.main.menu-layouts.title"), Translatable.key("editor.main.menu-layouts.description")), new EditorMenuLayoutsLayout(this)));
        }
        // A card carrying only the coming-soon error and no click action.
        addComponent(view, createComponent(SlotCompound.from(6, 3),
                createData(Material.MAP, Translatable.key("editor.main.dashboard.title"), Translatable.key("editor.main.dashboard.description"))).addError(Translatable.key("editor.coming-soon")));
        // Blank grey pane used as filler, with empty name and lore.
        addComponent(view, createComponent(SlotCompound.from(7, 3),
                createData(Material.GRAY_STAINED_GLASS_PANE, Translatable.literal(""), Translatable.literal(new ArrayList<>()))));
        
        // Covers columns 1 to 9 of row 5 with black panes; the buttons added after this loop reuse
        // columns 2, 3, 5, 7 and 8 of the same row.
        for (int i = 1; i <= 9; i++) {
            addComponent(view, createComponent(SlotCompound.from(i, 5),
                    createData(Material.BLACK_STAINED_GLASS_PANE, Translatable.literal(""), Translatable.literal(new ArrayList<>())))
                    .setFixedPosition(true));
        }
        addComponent(view, new NavigableComponent(SlotCompound.from(2, 5),
                createData(Material.WRITABLE_BOOK, Translatable.key("editor.main.changelog.title"), Translatable.key("editor.main.changelog.description")), new EditorChangelogLayout(this)).setFixedPosition(true));
        addComponent(view, new NavigableComponent(SlotCompound.from(3, 5),
                createData(Materials.orElse("GUSTER_BANNER_PATTERN", Material.BONE_MEAL), Translatable.key("editor.main.migrations.title"), Translatable.key("editor.main.migrations.description")), new EditorMigrationsLayout(this)).setFixedPosition(true));
        // Closing the inventory is the only thing this button does.
        addComponent(view, createComponent(SlotCompound.from(5, 5),
                        createData(Material.BARRIER, label("leave"), Translatable.literal(new ArrayList<>())), Lists.newArrayList(ClickAction.legacy(ClickAction.ClickType.LEFT, "Close")), context -> context.getViewer().closeInventory()).setFixedPosition(true));
        // The reload request carries the viewer who clicked.
        addComponent(view, createComponent(SlotCompound.from(7, 5), createData(Material.EMERALD, Translatable.key("editor.main.reload.title"), Translatable.key("editor.main.reload.description")),
                        Lists.newArrayList(ClickAction.RELOAD), context -> PhoenixCrates.getLegacyInstance().requestReload(context.getViewer())).setFixedPosition(true));
        addComponent(view, new NavigableComponent(SlotCompound.from(8, 5),
                createData(Material.COMPARATOR, Translatable.key("editor.main.settings.title"), Translatable.key("editor.main.settings.description")), new EditorSettingsLayout(this)).setFixedPosition(true));
    }
    
    /**
     * Empty layout used as the navigation target of locked cards here and in
     * EditorEventActionsLayout; its title is a literal and its onPrepare adds nothing.
     */
    public static class DummyLayout extends EditorFacade.EditorLayout {
        public DummyLayout(EditorFacade.EditorLayout parent) {
            super(Translatable.literal("Dummy"), parent);
        }
        
        @Override
        public void onPrepare(ContainerView view) {
        }
    }
}
