// Stand-in server: services plug-ins register for each other, highest priority first.
package standin.server;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInServicesManager implements ServicesManager {
    private final Map<Class<?>, List<RegisteredServiceProvider<?>>> providers = new LinkedHashMap<>();

    @Override
    public synchronized <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        List<RegisteredServiceProvider<?>> list = providers.computeIfAbsent(service, k -> new ArrayList<>());
        // No ServiceRegisterEvent is fired, unlike Bukkit's SimpleServicesManager.
        list.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
        Collections.sort(list);
    }

    @Override
    public synchronized void unregisterAll(Plugin plugin) {
        for (List<RegisteredServiceProvider<?>> list : providers.values()) list.removeIf(r -> r.getPlugin() == plugin);
        providers.values().removeIf(List::isEmpty);
    }

    @Override
    public synchronized void unregister(Class<?> service, Object provider) {
        List<RegisteredServiceProvider<?>> list = providers.get(service);
        if (list == null) return;
        // No ServiceUnregisterEvent is fired for removed providers, unlike Bukkit.
        list.removeIf(r -> r.getProvider() == provider);
        if (list.isEmpty()) providers.remove(service);
    }

    @Override
    public synchronized void unregister(Object provider) {
        for (List<RegisteredServiceProvider<?>> list : providers.values()) list.removeIf(r -> r.getProvider() == provider);
        providers.values().removeIf(List::isEmpty);
    }

    @Override
    public <T> T load(Class<T> service) {
        RegisteredServiceProvider<T> registration = getRegistration(service);
        return registration == null ? null : registration.getProvider();
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        List<RegisteredServiceProvider<?>> list = providers.get(service);
        return list == null || list.isEmpty() ? null : (RegisteredServiceProvider<T>) list.get(0);
    }

    @Override
    public synchronized List<RegisteredServiceProvider<?>> getRegistrations(Plugin plugin) {
        List<RegisteredServiceProvider<?>> result = new ArrayList<>();
        for (List<RegisteredServiceProvider<?>> list : providers.values()) {
            for (RegisteredServiceProvider<?> r : list) if (r.getPlugin() == plugin) result.add(r);
        }
        return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> Collection<RegisteredServiceProvider<T>> getRegistrations(Class<T> service) {
        // The result is a mutable copy, whereas Bukkit returns an immutable list.
        List<RegisteredServiceProvider<T>> result = new ArrayList<>();
        List<RegisteredServiceProvider<?>> list = providers.get(service);
        if (list != null) for (RegisteredServiceProvider<?> r : list) result.add((RegisteredServiceProvider<T>) r);
        return result;
    }

    @Override
    public synchronized boolean isProvidedFor(Class<?> service) {
        return providers.containsKey(service);
    }
}
