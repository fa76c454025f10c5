/*
 * Implements the scheduler abstraction on Folia by invoking its scheduler methods through call, a
 * reflective lookup by name and argument types. global, region, entity and async each fetch the
 * matching Folia scheduler when invoked and return a TaskScheduler that captures it (and, for
 * region, the location), so every call to them repeats the lookup. Tasks are adapted with consumer
 * because Folia passes its scheduled-task handle to a Consumer, and the handles it returns are
 * wrapped so cancel and isCancelled also go through reflection. A missing method or a failing call
 * surfaces as an IllegalStateException.
 */
package com.norsavo.phoenixcrates.sdk.platforms.server.thirdparty.foliacompability.folia;

import com.norsavo.phoenixcrates.sdk.platforms.server.thirdparty.foliacompability.ServerImplementation;
import com.norsavo.phoenixcrates.sdk.platforms.server.thirdparty.foliacompability.TaskImplementation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

/**
 * Folia's region schedulers (global, region, entity and async), reached by reflection because the
 * Bukkit API the plugin compiles against does not declare them. Ticks are 50 ms for the async
 * scheduler.
 */
public class FoliaServer implements ServerImplementation {

    private final Plugin plugin;

    public FoliaServer(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public TaskScheduler global() {
        Object scheduler = call(Bukkit.getServer(), "getGlobalRegionScheduler");
        return new TaskScheduler() {
            @Override
            public TaskImplementation<Void> run(Runnable task) {
                return wrap(call(scheduler, "run", plugin, consumer(task)));
            }

            @Override
            public TaskImplementation<Void> runDelayed(Runnable task, long delay) {
                return wrap(call(scheduler, "runDelayed", plugin, consumer(task), delay));
            }

            @Override
            public TaskImplementation<Void> runAtFixedRate(Runnable task, long delay, long period) {
                return wrap(call(scheduler, "runAtFixedRate", plugin, consumer(task), delay, period));
            }
        };
    }

    @Override
    public TaskScheduler region(Location location) {
        Object scheduler = call(Bukkit.getServer(), "getRegionScheduler");
        return new TaskScheduler() {
            @Override
            public TaskImplementation<Void> run(Runnable task) {
                // Every task from this scheduler runs on the region that owns the captured
                // location, whichever region the caller is on.
                return wrap(call(scheduler, "run", plugin, location, consumer(task)));
            }

            @Override
            public TaskImplementation<Void> runDelayed(Runnable task, long delay) {
                return wrap(call(scheduler, "runDelayed", plugin, location, consumer(task), delay));
            }

            @Override
            public TaskImplementation<Void> runAtFixedRate(Runnable task, long delay, long period) {
                return wrap(call(scheduler, "runAtFixedRate", plugin, location, consumer(task), delay, period));
            }
        };
    }

    @Override
    public TaskScheduler entity(Entity entity) {
        Object scheduler = call(entity, "getScheduler");
        return new TaskScheduler() {
            @Override
            public TaskImplementation<Void> run(Runnable task) {
                // The trailing null fills the scheduler method's extra object parameter; call lets
                // null match any non-primitive parameter.
                return wrap(call(scheduler, "run", plugin, consumer(task), null));
            }

            @Override
            public TaskImplementation<Void> runDelayed(Runnable task, long delay) {
                return wrap(call(scheduler, "runDelayed", plugin, consumer(task), null, delay));
            }

            @Override
            public TaskImplementation<Void> runAtFixedRate(Runnable task, long delay, long period) {
                return wrap(call(scheduler, "runAtFixedRate", plugin, consumer(task), null, delay, period));
            }
        };
    }

    @Override
    public TaskScheduler async() {
        Object scheduler = call(Bukkit.getServer(), "getAsyncScheduler");
        return new TaskScheduler() {
            @Override
            public TaskImplementation<Void> run(Runnable task) {
                // Delegates to runNow, so on this scheduler run and runNow behave the same.
                return runNow(task);
            }

            @Override
            public TaskImplementation<Void> runNow(Runnable task) {
                return wrap(call(scheduler, "runNow", plugin, consumer(task)));
            }

            @Override
            public TaskImplementation<Void> runDelayed(Runnable task, long delay) {
                // The async scheduler takes real time, so ticks become milliseconds at 50 each: a
                // 20-tick delay becomes 1000 ms.
                return wrap(call(scheduler, "runDelayed", plugin, consumer(task), delay * 50, TimeUnit.MILLISECONDS));
            }

            @Override
            public TaskImplementation<Void> runAtFixedRate(Runnable task, long delay, long period) {
                // Both delay and period are converted; delay 0 and period 40 ticks give 0 ms and
                // 2000 ms.
                return wrap(call(scheduler, "runAtFixedRate", plugin, consumer(task), delay * 50, period * 50, TimeUnit.MILLISECONDS));
            }
        };
    }

    @Override
    public boolean isOwnedByCurrentRegion(Location location) {
        // The Location and Entity overloads of the same Folia method are told apart by call
        // through the argument's runtime type.
        return (Boolean) call(Bukkit.getServer(), "isOwnedByCurrentRegion", location);
    }

    @Override
    public boolean isOwnedByCurrentRegion(Entity entity) {
        return (Boolean) call(Bukkit.getServer(), "isOwnedByCurrentRegion", entity);
    }

    @Override
    public boolean isGlobalTickThread() {
        return (Boolean) call(Bukkit.getServer(), "isGlobalTickThread");
    }

    @Override
    @SuppressWarnings("unchecked")
    public CompletableFuture<Boolean> teleportAsync(Entity entity, Location location) {
        // Folia's own asynchronous teleport; its future is returned without waiting on it.
        return (CompletableFuture<Boolean>) call(entity, "teleportAsync", location);
    }

    private static Consumer<Object> consumer(Runnable task) {
        // The handle Folia passes in is dropped; a Consumer<Object> fits Folia's Consumer
        // parameter because generic types are erased at run time.
        return scheduledTask -> task.run();
    }

    private static TaskImplementation<Void> wrap(Object scheduledTask) {
        return new TaskImplementation<>() {
            @Override
            public void cancel() {
                call(scheduledTask, "cancel");
            }

            @Override
            public boolean isCancelled() {
                return (Boolean) call(scheduledTask, "isCancelled");
            }
        };
    }

    /**
     * Calls the public method with that name and number of parameters whose parameter types
     * accept the arguments (null fits any object parameter).
     */
    private static Object call(Object target, String name, Object... args) {
        // getMethods lists public methods, inherited ones included, in no guaranteed order; the
        // first one that fits wins, so when two overloads both fit the arguments either may be
        // chosen.
        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.length) continue;
            Class<?>[] types = method.getParameterTypes();
            boolean fits = true;
            for (int i = 0; i < types.length && fits; i++) {
                // Primitive parameters are boxed for the test because varargs arguments arrive
                // boxed: a long delay arrives as a Long, and wrap(long.class) gives Long.class.
                // This resolves to the wrap(Class) overload, not the task wrapper.
                fits = args[i] == null ? !types[i].isPrimitive() : wrap(types[i]).isInstance(args[i]);
            }
            if (!fits) continue;
            try {
                // The target's runtime class may not be public, and reflective calls to its public
                // methods then need this.
                method.setAccessible(true);
                return method.invoke(target, args);
            } catch (InvocationTargetException e) {
                // The method's own exception is unwrapped so the reported cause is the one Folia
                // threw.
                throw new IllegalStateException("Folia call " + name + " failed", e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Folia call " + name + " failed", e);
            }
        }
        throw new IllegalStateException("No Folia method " + name + " on " + target.getClass().getName());
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == long.class) return Long.class;
        if (type == int.class) return Integer.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        // Other primitive types come back unchanged, and isInstance on a primitive class is always
        // false, so parameters of those types never fit.
        return type;
    }
}
