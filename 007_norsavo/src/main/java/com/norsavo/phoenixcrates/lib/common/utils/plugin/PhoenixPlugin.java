/*
 * Base class for Bukkit plugins that only turns on its own features after a license check
 * succeeds. A subclass calls initialize before the server enables it. onEnable then wires up the
 * command map, prints the header, validates and opens config.yml, and starts login with two
 * callbacks. The failure callback records the error, can register a listener that blocks the
 * plugin's own commands, and disables components that were running. The success callback removes
 * that listener, reports grace-period or version status, and calls enableComponents only when the
 * plugin was not already active. onDisable logs out, disables components and closes the
 * configuration worker.
 */
package com.norsavo.phoenixcrates.lib.common.utils.plugin;

import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.api.NorsaVoAPI;
import com.norsavo.phoenixcrates.lib.common.utils.api.ProductVersion;
import com.norsavo.phoenixcrates.lib.common.utils.api.authentication.AuthenticationHandler;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.workers.AsyncQueueConfigurationWorker;
import com.norsavo.phoenixcrates.lib.common.utils.utility.TimeUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class PhoenixPlugin<T extends PluginConfiguration> extends JavaPlugin {

	private String productId;
	protected T configuration;
	protected AsyncQueueConfigurationWorker configurationWorker;
	private AuthenticationHandler authenticator;
	protected List<String> header = new ArrayList<>();
	
	/**
	 * Set to true after the success callback runs and to false after a failure disables running
	 * components, so each transition enables or disables components once.
	 */
	protected boolean licenseActivated;
	protected ProductVersion currentVersion, availableVersion;
	/**
	 * Lowercased command names plus their aliases from the bundled plugin.yml, read while the
	 * object is built; the blocking listener matches typed commands against this set.
	 */
	private final Set<String> commands = readCommandsFromPluginFile();
	/**
	 * Holds the ApiResponseException code, or -1 for any other exception; codes 2 and 3 get their
	 * own messages.
	 */
	protected int errorCode;
	protected Exception errorException;
	/**
	 * Non-null only while the blocking listener is registered; the null check before creating one
	 * keeps at most one registered.
	 */
	protected Listener invalidLicenseListener;
	private boolean pluginFolderCreatedOnEnable;
	private SimpleCommandMapWrapper commandMap;
	private SimplePluginManager pluginManager;
	
	/**
	 * Must run before onEnable, which uses productId and configurationWorker. availableVersion
	 * starts equal to currentVersion, so needUpdate stays false until a newer version is stored.
	 */
	protected void initialize(String productId, ProductVersion currentVersion, T configuration) {
		this.productId = productId;
		this.currentVersion = currentVersion;
		this.availableVersion = currentVersion;
		
		this.configuration = configuration;
		configurationWorker = new AsyncQueueConfigurationWorker(this, this.configuration, "config.yml");
	}
	
	@Override
	public void onEnable() {
		try {
			// Captured before any other enable step runs.
			pluginFolderCreatedOnEnable = !getDataFolder().exists();
			Utilities.enable(this);
			// Done before login so that enableComponents can call registerCommand.
			setupCommandMap();
			header.forEach(this::sendConsoleMessage);
			sendConsoleMessage("§eLoading settings...");
			// Validation runs before the worker opens config.yml.
			configurationWorker.validate();
			configurationWorker.open();
			sendConsoleMessage("§eValidating license...");
			// The first lambda handles a failed authentication and the second a successful one.
			authenticator = new AuthenticationHandler(this, productId, configuration.getProductLicense(), ex -> {
				// For example, an ApiResponseException with code 3 gives 3; a timeout or any other
				// exception gives -1.
				errorCode = ex instanceof NorsaVoAPI.ApiResponseException ? ((NorsaVoAPI.ApiResponseException) ex).getErrorCode() : -1;
				errorException = ex;
				if (licenseActivated) sendConsoleMessage(String.format("§4An error occurred while trying to renew authentication for %s:", getName()));
				else sendConsoleMessage(String.format("§4An error occurred while trying to authenticate %s:", getName()));
				if (errorCode == 2) {
					sendConsoleMessage("§cThere was an error validating your license.");
					sendConsoleMessage("§cIt appears that it does not exist for this product. Make sure it is spelled correctly.");
					// Code 2 returns here, so no blocking listener is registered and running
					// components are not disabled; only code 3 and other errors go on below.
					return;
				} else if (errorCode == 3) {
					sendConsoleMessage("§cOops! Maximum concurrent sessions allowed reached.");
					sendConsoleMessage("§cIf you have a reason for why you want to increase your number of concurrent sessions, contact us by our Discord.");
				} else sendConsoleMessage("§c" + ex.getMessage());

				if (invalidLicenseListener == null) {
					invalidLicenseListener = new Listener() {
						@EventHandler
						public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) {
							// Drops the leading slash and keeps the first word, so "/crate open x"
							// becomes "crate".
							String[] command = event.getMessage().substring(1).split(" ");
							// Only commands listed in plugin.yml are cancelled; commands from
							// other plugins pass through.
							if (commands.contains(command[0].toLowerCase())) {
								event.setCancelled(true);
								Player player = event.getPlayer();
								if (errorCode == 2) {
									player.sendMessage("§cThis plugin is disabled. There was an error validating your license.");
									player.sendMessage("§cIt appears that your license does not exist for this product. Make sure it is spelled correctly (config.yml).");
								} else if (errorCode == 3) {
									player.sendMessage("§cThis plugin is disabled. Maximum concurrent sessions allowed reached.");
									player.sendMessage("§cIf you have a reason for why you want to increase your number of concurrent sessions, contact us by our Discord.");
								} else {
									player.sendMessage("§cThis plugin is disabled. An error occurred while trying to authenticate.");
									player.sendMessage("§cMessage: " + ex.getMessage());
								}
							}
						}
					};
					Bukkit.getPluginManager().registerEvents(invalidLicenseListener, PhoenixPlugin.this);
				}
				
				// If the plugin was never activated there are no components to disable.
				if (!licenseActivated) return;
				
				try {
					// An exception from the subclass is printed, and the flag below is still
					// cleared.
					disableComponents(ex);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				licenseActivated = false;
			}, auth -> {
				// A success lifts the command block set up by an earlier failure.
				if(invalidLicenseListener != null) {
					HandlerList.unregisterAll(invalidLicenseListener);
					invalidLicenseListener = null;
				}
				// An exception on a successful result means the grace period is in use.
				if (auth.getException() != null) {
					// Converts the remaining milliseconds to whole seconds; for example, 90500 ms
					// gives 90 seconds, and an expired grace period gives 0.
					long diff = auth.getGracePeriodExpiry() - System.currentTimeMillis();
					int secondsLeft = (int) (diff <= 0 ? 0.0D : diff / 1000.0D);
					sendConsoleMessage(String.format("§4An error occurred while trying to authenticate %s:", getName()));
					sendConsoleMessage("§eOh no! Apparently there was an error contacting our server. But don't worry, the grace period has been activated.");
					sendConsoleMessage("§cGrace period will expire in " + TimeUtil.formatSecondsShort(secondsLeft) + ", so contact us before that happens!");
					sendConsoleMessage("§cError Message: " + auth.getException());
				} else {
					sendConsoleMessage("§aGreat news! Your license is valid and active. Enjoy full access to all the features and benefits of this plugin.");
					
					if (auth.getCurrentVersion() == null) {
						synchronized (availableVersion) {
							availableVersion = new ProductVersion(auth.getCurrentVersion().get());
						}
					}
					
					// Only the results 1, -1 and 0 print a message.
					switch(availableVersion.compareTo(currentVersion)) {
						case 1:
							sendConsoleMessage("§6New version found! Your current version is " + currentVersion + ", you can upgrade it to version " + availableVersion);
							break;
						case -1:
							sendConsoleMessage("§dYou have a version that is not listed.");
							break;
						case 0:
							sendConsoleMessage("No new version available!");
							break;
					}
				}
				
				// When the plugin is already active, a further success does not enable components
				// a second time.
				if (this.licenseActivated) return;
				
				try {
					enableComponents();
					sendConsoleMessage("");
					sendConsoleMessage("§aPlugin loaded successfully!");
					sendConsoleMessage("§7[Any questions or problems that may arise, contact us through");
					sendConsoleMessage("§7the website or our discord: https://vendor.example/discord]");
					sendConsoleMessage("");
				} catch(Exception e1) {
					e1.printStackTrace();
					// If the subclass fails to start, the whole plugin is disabled through the
					// plugin manager.
					Bukkit.getPluginManager().disablePlugin(this);
				}
				licenseActivated = true;
			});

			authenticator.login();
		} catch (Exception e) {
			// Any exception in the enable steps, such as reading config or starting login,
			// disables the plugin.
			e.printStackTrace();
			Bukkit.getPluginManager().disablePlugin(this);
		}
	}
	
	@Override
	public void onDisable() {
		// The authenticator is null when onEnable failed before creating it.
		if (authenticator != null) authenticator.logout();
		
		try {
			// Passing null here marks a shutdown, while the failure callback passes the
			// authentication exception.
			disableComponents(null);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		configurationWorker.close();
		Utilities.disable();
	}
	
	/**
	 * Called from the success callback while the plugin is not yet active.
	 */
	public abstract void enableComponents() throws Exception;
	
	/**
	 * Receives the authentication exception on a license failure, or null when the server disables
	 * the plugin.
	 */
	public abstract void disableComponents(Exception throwable) throws Exception;
	
	/**
	 * True only when the available version compares as newer than the running one.
	 */
	public boolean needUpdate() {
		synchronized (availableVersion) {
			return availableVersion.compareTo(currentVersion) == 1;
		}
	}
	
	protected void sendConsoleMessage(String message) {
		Bukkit.getConsoleSender().sendMessage(message);
	}
	
	/**
	 * Keys are lowercased and aliases are added as listed. A missing commands section gives an
	 * empty set, and an IOException is printed before returning what was collected.
	 */
	protected Set<String> readCommandsFromPluginFile() {
		Set<String> registeredCommands = new HashSet<>();
		try(InputStreamReader stream = new InputStreamReader(getResource("plugin.yml"))) {
			YamlConfiguration yaml = YamlConfiguration.loadConfiguration(stream);
			if(yaml.contains("commands")) {
				for(String key : yaml.getConfigurationSection("commands").getKeys(false)) {
					String command = key.toLowerCase();
					registeredCommands.add(command);
					Object aliases = yaml.get(String.format("commands.%s.aliases", key));
					if(aliases != null && aliases instanceof Collection) {
						registeredCommands.addAll((Collection<String>) aliases);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return registeredCommands;
	}

	/**
	 * Reads the private commandMap field of SimplePluginManager through reflection. This needs the
	 * server's plugin manager to be a SimplePluginManager; otherwise the cast throws and onEnable
	 * disables the plugin.
	 */
	private void setupCommandMap() {
		pluginManager = (SimplePluginManager) getServer().getPluginManager();
		Field f = null;
		try {
			f = SimplePluginManager.class.getDeclaredField("commandMap");
		} catch (Exception e) {
			e.printStackTrace();
		}
		f.setAccessible(true);
		try {
			commandMap = new SimpleCommandMapWrapper((SimpleCommandMap) f.get(pluginManager));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the lowercased plugin name as the fallback prefix, so the command is also reachable as
	 * "name:label".
	 */
	public void registerCommand(PhoenixCommand command) {
		String pluginName = getName().toLowerCase();
		commandMap.register(pluginName, command);
	}

	/**
	 * Removes the command using the same prefix that registerCommand used.
	 */
	public void unregisterCommand(PhoenixCommand command) {
		String pluginName = getName().toLowerCase();
		commandMap.unregister(pluginName, command);
	}

	public String getProductId() {
		return productId;
	}

	public T getConfiguration() {
		return configuration;
	}

	public AsyncQueueConfigurationWorker getConfigurationWorker() {
		return configurationWorker;
	}

	public AuthenticationHandler getAuthenticator() {
		return authenticator;
	}

	public List<String> getHeader() {
		return header;
	}

	public boolean isLicenseActivated() {
		return licenseActivated;
	}

	public ProductVersion getCurrentVersion() {
		return currentVersion;
	}

	public ProductVersion getAvailableVersion() {
		return availableVersion;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public Exception getErrorException() {
		return errorException;
	}

	public Listener getInvalidLicenseListener() {
		return invalidLicenseListener;
	}

	public boolean isPluginFolderCreatedOnEnable() {
		return pluginFolderCreatedOnEnable;
	}

	public SimpleCommandMapWrapper getCommandMap() {
		return commandMap;
	}

	public SimplePluginManager getPluginManager() {
		return pluginManager;
	}

	public void setHeader(List<String> header) {
		this.header = header;
	}

	private Set<String> getCommands() {
		return commands;
	}
}
