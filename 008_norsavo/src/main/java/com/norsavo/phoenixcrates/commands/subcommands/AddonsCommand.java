package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.sdk.plugin.addons.Addon;
import com.norsavo.phoenixcrates.bedrock.Bedrock;
import com.norsavo.phoenixcrates.internal.OfficialAddon;
import com.norsavo.phoenixcrates.internal.PremiumTeaser;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.api.NorsaVoAPI;
import com.norsavo.phoenixcrates.lib.common.utils.api.Product;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.apache.commons.lang3.Validate;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Lists the official add-ons and reports which of them are installed, fetched from the product API,
 * followed by the other loaded add-ons. Installed ones are listed first; missing ones follow, each
 * with a clickable link to its product page. The lookup runs asynchronously off the main thread.
 */
public class AddonsCommand extends CrateCommandExecutable {
	/**
	 * Products whose name contains this text, compared in lower case, are left out of the list.
	 */
	private static final String DISCONTINUED = "(discontinued)";
	private static final String PRODUCT_URL = "https://www.plugin-store.example/product/";

	/**
	 * A null url means the entry gets no link.
	 */
	@lombok.Value
	private static class Entry {
		boolean installed;
		/** The product page, for a clickable chat link. */
		String url;
	}

	@Override
	public void onExecute(NodeInvocationContext context) {
		Object actor = context.getIssuer().raw();
		// Any other issuer makes Validate throw IllegalArgumentException.
		Validate.isTrue(actor instanceof CommandSender, "Actor not command sender");
		CommandSender sender = (CommandSender) actor;
		PhoenixCrates plugin = PhoenixCrates.getLegacyInstance();
		String productId = plugin.getPlatform().getProductId();

		// The product API call runs on the async service. Any failure becomes an empty catalog
		// plus an error text, so both sections still print, after an unavailable notice.
		Utilities.getAsyncService().execute(() -> {
			List<Product> catalog;
			String error = null;
			try {
				catalog = NorsaVoAPI.fetchProductAddons(productId);
			} catch (Exception ex) {
				catalog = Collections.emptyList();
				// If the exception has no message, its class name is used instead.
				error = ex.getMessage() == null ? ex.getClass().getSimpleName() : ex.getMessage();
			}
			// These are effectively final copies for the lambda below.
			List<Product> fetched = catalog;
			String fetchError = error;
			// Back to the server thread to reply.
			Crates.getScheduler().runSync(() -> sendList(sender, plugin, fetched, fetchError));
		});
	}

	private void sendList(CommandSender sender, PhoenixCrates plugin, List<Product> catalog, String error) {
		// Everything currently loaded: official add-ons are matched by their main class, anything
		// left over is a third-party (or internal) addon and gets listed on its own.
		Map<String, Addon> loadedByClass = new TreeMap<>();
		for (Addon addon : plugin.getAddonRegistry().getAddonsLookupMap().values()) {
			// Keyed by class name, so loaded add-ons of the same class collapse into one entry.
			loadedByClass.put(addon.getClass().getName(), addon);
		}

		// Sorted case-insensitively. Names differing only in case share one entry, and the later
		// product wins.
		Map<String, Entry> official = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		Set<String> officialClasses = new HashSet<>();
		for (Product product : catalog) {
			String name = product.getName();
			if (name == null || name.toLowerCase().contains(DISCONTINUED)) {
				continue;
			}

			String slug = slugOf(product);
			OfficialAddon known = OfficialAddon.byProductId(slug);
			// A product with no OfficialAddon match is listed but never shown as installed.
			boolean installed = known != null && loadedByClass.containsKey(known.getMainClass());
			if (known != null) {
				// The class is recorded so the loaded addon is not repeated under third-party.
				officialClasses.add(known.getMainClass());
			}

			// An empty slug gives no link.
			official.put(displayName(name),
					new Entry(installed, slug.isEmpty() ? null : PRODUCT_URL + slug));
		}

		Map<String, Entry> thirdParty = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (Map.Entry<String, Addon> loaded : loadedByClass.entrySet()) {
			if (!officialClasses.contains(loaded.getKey())) {
				// Third-party entries are always installed and never linked.
				thirdParty.put(loaded.getValue().getName(), new Entry(true, null));
			}
		}

		if (error != null) {
			Translations.send(sender, Translations.t("addons-list-unavailable", "%error%", error));
		}
		sendSection(sender, "addons-list-official-header", official);
		sendSection(sender, "addons-list-third-party-header", thirdParty);
	}

	private void sendSection(CommandSender sender, String headerKey, Map<String, Entry> entries) {
		// Installed first, missing after.
		List<Map.Entry<String, Entry>> ordered = new ArrayList<>();
		int installed = 0;
		for (Map.Entry<String, Entry> entry : entries.entrySet()) {
			if (entry.getValue().isInstalled()) {
				// Installed entries are inserted at index installed, which keeps alphabetical
				// order within both groups. A(missing), B, C(installed) becomes B, C, A.
				ordered.add(installed++, entry);
			} else {
				ordered.add(entry);
			}
		}

		Translations.send(sender, Translations.t(headerKey,
				"%installed%", installed,
				"%total%", ordered.size()));
		if (ordered.isEmpty()) {
			Translations.send(sender, Translations.t("addons-list-none"));
			return;
		}

		String separator = Translations.t("addons-list-separator")[0];
		// Non-players get one plain line with no links.
		if (!(sender instanceof Player)) {
			List<String> names = new ArrayList<>();
			for (Map.Entry<String, Entry> entry : ordered) {
				names.add(format(entry));
			}
			Translations.send(sender, String.join(separator, names));
			return;
		}

		// Entries on one line: each name with a link opens its page and shows the localized tooltip,
		// the separator and colors carried by the legacy translations.
		BaseComponent[] hover = TextComponent.fromLegacyText(Translations.t("addons-list-hover")[0]);
		List<BaseComponent> line = new ArrayList<>();
		for (Map.Entry<String, Entry> entry : ordered) {
			if (!line.isEmpty()) {
				// The separator goes before every entry except the first.
				line.addAll(Arrays.asList(TextComponent.fromLegacyText(separator)));
			}
			BaseComponent[] parts = TextComponent.fromLegacyText(format(entry));
			String url = entry.getValue().getUrl();
			if (url != null && !url.isEmpty()) {
				for (BaseComponent part : parts) {
					part.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, url));
					part.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, hover));
				}
			}
			line.addAll(Arrays.asList(parts));
		}
		((Player) sender).spigot().sendMessage(line.toArray(new BaseComponent[0]));

		// Only Bedrock players get the extra plain-text lines.
		if (!Bedrock.isBedrock((Player) sender)) {
			return;
		}
		// Bedrock players also get each address spelled out in plain text, so they can open the page
		// manually.
		for (Map.Entry<String, Entry> entry : ordered) {
			String url = entry.getValue().getUrl();
			if (url != null && !url.isEmpty()) {
				Translations.send(sender, Translations.t("addons-list-bedrock-entry",
						"%name%", format(entry),
						"%url%", PremiumTeaser.readableUrl(url)));
			}
		}
	}

	private static String format(Map.Entry<String, Entry> entry) {
		return Translations.t(entry.getValue().isInstalled() ? "addons-list-installed" : "addons-list-not-installed",
				"%name%", entry.getKey())[0];
	}

	/** The product URL's last path segment, or an empty string without a URL. */
	private static String slugOf(Product product) {
		String url = product.getUrl();
		// "shop/product/keys" gives "keys". A URL without '/' is returned whole, and one ending in
		// '/' gives "".
		return url == null ? "" : url.substring(url.lastIndexOf('/') + 1);
	}

	/** The product title without a trailing "(add-on)" or "(addon)" suffix. */
	private static String displayName(String name) {
		// "Example (Add-on)" and "Example (addon)" both become "Example".
		return name.replaceAll("(?i)\\s*\\(add-?on\\)\\s*$", "").trim();
	}
}
