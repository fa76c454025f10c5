package com.norsavo.phoenixcrates.editor.layouts;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.PremiumTeaser;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Editor page with the vendor's other plug-ins: one entry for each plug-in on this server that
 * shares an author with this one (name, version, description), then the store page that lists them
 * all. A click sends the entry's page as a chat link.
 */
public class OurPluginsLayout extends EditorFacade.EditorLayout {

    private static final String STORE_URL = "https://www.plugins.example/products";

    public OurPluginsLayout(EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.our-plugins"), parent);
    }

    public static void openFor(EditorFacade.EditorLayout parent, Player viewer) {
        new OurPluginsLayout(parent).open(viewer);
    }

    /**
     * The inventory is closed first so the chat line can be clicked. Every part of the text opens
     * the url and shows the hover; Bedrock players also get the address as plain text.
     */
    @SuppressWarnings("deprecation")
    public static void sendLink(Player viewer, String text, String hover, String url) {
        viewer.closeInventory();
        BaseComponent[] hoverText = TextComponent.fromLegacyText(hover);
        BaseComponent[] parts = TextComponent.fromLegacyText(text);
        for (BaseComponent part : parts) {
            part.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, url));
            part.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, hoverText));
        }
        viewer.spigot().sendMessage(parts);
        PremiumTeaser.sendBedrockUrl(viewer, url);
    }

    @Override
    public void onPrepare(ContainerView view) {
        Plugin own = getPlugin().getOriginal();
        List<String> authors = own.getDescription().getAuthors();
        int index = 0;
        for (Plugin other : Bukkit.getPluginManager().getPlugins()) {
            if (other == own || Collections.disjoint(authors, other.getDescription().getAuthors())) continue;
            String website = other.getDescription().getWebsite();
            List<String> lore = new ArrayList<>();
            if (other.getDescription().getDescription() != null) lore.add("§7" + other.getDescription().getDescription());
            if (website != null) lore.add("§8" + website);
            addComponent(view, createComponent(slot(index++),
                    createData(other.isEnabled() ? Material.ENCHANTED_BOOK : Material.BOOK,
                            Translatable.literal("§e" + other.getName() + " §7" + other.getDescription().getVersion()), Translatable.literal(lore)),
                    website == null ? new ArrayList<>() : Lists.newArrayList(new ClickAction(ClickAction.ClickType.LEFT, label("view-our-plugins"))),
                    context -> {
                        if (website != null) link(context.getViewer(), other.getName(), website);
                    }));
        }
        addComponent(view, createComponent(slot(index),
                createData(Material.EMERALD, Translatable.key("editor.main.our-plugins.title"), Translatable.key("editor.main.our-plugins.description")),
                Lists.newArrayList(new ClickAction(ClickAction.ClickType.LEFT, label("view-our-plugins"))),
                context -> link(context.getViewer(), t("editor.main.our-plugins.title")[0], STORE_URL)));
    }

    private static void link(Player viewer, String name, String url) {
        sendLink(viewer, Translations.t("editor.our-plugins.link", "%name%", name, "%url%", url)[0],
                Translations.t("editor.our-plugins.hover")[0], url);
    }

    // Seven entries a row, from the second column of the second row.
    private static SlotCompound slot(int index) {
        return SlotCompound.from(2 + index % 7, 2 + index / 7);
    }
}
