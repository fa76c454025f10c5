package com.norsavo.phoenixcrates.thirdparty.importer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Turns an item carried by a source export into a Bukkit {@link ItemStack}.
 *
 * <p>Two formats reach it: SNBT and an encoded string. For SNBT a loaded
 * NightCore instance is asked first; our own translation of the tag only runs
 * where NightCore gives no item. NightCore is reached reflectively, so a
 * missing class or method just yields no item.
 */
public final class ItemDecoder {

    /** Plugins whose class loader may carry NightCore. */
    private static final String[] NIGHTCORE_HOSTS = {"nightcore", "NightCore", "ExcellentCrates"};

    private ItemDecoder() {
    }

    /**
     * Order matters: NightCore first, then our own tag through the item factory, then the material
     * alone. Only the last path returns an inexact result. An unparseable tag, an unknown material
     * or air gives a Result with a null item.
     */
    public static Result fromSnbt(String snbt, int dataVersion) {
        ItemStack viaNightCore = nightcoreFromSnbt(snbt, dataVersion);
        if (viaNightCore != null) {
            return new Result(viaNightCore, true);
        }

        SnbtItem translated = SnbtItem.parse(snbt);
        if (translated == null) {
            return new Result(null, false);
        }

        // A legacy tag never reaches the item factory and goes straight to the material fallback.
        if (!translated.isLegacyTag()) {
            try {
                ItemStack item = Bukkit.getItemFactory().createItemStack(translated.toItemArgument());
                if (item != null) {
                    // The factory builds from the item argument, so the count from the tag is set
                    // afterwards.
                    item.setAmount(translated.getCount());
                    return new Result(item, true);
                }
            } catch (RuntimeException ignored) {
                // a component the factory rejects still has a usable material
            }
        }

        // Components are lost past this point, which is why the result below is marked inexact.
        Material material = Material.matchMaterial(translated.getMaterialName());
        if (material == null || material.isAir()) {
            return new Result(null, false);
        }

        return new Result(new ItemStack(material, translated.getCount()), false);
    }

    /**
     * Only NightCore can read this format, so with no host plugin enabled the Result item is
     * always null.
     */
    public static Result fromEncoded(String encoded) {
        for (ClassLoader loader : nightcoreLoaders()) {
            Object decoded = invokeStatic(
                loader, "su.nightexpress.nightcore.util.ItemNbt", "decompress",
                new Class<?>[]{String.class}, encoded
            );

            if (decoded instanceof ItemStack) {
                return new Result((ItemStack) decoded, true);
            }
        }

        return new Result(null, false);
    }

    /**
     * Each loader is tried in turn: tagToItemStack first, then the ItemTag constructor. The first
     * ItemStack wins, and null means no loader produced one.
     */
    private static ItemStack nightcoreFromSnbt(String snbt, int dataVersion) {
        for (ClassLoader loader : nightcoreLoaders()) {
            Object item = invokeStatic(
                loader, "su.nightexpress.nightcore.util.nbt.NbtUtil", "tagToItemStack",
                new Class<?>[]{String.class, int.class}, snbt, dataVersion
            );

            if (item instanceof ItemStack) {
                return (ItemStack) item;
            }

            // fall back to the ItemTag API
            try {
                Class<?> itemTag = Class.forName("su.nightexpress.nightcore.util.ItemTag", true, loader);
                Constructor<?> constructor = itemTag.getConstructor(String.class, int.class);
                Object tag = constructor.newInstance(snbt, dataVersion);
                Object stack = itemTag.getMethod("getItemStack").invoke(tag);
                if (stack instanceof ItemStack) {
                    return (ItemStack) stack;
                }
            } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
                // try the next loader
            }
        }

        return null;
    }

    /**
     * Any failure returns null, so a missing class, a missing method or a throwing call all look
     * like "no item" to callers.
     */
    private static Object invokeStatic(
        ClassLoader loader,
        String className,
        String methodName,
        Class<?>[] parameterTypes,
        Object... args
    ) {
        try {
            Class<?> type = Class.forName(className, true, loader);
            Method method = type.getMethod(methodName, parameterTypes);
            return method.invoke(null, args);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Without a server there is no plugin manager to ask, so no loader is returned.
     */
    private static ClassLoader[] nightcoreLoaders() {
        if (Bukkit.getServer() == null) {
            return new ClassLoader[0];
        }

        List<ClassLoader> loaders = new ArrayList<>();
        for (String host : NIGHTCORE_HOSTS) {
            Plugin plugin = Bukkit.getPluginManager().getPlugin(host);
            // Several host names may resolve to the same plugin, so each class loader is kept
            // once, in NIGHTCORE_HOSTS order.
            if (plugin != null && plugin.isEnabled() && !loaders.contains(plugin.getClass().getClassLoader())) {
                loaders.add(plugin.getClass().getClassLoader());
            }
        }

        return loaders.toArray(new ClassLoader[0]);
    }

    /** A decoded item and whether it was decoded exactly; the item is {@code null} when nothing could be decoded. */
    @Getter
    public static final class Result {

        private final ItemStack item;
        private final boolean exact;

        private Result(ItemStack item, boolean exact) {
            this.item = item;
            this.exact = exact;
        }
    }
}
