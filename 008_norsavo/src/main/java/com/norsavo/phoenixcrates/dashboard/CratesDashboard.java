/*
 * Feeds crate activity and content to a shared WebDashboard. start creates the dashboard,
 * registers snapshot and addons as its content suppliers, registers this listener and then
 * publishes the instance in a static field; stop undoes this. The static opened and keysGiven
 * helpers do nothing while no instance is active. onReward counts every reward and also pushes
 * broadcast ones live. Display names pass through plain so color codes are dropped first.
 */
package com.norsavo.phoenixcrates.dashboard;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.crate.CrateType;
import com.norsavo.phoenixcrates.api.crate.events.CrateRewardPlayerEvent;
import com.norsavo.phoenixcrates.api.internal.Item;
import com.norsavo.phoenixcrates.api.key.Key;
import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.api.reward.Reward;
import com.norsavo.phoenixcrates.api.sdk.plugin.addons.Addon;
import com.norsavo.phoenixcrates.api.session.OpeningContext;
import com.norsavo.phoenixcrates.configurations.SettingsConfiguration;
import com.norsavo.phoenixcrates.lib.common.utils.api.dashboard.WebDashboard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

/**
 * Wires the Phoenix Crates plugin to the shared {@link WebDashboard}: owns the
 * bridge, the plugin events worth pushing live and the content snapshot.
 */
public final class CratesDashboard implements Listener {
	/**
	 * Product identifier passed to WebDashboard.start.
	 */
	public static final String PRODUCT = "phoenix-crates";

	/**
	 * Current instance, or null when stopped or when the dashboard did not start; the static
	 * helpers read it once into a local so a concurrent stop cannot null it midway.
	 */
	private static volatile CratesDashboard active;

	@Getter
	private final WebDashboard dashboard;
	private final PhoenixCrates plugin;

	private CratesDashboard(WebDashboard dashboard, PhoenixCrates plugin) {
		this.dashboard = dashboard;
		this.plugin = plugin;
	}

	public static CratesDashboard get() {
		return active;
	}

	public static void start(Plugin bukkitPlugin, PhoenixCrates plugin, SettingsConfiguration settings) {
		// Stopping first means a restart never leaves the old listener registered or the old
		// dashboard running.
		stop();

		WebDashboard dashboard = WebDashboard.start(bukkitPlugin, plugin.getScheduler(), PRODUCT,
				plugin.getEdition().name(), settings.getProductLicense(), settings.getWebDashboardUrl(),
				settings.isWebDashboardEnabled());

		// WebDashboard.start may return null, in which case nothing is registered and active stays
		// null from the earlier stop.
		if (dashboard == null)
			return;

		CratesDashboard cratesDashboard = new CratesDashboard(dashboard, plugin);
		dashboard.snapshots(cratesDashboard::snapshot).addons(cratesDashboard::addons);
		Bukkit.getPluginManager().registerEvents(cratesDashboard, bukkitPlugin);
		// Published last, so the static helpers only see an instance whose suppliers and listener
		// are already in place.
		active = cratesDashboard;
	}

	public static void stop() {
		CratesDashboard cratesDashboard = active;
		// Cleared before unregistering, so the helpers stop sending events to a dashboard that is
		// shutting down.
		active = null;

		if (cratesDashboard != null) {
			HandlerList.unregisterAll(cratesDashboard);
			cratesDashboard.dashboard.stop();
		}
	}

	/**
	 * One crate was opened.
	 */
	public static void opened(CrateType crateType, Player player, OpeningContext context, Map<? extends Key, Integer> consumedKeys) {
		CratesDashboard current = active;

		if (current == null || crateType == null || player == null)
			return;

		Map<String, Object> data = new LinkedHashMap<>();
		Map<String, Integer> keys = new LinkedHashMap<>();
		boolean virtual = false;

		if (consumedKeys != null) {
			// Keys are summed by identifier, so two consumed keys with the same identifier and
			// counts 1 and 2 report 3. Only managers key instances are counted, but any consumed
			// virtual key marks the whole opening as virtual.
			for (Map.Entry<? extends Key, Integer> entry : consumedKeys.entrySet()) {
				if (entry.getKey() instanceof com.norsavo.phoenixcrates.managers.keys.Key realKey)
					keys.merge(realKey.getIdentifier(), entry.getValue(), Integer::sum);

				virtual |= entry.getKey().isVirtual();
			}
		}

		data.put("crate", crateType.getIdentifier());
		data.put("crate_name", plain(crateType.getDisplayName()));
		data.put("player", player.getUniqueId().toString());
		data.put("player_name", player.getName());
		data.put("mode", mode(context));
		data.put("quantity", quantity(context));
		data.put("keys", keys);
		data.put("virtual", virtual);

		current.dashboard.event("crate.opened", data);
	}

	/**
	 * A player received keys.
	 */
	public static void keysGiven(com.norsavo.phoenixcrates.managers.keys.Key key, UUID playerId, String playerName, int amount) {
		CratesDashboard current = active;

		// Null keys and zero or negative amounts are not reported; a null player id is sent as
		// null.
		if (current == null || key == null || amount <= 0)
			return;

		Map<String, Object> data = new LinkedHashMap<>();
		data.put("key", key.getIdentifier());
		data.put("key_name", plain(key.getDisplayName()));
		data.put("virtual", key.isVirtual());
		data.put("amount", amount);
		data.put("player", playerId == null ? null : playerId.toString());
		data.put("player_name", playerName);

		current.dashboard.event("key.given", data);
	}

	/** Every reward won is counted; broadcast rewards are also pushed live. */
	@EventHandler(priority = EventPriority.MONITOR)
	public void onReward(CrateRewardPlayerEvent event) {
		BaseReward reward = event.getReward();

		if (reward == null || event.getCrate() == null || event.getCrate().getType() == null)
			return;

		CrateType crateType = event.getCrate().getType();
		// The counter key joins the crate and reward identifiers, for example "gold/diamond" for
		// reward diamond in crate gold.
		dashboard.count("reward.won", crateType.getIdentifier() + "/" + reward.getIdentifier());

		// Rewards that are not broadcast are only counted.
		if (!reward.isBroadcast())
			return;

		Map<String, Object> data = new LinkedHashMap<>();
		Player player = event.getPlayer();

		data.put("crate", crateType.getIdentifier());
		data.put("crate_name", plain(crateType.getDisplayName()));
		data.put("reward", reward.getIdentifier());
		data.put("reward_name", rewardName(reward));
		data.put("player", player == null ? null : player.getUniqueId().toString());
		data.put("player_name", player == null ? null : player.getName());

		dashboard.event("reward.rare", data);
	}

	/** Builds the content snapshot of all crates and keys. */
	private JsonObject snapshot() {
		JsonObject root = new JsonObject();
		JsonArray crates = new JsonArray();
		JsonArray keys = new JsonArray();

		// Each crate lists its linked key ids and every registered reward with its weight and
		// broadcast flag; keys are listed separately with their virtual flag.
		for (CrateType crate : plugin.getCratesManager().getRegisteredTypes()) {
			JsonObject data = new JsonObject();
			JsonArray rewards = new JsonArray();
			JsonArray linkedKeys = new JsonArray();

			data.addProperty("id", crate.getIdentifier());
			data.addProperty("name", plain(crate.getDisplayName()));
			data.addProperty("enabled", crate.isEnabled());
			data.addProperty("key_required", crate.isKeyRequired());

			for (String keyId : crate.getLinkedKeysIds()) {
				linkedKeys.add(keyId);
			}

			for (Reward reward : crate.getRegisteredRewards()) {
				JsonObject rewardData = new JsonObject();

				rewardData.addProperty("id", reward.getIdentifier());
				rewardData.addProperty("name", rewardName(reward));
				rewardData.addProperty("weight", reward.getWeight());
				rewardData.addProperty("broadcast", reward.isBroadcast());

				rewards.add(rewardData);
			}

			data.add("keys", linkedKeys);
			data.add("rewards", rewards);
			crates.add(data);
		}

		for (com.norsavo.phoenixcrates.managers.keys.Key key : plugin.getKeysManager().getRegisteredKeys()) {
			JsonObject data = new JsonObject();

			data.addProperty("id", key.getIdentifier());
			data.addProperty("name", plain(key.getDisplayName()));
			data.addProperty("virtual", key.isVirtual());

			keys.add(data);
		}

		root.add("crates", crates);
		root.add("keys", keys);
		return root;
	}

	/** The installed addons by name. */
	private Collection<String> addons() {
		List<String> names = new ArrayList<>();

		// Names come from the values of the registry's lookup map, so their order follows that
		// map.
		for (Addon addon : plugin.getAddonRegistry().getAddonsLookupMap().values()) {
			names.add(addon.getName());
		}

		return names;
	}

	private static String mode(OpeningContext context) {
		// Mass selective is checked before selective; any other context, including null, is
		// reported as random.
		if (context instanceof OpeningContext.MassSelectiveOpeningContext)
			return "mass_selective";

		return context instanceof OpeningContext.SelectiveOpeningContext ? "selective" : "random";
	}

	private static int quantity(OpeningContext context) {
		// A random opening reports at least 1 even if its quantity is 0, a mass selective opening
		// reports how many rewards were selected, and any other context reports 1.
		if (context instanceof OpeningContext.RandomOpeningContext random)
			return Math.max(1, random.getOpeningQuantity());

		if (context instanceof OpeningContext.MassSelectiveOpeningContext mass)
			return mass.getSelectedRewards().size();

		return 1;
	}

	private static String rewardName(BaseReward reward) {
		Item displayItem = reward.getDisplayItem();
		String name = displayItem == null ? null : plain(displayItem.getDisplayName());

		// Falls back to the reward identifier when there is no display item or its stripped name
		// is null or empty.
		return name != null && !name.isEmpty() ? name : reward.getIdentifier();
	}

	private static String plain(String text) {
		// Alternate & codes are first turned into real color codes so stripColor removes both
		// forms; for example "&6Gold Crate " becomes "Gold Crate". Null passes through.
		return text == null ? null : ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', text)).trim();
	}
}
