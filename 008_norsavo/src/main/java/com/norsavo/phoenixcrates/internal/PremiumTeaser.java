/*
 * Gates editor features behind the premium edition when the plugin runs as the lite edition, and
 * tells players where to compare the editions. lock registers a clickable component together with
 * its feature key and condition in a weakly keyed map, adds a warning lore line and makes the item
 * glow. handleEditorClick later looks the clicked component up in that map and, when its condition
 * holds, closes the inventory and sends the teaser. The send methods build the chat text from
 * translation keys: clickable links for players, a plain line with the address for the console,
 * and a readable address for Bedrock players. Outside the lite edition, lock, handleEditorClick
 * and sendLimitLine do nothing.
 */
package com.norsavo.phoenixcrates.internal;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.bedrock.Bedrock;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.ClickableComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.DisplayableComponent;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.sdk.compat.Enchants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class PremiumTeaser {

    private static final String COMPARE_URL = "https://www.crates-docs.example/docs/crates/lite-vs-premium";

    /**
     * Weak keys let an entry disappear once its component is no longer referenced elsewhere, so
     * editor menus that are thrown away do not pile up here; the synchronized wrapper guards the
     * map against concurrent access.
     */
    private static final Map<ClickableComponent<?>, Entry> LOCKED_COMPONENTS = Collections
            .synchronizedMap(new WeakHashMap<>());

    private static final String TITLE_COLOR = "&#ffd500";
    private static final String TITLE_SUFFIX = " &8(Premium)";

    /**
     * Matches a leading run of colour or format codes, each being & or § followed by either #hex6
     * or one legacy code character. For example, "&a&lKey" loses "&a&l", leaving "Key" to be
     * recoloured.
     */
    private static final Pattern LEADING_COLORS = Pattern.compile("^(?:[&§](?:#[0-9a-fA-F]{6}|[0-9a-fk-orA-FK-OR]))+");

    private PremiumTeaser() {
    }

    /**
     * Prepends the fixed title colour and appends the grey "(Premium)" suffix after stripping the
     * name's own leading codes, so the title colour is not overridden by them.
     */
    public static String title(final String name) {
        return TITLE_COLOR + LEADING_COLORS.matcher(name).replaceFirst("") + TITLE_SUFFIX;
    }

    public static Translatable title(final Translatable name) {
        return name.postProcessor(PremiumTeaser::title);
    }

    public static boolean isLite() {
        return Crates.getPlugin().getEdition() == Edition.LITE;
    }

    /**
     * The feature key becomes the campaign value, so each teaser link is tagged with the feature
     * that triggered it.
     */
    public static String url(final String feature) {
        return COMPARE_URL + "?utm_source=plugin&utm_medium=lite&utm_campaign=" + feature;
    }

    public static Translatable loreLine() {
        return Translatable.key("premium-teaser.lore");
    }

    /**
     * Resolves the same translation key as loreLine, but into ready strings for chat rather than a
     * Translatable for lore.
     */
    public static String[] limitLine() {
        return Translations.t("premium-teaser.lore");
    }

    public static <C extends ClickableComponent<?>> C lock(final C component, final String feature) {
        return lock(component, () -> true, feature);
    }

    public static <C extends ClickableComponent<?>> C lock(final C component, final boolean condition, final String feature) {
        return lock(component, () -> condition, feature);
    }

    /**
     * The condition is checked twice: once here, to decide the glow at lock time, and again on
     * each click in handleEditorClick. A condition that changes later therefore updates the
     * blocking but not the glow.
     */
    public static <C extends ClickableComponent<?>> C lock(final C component, final Supplier<Boolean> condition, final String feature) {
        if (!isLite())
            return component;

        component.addWarning(condition, loreLine());
        LOCKED_COMPONENTS.put(component, new Entry(feature, condition));

        final ComponentData data = component.getData();
        // The glowing copy replaces the item only through new component data, leaving the original
        // ItemStack untouched.
        if (condition.get() && data != null && data.getItem() != null)
            component.setData(data.withItem(glowing(data.getItem())));
        return component;
    }

    /**
     * Adds a hidden UNBREAKING enchant so the item shows the enchantment glint without an enchant
     * line. If the item has no meta, the clone is returned unchanged.
     */
    public static ItemStack glowing(final ItemStack item) {
        final ItemStack copy = item.clone();
        final ItemMeta meta = copy.getItemMeta();
        if (meta == null)
            return copy;
        meta.addEnchant(Enchants.of("UNBREAKING"), 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        copy.setItemMeta(meta);
        return copy;
    }

    /**
     * Returns true when the click was taken over by the teaser. Only the topmost clickable
     * component under the click decides: if it is not locked, or its condition is false, the
     * method returns false without checking the components beneath it.
     */
    public static boolean handleEditorClick(final Map<String, DisplayableComponent> components,
                                            final ClickViewContext context) {
        if (!isLite())
            return false;

        final List<DisplayableComponent> copy;
        // Copying under the map's own monitor lets the loop run without holding the lock, and
        // keeps concurrent changes to the map from breaking the iteration.
        synchronized (components) {
            copy = new ArrayList<>(components.values());
        }
        Collections.reverse(copy); // later-added components are checked first

        for (final DisplayableComponent component : copy) {
            if (!(component instanceof ClickableComponent))
                continue;
            final ClickableComponent<?> clickable = (ClickableComponent<?>) component;
            if (!clickable.isClicking(context))
                continue;
            final Entry entry = LOCKED_COMPONENTS.get(clickable);
            if (entry != null && entry.condition.get()) {
                sendAndClose(context.getViewer(), entry.feature);
                return true;
            }
            return false;
        }
        return false;
    }

    public static void sendAndClose(final Player player, final String feature) {
        // Called before closeInventory, so EditorFacade is told about the player before the close
        // happens.
        EditorFacade.keepAfterTeaser(player);
        player.closeInventory();
        send(player, feature);
    }

    public static void send(final CommandSender sender, final String feature) {
        // Only the first line of each translation is used for the prefix and the feature name,
        // since they are placeholders inside another message.
        final String prefix = Translations.t("plugin-prefix")[0];
        final String name = Translations.t("premium-teaser.features." + feature)[0];
        final String url = url(feature);
        // The console cannot click, so it gets a separate message with the address in its text.
        if (!(sender instanceof Player)) {
            Translations.send(sender, Translations.t("premium-teaser.console",
                    "%prefix%", prefix, "%feature%", name, "%url%", url));
            return;
        }

        final String[] message = Translations.t("premium-teaser.message", "%prefix%", prefix, "%feature%", name);
        sendLink((Player) sender, message, url);
    }

    /**
     * Sends the limit line without a feature name, for places where a limit was reached rather
     * than a feature locked.
     */
    public static void sendLimitLine(final CommandSender sender, final String feature) {
        if (!isLite())
            return;
        final String url = url(feature);
        if (!(sender instanceof Player)) {
            Translations.send(sender, Translations.t("premium-teaser.console-limit",
                    "%prefix%", Translations.t("plugin-prefix")[0], "%url%", url));
            return;
        }
        sendLink((Player) sender, PremiumTeaser.limitLine(), url);
    }

    public static void sendBedrockUrl(final Player player, final String url) {
        // Only Bedrock players get this plain-text copy, since the clickable parts sent by
        // sendLink are of no use to them.
        if (url == null || url.isEmpty() || !Bedrock.isBedrock(player))
            return;
        Translations.send(player, Translations.t("bedrock-link",
                "%prefix%", Translations.t("plugin-prefix")[0], "%url%", readableUrl(url)));
    }

    public static String readableUrl(final String url) {
        final String readable = url.replaceFirst("^https?://", "").replaceFirst("^www\\.", "");
        final int query = readable.indexOf('?');
        return query < 0 ? readable : readable.substring(0, query);
    }

    /**
     * Every colour segment of every line carries the same click-to-open and hover text, so a click
     * anywhere on the message opens the link; each line goes out as its own chat message.
     */
    private static void sendLink(final Player player, final String[] lines, final String url) {
        @SuppressWarnings("deprecation")
        final BaseComponent[] hover = TextComponent.fromLegacyText(Translations.t("premium-teaser.hover")[0]);
        for (final String line : lines) {
            @SuppressWarnings("deprecation") final BaseComponent[] parts = TextComponent.fromLegacyText(line);
            for (final BaseComponent part : parts) {
                part.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, url));
                part.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, hover));
            }
            player.spigot().sendMessage(parts);
        }
        sendBedrockUrl(player, url);
    }

    /**
     * Pairs the feature key used for the teaser text and link with the condition that decides
     * whether a click is blocked.
     */
    private static final class Entry {
        private final String feature;
        private final Supplier<Boolean> condition;

        private Entry(final String feature, final Supplier<Boolean> condition) {
            this.feature = feature;
            this.condition = condition;
        }
    }
}
