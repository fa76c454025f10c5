// Stand-in for the Bukkit API: loads plug-ins (jars, or class-path stand-ins), enables/disables them, and calls events.
package org.bukkit.plugin;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.java.JavaPlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.zip.ZipEntry;

public final class SimplePluginManager implements PluginManager {
    private final Server server;
    private final SimpleCommandMap commandMap;
    private final File pluginsFolder;
    private final List<Plugin> plugins = new CopyOnWriteArrayList<>();
    private final Map<String, Plugin> lookupNames = new LinkedHashMap<>();
    private final Map<String, Permission> permissions = new LinkedHashMap<>();

    public SimplePluginManager(Server server, SimpleCommandMap commandMap, File pluginsFolder) {
        this.server = server;
        this.commandMap = commandMap;
        this.pluginsFolder = pluginsFolder;
    }

    /** Loads the jars, dependencies before dependents; a jar that fails is reported and skipped. */
    public Plugin[] loadPlugins(File[] files) {
        // Bukkit's loadPlugins takes a folder and scans it for jars, while this stub takes the jar
        // files themselves.
        Map<File, PluginDescriptionFile> descriptions = new LinkedHashMap<>();
        for (File file : files) {
            try {
                descriptions.put(file, readDescription(file));
            } catch (InvalidDescriptionException ex) {
                server.getLogger().log(Level.SEVERE, "Could not load '" + file.getPath() + "': " + ex.getMessage(), ex);
            }
        }
        List<Plugin> result = new ArrayList<>();
        Set<File> pending = new LinkedHashSet<>(descriptions.keySet());
        while (!pending.isEmpty()) {
            File next = null;
            for (File file : pending) {
                PluginDescriptionFile d = descriptions.get(file);
                boolean waits = false;
                for (File other : pending) {
                    if (other == file) continue;
                    String otherName = descriptions.get(other).getName();
                    if (d.getDepend().contains(otherName) || d.getSoftDepend().contains(otherName)) waits = true;
                }
                if (!waits) {
                    next = file;
                    break;
                }
            }
            if (next == null) next = pending.iterator().next();
            pending.remove(next);
            try {
                result.add(loadPlugin(next));
            } catch (InvalidPluginException | InvalidDescriptionException ex) {
                server.getLogger().log(Level.SEVERE, "Could not load '" + next.getPath() + "': " + ex.getMessage(), ex.getCause() == null ? ex : ex.getCause());
            }
        }
        return result.toArray(new Plugin[0]);
    }

    private static PluginDescriptionFile readDescription(File file) throws InvalidDescriptionException {
        try (JarFile jar = new JarFile(file)) {
            ZipEntry entry = jar.getEntry("plugin.yml");
            if (entry == null) throw new InvalidDescriptionException("Jar does not contain plugin.yml");
            try (InputStream in = jar.getInputStream(entry)) {
                return new PluginDescriptionFile(in);
            }
        } catch (IOException ex) {
            throw new InvalidDescriptionException(ex, "Cannot read " + file);
        }
    }

    /** Loads a plug-in jar: its own class loader, a data folder, then onLoad. */
    @Override
    public Plugin loadPlugin(File file) throws InvalidPluginException, InvalidDescriptionException {
        PluginDescriptionFile description = readDescription(file);
        URLClassLoader loader;
        try {
            // Bukkit's plug-in class loader can also find classes of other loaded plug-ins, but
            // this plain URLClassLoader sees only its own jar and the server's class path, so a
            // jar cannot use classes from the jar of a plug-in it depends on.
            loader = new URLClassLoader(description.getName(), new URL[]{file.toURI().toURL()}, getClass().getClassLoader());
        } catch (IOException ex) {
            throw new InvalidPluginException(ex);
        }
        return load(description, loader, file);
    }

    /** Loads a stand-in plug-in described by the class-path resource standin-plugins/&lt;name&gt;.yml. */
    public Plugin loadClassPathPlugin(String name) throws InvalidPluginException, InvalidDescriptionException {
        ClassLoader loader = getClass().getClassLoader();
        InputStream in = loader.getResourceAsStream("standin-plugins/" + name + ".yml");
        if (in == null) throw new InvalidPluginException("No class-path resource standin-plugins/" + name + ".yml");
        PluginDescriptionFile description;
        try (InputStream input = in) {
            description = new PluginDescriptionFile(input);
        } catch (IOException ex) {
            throw new InvalidDescriptionException(ex, "Cannot read standin-plugins/" + name + ".yml");
        }
        return load(description, loader, null);
    }

    private Plugin load(PluginDescriptionFile description, ClassLoader loader, File file) throws InvalidPluginException {
        String name = description.getName();
        if (lookupNames.containsKey(name)) throw new InvalidPluginException("Ambiguous plugin name '" + name + "'");
        List<String> missing = new ArrayList<>();
        for (String dependency : description.getDepend()) if (!lookupNames.containsKey(dependency)) missing.add(dependency);
        if (!missing.isEmpty()) throw new InvalidPluginException("Unknown/missing dependency plugins: " + missing);
        JavaPlugin plugin;
        try {
            Class<?> main = Class.forName(description.getMain(), true, loader);
            if (!JavaPlugin.class.isAssignableFrom(main)) throw new InvalidPluginException("main class `" + description.getMain() + "' does not extend JavaPlugin");
            File dataFolder = new File(pluginsFolder, name);
            plugin = JavaPlugin.create(main.asSubclass(JavaPlugin.class), new JavaPlugin.Init(server, description, dataFolder, file, loader));
        } catch (ClassNotFoundException ex) {
            throw new InvalidPluginException("Cannot find main class `" + description.getMain() + "'");
        } catch (InvocationTargetException ex) {
            throw new InvalidPluginException(ex.getCause());
        } catch (ReflectiveOperationException | LinkageError ex) {
            throw new InvalidPluginException(ex);
        }
        plugins.add(plugin);
        lookupNames.put(name, plugin);
        for (Map.Entry<String, Map<String, Object>> entry : description.getPermissions().entrySet()) {
            addPermission(parsePermission(entry.getKey(), entry.getValue()));
        }
        server.getLogger().info("[" + name + "] Loading " + description.getFullName());
        try {
            plugin.onLoad();
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error initializing " + description.getFullName(), ex);
        }
        return plugin;
    }

    @SuppressWarnings("unchecked")
    private static Permission parsePermission(String node, Map<String, Object> data) {
        PermissionDefault def = null;
        if (data.get("default") != null) def = PermissionDefault.getByName(String.valueOf(data.get("default")));
        Map<String, Boolean> children = new LinkedHashMap<>();
        Object rawChildren = data.get("children");
        if (rawChildren instanceof Map) {
            ((Map<Object, Object>) rawChildren).forEach((k, v) -> children.put(String.valueOf(k), !(v instanceof Boolean) || (Boolean) v));
        } else if (rawChildren instanceof List) {
            for (Object child : (List<Object>) rawChildren) children.put(String.valueOf(child), true);
        }
        Object description = data.get("description");
        return new Permission(node, description == null ? null : description.toString(), def, children);
    }

    @Override
    public Plugin getPlugin(String name) {
        return lookupNames.get(name.replace(' ', '_'));
    }

    @Override
    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        return isPluginEnabled(getPlugin(name));
    }

    @Override
    public boolean isPluginEnabled(Plugin plugin) {
        return plugin != null && plugins.contains(plugin) && plugin.isEnabled();
    }

    /** Registers the plugin.yml commands, then calls onEnable; a plug-in that throws there is disabled again. */
    @Override
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        List<Command> commands = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : plugin.getDescription().getCommands().entrySet()) {
            commands.add(parseCommand(plugin, entry.getKey(), entry.getValue()));
        }
        commandMap.registerAll(plugin.getDescription().getName(), commands);
        server.getLogger().info("[" + plugin.getName() + "] Enabling " + plugin.getDescription().getFullName());
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
            disablePlugin(plugin);
            return;
        }
        if (plugin.isEnabled()) callEvent(new PluginEnableEvent(plugin));
    }

    private static PluginCommand parseCommand(Plugin plugin, String name, Map<String, Object> data) {
        PluginCommand command = new PluginCommand(name, plugin);
        if (data.get("description") != null) command.setDescription(data.get("description").toString());
        if (data.get("usage") != null) command.setUsage(data.get("usage").toString());
        if (data.get("permission") != null) command.setPermission(data.get("permission").toString());
        if (data.get("permission-message") != null) command.setPermissionMessage(data.get("permission-message").toString());
        Object aliases = data.get("aliases");
        List<String> list = new ArrayList<>();
        if (aliases instanceof List) for (Object alias : (List<?>) aliases) list.add(alias.toString());
        else if (aliases != null) list.add(aliases.toString());
        command.setAliases(list);
        return command;
    }

    /** Calls onDisable, then drops the plug-in's tasks, services and listeners. */
    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        server.getLogger().info("[" + plugin.getName() + "] Disabling " + plugin.getDescription().getFullName());
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
        }
        try {
            // Bukkit fires PluginDisableEvent before calling onDisable. Here it comes after the
            // plug-in is already marked disabled, so callEvent skips that plug-in's own listeners
            // and they never receive their own PluginDisableEvent.
            callEvent(new PluginDisableEvent(plugin));
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while calling PluginDisableEvent for " + plugin.getName(), ex);
        }
        // Bukkit wraps each of these clean-up calls in its own try so one failure does not stop
        // the rest, and it also unregisters the plug-in's messaging channels; this stub does
        // neither.
        server.getScheduler().cancelTasks(plugin);
        server.getServicesManager().unregisterAll(plugin);
        HandlerList.unregisterAll(plugin);
    }

    @Override
    public void disablePlugins() {
        Plugin[] all = getPlugins();
        for (int i = all.length - 1; i >= 0; i--) disablePlugin(all[i]);
    }

    @Override
    public void clearPlugins() {
        disablePlugins();
        plugins.clear();
        lookupNames.clear();
        HandlerList.unregisterAll();
        permissions.clear();
    }

    /** Calls the registered listeners in priority order; a sync event may only be called on the main thread. */
    @Override
    public void callEvent(Event event) {
        // Bukkit instead rejects an asynchronous event called on the main thread and runs
        // synchronous events under a lock on the manager, while this stub checks only the opposite
        // case and takes no lock.
        if (!event.isAsynchronous() && !server.isPrimaryThread()) {
            throw new IllegalStateException(event.getEventName() + " may only be triggered synchronously.");
        }
        for (RegisteredListener registration : event.getHandlers().getRegisteredListeners()) {
            if (!registration.getPlugin().isEnabled()) continue;
            try {
                registration.callEvent(event);
            } catch (EventException ex) {
                Throwable cause = ex.getCause() == null ? ex : ex.getCause();
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + registration.getPlugin().getDescription().getFullName(), cause);
            } catch (Throwable ex) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + registration.getPlugin().getDescription().getFullName(), ex);
            }
        }
    }

    /** Registers every @EventHandler method of the listener (one Event parameter) with its priority. */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register " + listener + " while not enabled");
        Set<Method> methods = new HashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.isBridge() || method.isSynthetic()) continue;
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                server.getLogger().severe(plugin.getDescription().getFullName() + " attempted to register an invalid EventHandler method signature \"" + method.toGenericString() + "\" in " + listener.getClass());
                continue;
            }
            Class<? extends Event> eventClass = method.getParameterTypes()[0].asSubclass(Event.class);
            method.setAccessible(true);
            // Bukkit's executor first returns without calling the method when the event is not an
            // instance of the parameter type. This one has no such check, so a handler registered
            // on a superclass's handler list receives events of sibling types, invoke throws, and
            // the error is logged.
            EventExecutor executor = (l, event) -> {
                try {
                    method.invoke(l, event);
                } catch (InvocationTargetException ex) {
                    throw new EventException(ex.getCause());
                } catch (Throwable t) {
                    throw new EventException(t);
                }
            };
            getEventListeners(eventClass).register(new RegisteredListener(listener, executor, handler.priority(), plugin, handler.ignoreCancelled(), eventClass));
        }
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin) {
        registerEvent(event, listener, priority, executor, plugin, false);
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register " + event + " while not enabled");
        getEventListeners(event).register(new RegisteredListener(listener, executor, priority, plugin, ignoreCancelled, event));
    }

    /** The HandlerList of the event class, from its (or a superclass's) static getHandlerList(). */
    private HandlerList getEventListeners(Class<? extends Event> type) {
        for (Class<?> clazz = type; clazz != null && Event.class.isAssignableFrom(clazz) && clazz != Event.class; clazz = clazz.getSuperclass()) {
            try {
                Method method = clazz.getDeclaredMethod("getHandlerList");
                method.setAccessible(true);
                return (HandlerList) method.invoke(null);
            } catch (NoSuchMethodException ignored) {
            } catch (ReflectiveOperationException ex) {
                throw new IllegalPluginAccessException("Cannot read the handler list of " + clazz.getName() + ": " + ex);
            }
        }
        throw new IllegalPluginAccessException("Unable to find handler list for event " + type.getName() + ". Static getHandlerList method required!");
    }

    @Override
    public Permission getPermission(String name) {
        return permissions.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public void addPermission(Permission perm) {
        String name = perm.getName().toLowerCase(Locale.ROOT);
        if (permissions.containsKey(name)) throw new IllegalArgumentException("The permission " + name + " is already defined!");
        // Bukkit also files the new permission under its default value and recalculates the
        // permissibles subscribed to defaults, while this stub only stores it.
        permissions.put(name, perm);
    }

    public Set<Permission> getPermissions() {
        return new HashSet<>(permissions.values());
    }
}
