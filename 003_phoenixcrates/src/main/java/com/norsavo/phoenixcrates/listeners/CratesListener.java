/*
 * Connects server events to the CratesManager for crates in the world. Placing a tagged item
 * creates a crate, and an admin can remove one by breaking it while sneaking. Crates are built
 * when a world loads and dropped when it unloads, using the manager's crate map keyed by
 * CrateLocation. Clicks on crate blocks and on model-engine entities open a crate on the main
 * action or show its preview on attack. Opening sessions end when a player quits or changes world,
 * and crate keys are kept out of anvils and crafting results.
 */
package com.norsavo.phoenixcrates.listeners;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.crate.events.CratePreOpenEvent;
import com.norsavo.phoenixcrates.api.crate.events.CratePreviewOpenEvent;
import com.norsavo.phoenixcrates.api.crate.exceptions.CrateOpeningException;
import com.norsavo.phoenixcrates.api.crate.exceptions.CratePreviewException;
import com.norsavo.phoenixcrates.configurations.crates.CrateLocation;
import com.norsavo.phoenixcrates.facades.CrateFacade;
import com.norsavo.phoenixcrates.facades.KeyFacade;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.FacingDirection;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.event.MegBaseEntityInteractEvent;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.events.LegacyPlayerInteractEvent;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.cooldown.Cooldowns;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.FaceUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.engine.modelengine.ModelEngineDisplayComponent;
import com.norsavo.phoenixcrates.managers.crates.engine.vanilla_block.VanillaBlockDisplayComponent;
import com.norsavo.phoenixcrates.managers.crates.session.CrateOpeningSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.event.world.WorldUnloadEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;

public class CratesListener implements Listener {

	private final CratesManager manager;

	public CratesListener(CratesManager manager) {
		this.manager = manager;
	}

	/**
	 * Returns false only for the VANILLA engine with a block in Constants.CHEST_MATERIALS. Every
	 * other block or engine allows sub-cardinal facings when the player's yaw is turned into a
	 * face.
	 */
	@Deprecated
	private boolean shouldUseSubCardinalDirections(CrateType type) {
		if (type.getEngineType().getName().equalsIgnoreCase("VANILLA")) {
			return !ArrayUtils.contains(Constants.CHEST_MATERIALS, type.getBlockType().getMaterial());
		}

		return true;
	}

	/**
	 * Cooldown store for the preview handler, kept separately under the "spamming" and "removal"
	 * keys.
	 */
	@Deprecated
	private final Cooldowns previewOpenCooldown = new Cooldowns();

	@EventHandler
	protected void onCratePreviewOpenEvent(CratePreviewOpenEvent event) {
		Player player = event.getPlayer();
		// When the 0.1 "spamming" check fails, the preview open is cancelled.
		if (!this.previewOpenCooldown.checkAndUseCooldown(player, "spamming", 0.1))
			event.setCancelled(true);

		// This runs even when the event was cancelled above. The "removal" key with a 3.0 window
		// keeps the hint from showing on every click.
		if (player.hasPermission("phoenixcrates.admin") &&
				previewOpenCooldown.checkAndUseCooldown(player, "removal", 3.0)) {
			Utilities.getNMSFactory()
					.sendActionBarPacket(Arrays.asList(player),
							"§7(Shift + Left-click this crate to remove it)");
		}
	}

	@EventHandler
	protected void onPlayerPlaceCrate(BlockPlaceEvent event) {
		Player player = event.getPlayer();
		Block block = event.getBlock();
		ItemStack hand = event.getItemInHand();
		if (hand.getType() == Material.AIR) return;

		// Items without this NBT tag are not crate items, and their placement is left untouched.
		String identifierString = ItemBuilder.of(hand).getNbtTagString("phoenixcrates:placeable-crate");
		if (identifierString == null) return;

		CrateType type = manager.getTypeByIdentifier(identifierString);
		if (type != null) {
			if (player.hasPermission("phoenixcrates.admin")) {
				BlockFace blockFace = FaceUtil.yawToFace(player.getLocation().getYaw(),
						this.shouldUseSubCardinalDirections(type));

				// The crate is built one tick later through the scheduler, at the block's location
				// and with the facing taken from the player's yaw. Any failure is reported to the
				// player.
				Crates.getScheduler().runSync(event.getBlock(), () -> {
					try {
						Crate crate = new Crate(this.manager, type, block.getLocation(),
								FacingDirection.fromBukkit(blockFace));
						manager.createCrate(crate, true);
						Translations.send(player, Translations.t("crate.successfully-placed"));
					} catch (Exception e) {
						Translations.error(player, e);
					}
				}, 1L);
			} else Translations.send(player, Translations.t("no-permission",
					"%permission%", "phoenixcrates.admin"));
		} else Translations.send(player, Translations.t(
				"crate-type-dont-exist",
				"%identifier%", identifierString));

		// This is reached from every branch, so any tagged item's placement is cancelled whether
		// or not a crate was created.
		event.setCancelled(true);
	}

	@EventHandler
	protected void onPlayerBreakCrate(BlockBreakEvent event) {
		Player player = event.getPlayer();
		Block block = event.getBlock();

		Crate target = manager.getCrateByBlock(block);
		if (target == null) return;

		// The break is cancelled by default. Only an admin's sneaking removal turns it back on.
		event.setCancelled(true);

		if (player.isSneaking()) {
			if (player.hasPermission("phoenixcrates.admin")) {
				try {
					manager.destroyCrate(target);
					Translations.send(player, Translations.t("crate.successfully-removed"));
				} catch (Exception e) {
					Translations.error(player, e);
				}
				// This sits after the catch, so the break is allowed even when destroyCrate
				// throws.
				event.setCancelled(false);
			} else if (!target.getType().isPreviewMenuEnabled()) {
				Translations.send(player, Translations.t("no-permission", "%permission%",
						"phoenixcrates.admin"));
			}
		} else {
			Translations.send(player, Translations.t("crate.need-crouched"));
		}
	}

	@EventHandler
	protected void onWorldLoadEvent(WorldLoadEvent event) {
		// The keys of the locations map are crate type identifiers, each with its saved locations.
		for (Map.Entry<String, List<CrateLocation>> entry : manager.getLocationsConfiguration()
				.getLocations().entrySet()) {
			CrateType type = this.manager.getTypeByIdentifier(entry.getKey());
			if (type != null) {
				if (!type.isEnabled())
					continue;

				// The try wraps the whole inner loop. A failure stops the remaining locations of
				// this type, but the other types are still loaded.
				try {
					for (CrateLocation serializedLocation : entry.getValue()) {
						World world = Bukkit.getWorld(serializedLocation.getWorld());
						// Only locations in the world being loaded are used. Locations already in
						// the crate map are skipped, so no duplicate crate is created.
						if (world != null && world.equals(event.getWorld()) && !manager.getCrates()
								.containsKey(serializedLocation)) {
							Location location = new Location(
									world,
									serializedLocation.getX(),
									serializedLocation.getY(),
									serializedLocation.getZ());

							Crate crate = new Crate(this.manager, type, location,
									serializedLocation.getFace());
							crate.load(false);
							manager.getCrates().put(serializedLocation, crate);
						}
					}
				} catch (Exception ex) {
					Crates.getLogger().error("Error loading crate",
							ex);
				}
			} else {
				Crates.getLogger().warn("There was an attempt to add crates with an invalid type: \"" +
						entry.getKey() + "\"!");
			}
		}
	}

	@EventHandler
	protected void onWorldUnloadEvent(WorldUnloadEvent event) {
		// Iterates over a copy because entries are removed from the live map inside the loop.
		for (Crate crate : new ArrayList<>(manager.getCrates().values())) {
			if (crate.getWorld().equals(event.getWorld())) {
				crate.unload(false);
				// The key is rebuilt from the crate's location and must match the CrateLocation
				// used when the crate was stored.
				this.manager.getCrates().remove(CrateLocation.from(crate.getLocation()));
			}
		}
	}

	@EventHandler
	protected void onPlayerInteractBlock(LegacyPlayerInteractEvent event) {
		if (event.getAction() != Action.RIGHT_CLICK_BLOCK &&
				event.getAction() != Action.LEFT_CLICK_BLOCK) return;

		Player player = event.getPlayer();
		Block block = event.getClickedBlock();

		// A missing item becomes AIR so that extractKey always gets an ItemStack.
		ItemStack item = event.getItem() == null ? new ItemStack(Material.AIR) : event.getItem();
		String crateKey = KeyFacade.extractKey(item);
		// Any block click while holding a key is cancelled, even when the block is not a crate.
		if (crateKey != null) event.setCancelled(true);

		Crate crate = manager.getCrateByBlock(block);
		if (crate == null) return;

		event.setCancelled(true);

		// Off-hand events are already cancelled at this point and are otherwise ignored.
		if (event.getHand().name().equalsIgnoreCase("OFF_HAND")) return;

		if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
			// A free inventory slot is required before opening.
			if (!InventoryUtil.hasAvaliableSlot(player)) {
				Translations.send(player, Translations.t("editor.errors.inventory-full"));
				return;
			}

			// Other plugins can cancel the opening through this API event before anything happens.
			CratePreOpenEvent apiEvent = new CratePreOpenEvent(crate, player);
			Bukkit.getPluginManager().callEvent(apiEvent);
			if (apiEvent.isCancelled()) return;

			try {
				CrateFacade.openCrate(crate, player);
			} catch (CrateOpeningException e) {
				// The push points from the block centre to the player, normalised, with Y set to
				// 0.1 and scaled by the configured strength. A player due east gives (1, 0, 0),
				// then (1, 0.1, 0) times k.
				if (e.isKnockbackActive() && Crates.getConfiguration().getCratesKnockback() > 0) {
					Location crateLocation = crate.getLocation().getBlock().getLocation()
							.add(0.5, 0.5, 0.5);
					player.setVelocity(player.getLocation().subtract(crateLocation).toVector()
							.normalize().setY(0.1).multiply(
									Crates.getConfiguration().getCratesKnockback()));
				}

				Translations.send(player, e.getMessage());
			}
		} else if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
			// A sneaking left click is uncancelled so the block break can go ahead. Admins stop
			// here, while others still get the preview below.
			if (player.isSneaking()) {
				event.setCancelled(false);
				if (player.hasPermission("phoenixcrates.admin")) return;
			}

			if (crate.getType().isPreviewMenuEnabled()) {
				if (crate.getType().getRegisteredRewards().isEmpty()) {
					Translations.send(player, Translations.t("crate.no-rewards"));
					return;
				}

				try {
					CrateFacade.openPreviewMenu(crate, player);
				} catch (CratePreviewException | CrateOpeningException e) {
					Translations.send(player, e.getMessage());
				}
			}

			// In creative, a player-head crate shown as a vanilla block is shown to the player
			// again after 2 ticks.
			if (player.getGameMode().equals(GameMode.CREATIVE)
					&& crate.getType().getBlockMaterial().equals(XMaterial.PLAYER_HEAD) &&
					crate.getDisplayComponent() instanceof VanillaBlockDisplayComponent) {
				Crates.getScheduler().runSync(() -> crate.getDisplayComponent()
						.show(Arrays.asList(player)), 2L);
			}
		}
	}

	@EventHandler
	protected void onPlayerInteractModel(MegBaseEntityInteractEvent event) {
		if (event.getSlot().name().equalsIgnoreCase("OFF_HAND")) return;

		// INTERACT is ignored. ATTACK shows the preview or removes the crate, and any other action
		// opens the crate.
		if (event.getAction() == MegBaseEntityInteractEvent.Action.INTERACT) return;

		Player player = event.getPlayer();

		// Model crates are found through the static LOOKUP_MAP, keyed by the base entity's UUID.
		Crate crate = ModelEngineDisplayComponent.LOOKUP_MAP
				.get(event.getBaseEntity().getUniqueId());
		if (crate == null) return;

		if (event.getAction() != MegBaseEntityInteractEvent.Action.ATTACK) {
			if (!InventoryUtil.hasAvaliableSlot(player)) {
				Translations.send(player, Translations.t("editor.errors.inventory-full"));
				return;
			}

			CratePreOpenEvent apiEvent = new CratePreOpenEvent(crate, player);
			Bukkit.getPluginManager().callEvent(apiEvent);
			if (apiEvent.isCancelled()) return;

			try {
				CrateFacade.openCrate(crate, player);
			} catch (CrateOpeningException e) {
				if (e.isKnockbackActive() && Crates.getConfiguration().getCratesKnockback() > 0) {
					Location crateLocation = crate.getLocation().getBlock().getLocation()
							.add(0.5, 0.5, 0.5);
					player.setVelocity(player.getLocation().subtract(crateLocation).toVector()
							.normalize().setY(0.1).multiply(
									Crates.getConfiguration().getCratesKnockback()));
				}

				Translations.send(player, e.getMessage());
			}
		} else {
			// Models are not removed through a block break, so a sneaking admin's attack destroys
			// the crate directly here and skips the preview.
			if (player.isSneaking() && player.hasPermission("phoenixcrates.admin")) {
				try {
					manager.destroyCrate(crate);
					Translations.send(player, Translations.t("crate.successfully-removed"));
				} catch (Exception e) {
					Translations.error(player, e);
				}
				return;
			}

			if (crate.getType().isPreviewMenuEnabled()) {
				if (crate.getType().getRegisteredRewards().isEmpty()) {
					Translations.send(player, Translations.t("crate.no-rewards"));
					return;
				}

				try {
					CrateFacade.openPreviewMenu(crate, player);
				} catch (CratePreviewException | CrateOpeningException e) {
					Translations.send(player, e.getMessage());
				}
			}
		}
	}

	@EventHandler
	protected void onPlayerQuit(PlayerQuitEvent event) {
		Player player = event.getPlayer();

		List<CrateOpeningSession> sessions = manager.getPlayerOpeningSessions(player);
		// Every opening session the manager lists for the player is unloaded with true.
		sessions.forEach(session -> session.unload(true));
	}

	@EventHandler
	protected void onPlayerTeleport(PlayerTeleportEvent event) {
		// Only world changes end sessions; teleports within the same world keep them.
		if (event.getFrom().getWorld() == null || event.getTo().getWorld() == null) return;
		if (event.getFrom().getWorld().equals(event.getTo().getWorld())) return;

		Player player = event.getPlayer();

		// Reads the static Crate.OPENING_SESSIONS map by UUID and skips sessions that are already
		// unloaded.
		List<CrateOpeningSession> sessions = Crate.OPENING_SESSIONS.get(player.getUniqueId());
		if (sessions != null) {
			for (CrateOpeningSession session : sessions) {
				if (!session.isUnloaded()) session.unload(true);
			}
		}
	}

	@EventHandler
	public void onAnvilRename(InventoryClickEvent event) {
		if (event.getInventory().getType() != InventoryType.ANVIL) return;

		AnvilInventory anvilInventory = (AnvilInventory) event.getInventory();
		// Only the anvil's first slot is checked. If it holds a key, any click in that anvil is
		// cancelled.
		ItemStack item = anvilInventory.getItem(0);

		if (item == null || item.getType() == Material.AIR) return;

		String crateKey = KeyFacade.extractKey(item);
		if (crateKey != null) event.setCancelled(true);
	}

	@EventHandler
	public void onCraftPrepare(PrepareItemCraftEvent event) {
		CraftingInventory craftingInventory = event.getInventory();

		// The first key found in the grid clears the crafting result and ends the scan.
		for (ItemStack item : craftingInventory.getMatrix()) {
			if (item != null && item.getType() != Material.AIR) {
				String crateKey = KeyFacade.extractKey(item);
				if (crateKey != null) {
					event.getInventory().setResult(null);
					return;
				}
			}
		}
	}

}
