package com.norsavo.phoenixcrates.managers.crates.animations;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationEnvironment;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationPhase;
import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.ConfigFile;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.workers.ConfigurationWorker;
import com.norsavo.phoenixcrates.lib.common.utils.utility.FileUtil;
import com.norsavo.phoenixcrates.lib.common.utils.version.ServerVersion;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.EmptyOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second.BlackoutGuiAnimationConfiguration;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second.CSGOGuiAnimationConfiguration;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second.ColoredCSGOGuiAnimationConfiguration;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second.FlipGuiAnimationConfiguration;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second.GuiAnimationLayout;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second.RainbowGuiAnimationConfiguration;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second.RingCarouselGuiAnimationConfiguration;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second.SnakeGuiAnimationConfiguration;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second.SpotlightGuiAnimationConfiguration;
import com.norsavo.phoenixcrates.registries.AnimationsRegistry;
import com.norsavo.phoenixcrates.registries.animation.AnimationPhaseImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * The loaded GUI animations, unified into one map keyed by phase id.
 *
 * <p>Built-ins are files in {@code animations/} with fixed names, read back with
 * {@link ConfigurationWorker} like any annotated config. Any other {@code .yml} file in the folder
 * registers as a custom phase; its {@code type} field names the built-in it is based on, and its
 * phase id comes from its file name. Files with an unknown type or an id already in use are skipped
 * with a {@code WARN}.
 */
public final class GuiAnimationFiles {

    private static final String FOLDER = "animations";

    /**
     * Built-in file name and factory by the base type of the animation it opens, in display order.
     */
    private static final Map<String, BuiltIn> BUILT_INS = new LinkedHashMap<>();

    /** One sanitized default instance per built-in layout class. */
    private static final Map<Class<?>, GuiAnimationLayout> DEFAULTS = new HashMap<>();

    /**
     * This map is only ever replaced as a whole by install(), so layout() and baseType() read one
     * complete set without locking. Keys are upper case, either a built-in base type or a custom
     * phase id.
     */
    private static volatile Map<String, GuiAnimationLayout> layouts = Collections.emptyMap();
    /**
     * This list is only touched inside the synchronized load().
     */
    private static final List<AnimationPhase> customPhases = new ArrayList<>();

    static {
        // The order here is the order in which built-ins are read and kept in the loaded map. Each
        // key is the default instance's getBaseType(), so two layouts with the same base type
        // would overwrite each other.
        builtIn("csgo.yml", CSGOGuiAnimationConfiguration::new);
        builtIn("colored-csgo.yml", ColoredCSGOGuiAnimationConfiguration::new);
        builtIn("spotlight.yml", SpotlightGuiAnimationConfiguration::new);
        builtIn("rainbow.yml", RainbowGuiAnimationConfiguration::new);
        builtIn("flip.yml", FlipGuiAnimationConfiguration::new);
        builtIn("blackout.yml", BlackoutGuiAnimationConfiguration::new);
        builtIn("snake.yml", SnakeGuiAnimationConfiguration::new);
        builtIn("ring-carousel.yml", RingCarouselGuiAnimationConfiguration::new);
    }

    private GuiAnimationFiles() {
    }

    private static void builtIn(final String fileName, final Supplier<GuiAnimationLayout> factory) {
        final GuiAnimationLayout defaults = factory.get();
        // The default is sanitized once, at class initialisation. This single instance is the
        // shared fallback that layout() returns.
        defaults.sanitize();
        BUILT_INS.put(defaults.getBaseType(), new BuiltIn(fileName, factory));
        DEFAULTS.put(defaults.getClass(), defaults);
    }

    /**
     * The animation configured for {@code phaseId}, or the shared default for {@code layoutClass}. The
     * default is returned when the phase id is missing or not loaded (for example outside the Premium
     * edition).
     *
     * <p>A loaded layout is only used when it {@link Class#isInstance(Object) is an instance} of
     * {@code layoutClass}; otherwise the default is returned as well.
     */
    public static <T extends GuiAnimationLayout> T layout(final String phaseId, final Class<T> layoutClass) {
        // Lookup is case-insensitive because every key is stored upper case.
        final GuiAnimationLayout layout = phaseId == null ? null : layouts.get(phaseId.toUpperCase(Locale.ROOT));
        // isInstance(null) is false, so a missing or unloaded id falls through to the default.
        if (layoutClass.isInstance(layout)) {
            return layoutClass.cast(layout);
        }
        // DEFAULTS is keyed by exact built-in class, so any other layoutClass yields null.
        return layoutClass.cast(DEFAULTS.get(layoutClass));
    }

    /**
     * The built-in base type of the animation behind {@code phaseId}. Returns {@code phaseId}
     * unchanged when it is null, empty or not loaded.
     */
    public static String baseType(final String phaseId) {
        if (phaseId == null || phaseId.isEmpty()) {
            return phaseId;
        }
        final GuiAnimationLayout layout = layouts.get(phaseId.toUpperCase(Locale.ROOT));
        return layout == null ? phaseId : layout.getBaseType();
    }

    /**
     * (Re)loads the built-ins and every custom file, and (re)registers the custom phases.
     * Does nothing outside the Premium edition.
     */
    public static synchronized void load(final PhoenixCrates plugin) throws Exception {
        // Outside Premium, layouts keeps its current value, which is empty unless an earlier load
        // filled it.
        if (plugin.getEdition() != Edition.PREMIUM) {
            return;
        }

        final File folder = new File(plugin.getDataFolder(), FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // Built-ins come first. Custom files follow in the order listFiles() returns them, which
        // is not specified.
        final Map<String, GuiAnimationLayout> loaded = new LinkedHashMap<>();
        final Map<String, String> builtInFiles = new HashMap<>();

        for (final Map.Entry<String, BuiltIn> entry : BUILT_INS.entrySet()) {
            loaded.put(entry.getKey(), read(plugin, entry.getValue().fileName, entry.getValue().factory));
            // Lower-cased so that a file such as "CSGO.yml" is still recognised as a built-in and
            // not scanned as custom.
            builtInFiles.put(entry.getValue().fileName.toLowerCase(Locale.ROOT), entry.getKey());
        }

        // listFiles() returns null on an I/O error, which is treated as having no custom files.
        final File[] files = folder.listFiles();
        if (files != null) {
            for (final File file : files) {
                if (!file.isFile()
                        || builtInFiles.containsKey(file.getName().toLowerCase(Locale.ROOT))
                        || !FileUtil.getExtensionWithoutName(file.getName()).equalsIgnoreCase("yml")) {
                    continue;
                }

                // Only "type" is read here, to pick the factory. It is matched trimmed and
                // upper-cased, so " blackout_gui " selects BLACKOUT_GUI.
                final Object rawType = new ConfigFile(plugin, FOLDER + "/" + file.getName()).get("type");
                final BuiltIn base = rawType == null ? null
                        : BUILT_INS.get(String.valueOf(rawType).trim().toUpperCase(Locale.ROOT));
                if (base == null) {
                    Crates.getLogger().warn("Skipped " + FOLDER + "/" + file.getName()
                            + ": type must be one of " + BUILT_INS.keySet() + ", found " + rawType);
                    continue;
                }

                final String id = phaseId(file.getName());
                // loaded already holds the built-in keys, so a file whose id equals a base type is
                // refused. This class's own earlier phases are ignored, so a reload does not
                // reject its own files.
                if (loaded.containsKey(id) || isTakenByOtherPhase(id)) {
                    Crates.getLogger().warn("Skipped " + FOLDER + "/" + file.getName()
                            + ": an animation called " + id + " already exists, rename the file");
                    continue;
                }
                // An exception from any file leaves load() before install(), so the previous set
                // stays in effect.
                loaded.put(id, read(plugin, file.getName(), base.factory));
            }
        }

        install(loaded);
    }

    private static GuiAnimationLayout read(final PhoenixCrates plugin, final String fileName,
                                           final Supplier<GuiAnimationLayout> factory) throws Exception {
        final GuiAnimationLayout layout = factory.get();
        new ConfigurationWorker(plugin, layout, null, FOLDER + "/" + fileName).load();
        // Problems are only logged; the sanitized layout is still used.
        for (final String problem : layout.sanitize()) {
            Crates.getLogger().warn(FOLDER + "/" + fileName + ": " + problem);
        }
        return layout;
    }

    /**
     * Swaps the loaded set for {@code loaded}: existing custom phases are unregistered first, then one
     * phase is registered per custom file.
     */
    private static void install(final Map<String, GuiAnimationLayout> loaded) {
        final AnimationsRegistry registry = AnimationsRegistry.getInstance();

        // Old custom phases are unregistered before new ones are registered. A file that was
        // removed or renamed since the last load therefore loses its phase.
        for (final AnimationPhase phase : customPhases) {
            registry.unregisterPhase(phase);
        }
        customPhases.clear();

        for (final Map.Entry<String, GuiAnimationLayout> entry : loaded.entrySet()) {
            // Built-ins also sit in loaded, but only custom entries get a new phase here.
            if (BUILT_INS.containsKey(entry.getKey())) {
                continue;
            }

            final AnimationPhase phase = createPhase(entry.getKey(), entry.getValue());
            if (phase == null) {
                Crates.getLogger().warn("Skipped animation " + entry.getKey() + ": the "
                        + entry.getValue().getBaseType() + " animation is not available");
                continue;
            }
            registry.registerPhase(phase);
            customPhases.add(phase);
        }

        // Published last, after the registry matches the new set.
        layouts = Collections.unmodifiableMap(loaded);
    }

    /**
     * Builds a custom GUI opening phase that reuses the phase supplier of its base built-in phase.
     */
    private static AnimationPhase createPhase(final String id, final GuiAnimationLayout layout) {
        final Optional<AnimationPhase> base = AnimationsRegistry.getInstance()
                .getPhaseById(PhaseType.OPENING, layout.getBaseType());
        // The base must be registered as an AnimationPhaseImpl so its supplier can be reused.
        // Returning null makes install() skip the entry with a warning.
        if (!base.isPresent() || !(base.get() instanceof AnimationPhaseImpl)) {
            return null; // base phase missing or not an AnimationPhaseImpl
        }

        final AnimationPhaseImpl.OpeningPhaseSupplier runner =
                ((AnimationPhaseImpl) base.get()).getUnsafePhaseSupplier();

        final ItemStack parsedIcon = layout.getIcon() == null ? null : layout.getIcon().parseItem();
        final ItemStack icon = parsedIcon == null ? new ItemStack(Material.CHEST) : parsedIcon;

        return new AnimationPhaseImpl(Edition.PREMIUM, PhaseType.OPENING, id,
                layout.getName(), icon, ServerVersion.v1_20_R4, runner, EmptyOpeningPhaseData::new)
                .setEnvironment(AnimationEnvironment.GUI)
                .setDescription(layout.getDescription());
    }

    /** {@code true} when the id is held by anything other than this class's own custom phases. */
    private static boolean isTakenByOtherPhase(final String id) {
        final Optional<AnimationPhase> existing =
                AnimationsRegistry.getInstance().getPhaseById(PhaseType.OPENING, id);
        // Returns false when the id is free or held by a phase in customPhases.
        return existing.isPresent() && !customPhases.contains(existing.get());
    }

    private static String phaseId(final String fileName) {
        // Every character outside A-Z, 0-9 and _ becomes _. For example, "my-spin" becomes
        // "MY_SPIN", so files differing only in such characters share an id and the later one is
        // skipped.
        return FileUtil.getNameWithoutExtension(fileName)
                .toUpperCase(Locale.ROOT)
                .replaceAll("[^A-Z0-9_]", "_");
    }

    /** A built-in animation: its file name and a fresh-instance factory. */
    private static final class BuiltIn {
        private final String fileName;
        private final Supplier<GuiAnimationLayout> factory;

        private BuiltIn(final String fileName, final Supplier<GuiAnimationLayout> factory) {
            this.fileName = fileName;
            this.factory = factory;
        }
    }

}
