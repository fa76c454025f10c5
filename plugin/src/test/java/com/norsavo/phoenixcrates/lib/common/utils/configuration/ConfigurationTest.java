/*
 * Exercises the configuration layer in three passes: ConfigurationReader injects a parsed YAML
 * section into a fresh Sample, ConfigurationWriter writes a populated Sample into a YAML document,
 * and ConfigurationWorker loads, updates and saves a file on disk. The nested Sample, Inner and
 * Point classes supply the annotated fields these handlers act on. The writer test feeds the
 * written text back through the reader to check a round trip. TestServer.get() is called once
 * before the tests, so the server exists before any YAML or plugin is built.
 */
package com.norsavo.phoenixcrates.lib.common.utils.configuration;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.Serializable;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationReader;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationWriter;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.workers.ConfigurationWorker;
import com.norsavo.phoenixcrates.testsupport.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Reading yaml into config objects, writing them back, and a worker keeping its file current.
 */
class ConfigurationTest {

    /**
     * Keys for the weights map; the YAML uses the lower-case names common and rare, and the reader
     * still maps them onto these constants.
     */
    enum Tier { COMMON, RARE }

    public static class Inner {
        @ConfigField public int amount = 1;
    }

    @Serializable
    public static class Point {
        @ConfigField public int x;
        @ConfigField public int y;
        @ConfigField public Inner inner = new Inner();
    }

    /**
     * Covers each case the tests check: a name-derived key, an explicit path, a legacy path, a
     * compact list, an enum-keyed map, a nested section, a serialized object and a slot compound.
     * The initial values are the predefined values that a bad entry leaves in place.
     */
    public static class Sample extends Configuration {
        /**
         * With no path given, the key is derived from the field name, so displayName is read and
         * written as display-name.
         */
        @ConfigField public String displayName = "Default";
        @ConfigField(path = "rows") public int rows = 3;
        /**
         * Filled from old-enabled when only that key is present; the worker test checks that a
         * saved file has no old-enabled key.
         */
        @ConfigField(legacyPaths = "old-enabled") public boolean enabled;
        /**
         * compact lets a single scalar stand for a one-element list on read, and a one-element
         * list is written back as that scalar.
         */
        @ConfigField(compact = true) public List<String> lore = new ArrayList<>(List.of("first"));
        @ConfigField public Map<Tier, Integer> weights = new LinkedHashMap<>();
        @ConfigField public Inner inner = new Inner();
        @ConfigField public Point point = new Point();
        /**
         * Its YAML form is a comma list in which a-b is an inclusive range: "1, 3-5" reads as 1,
         * 3, 4, 5, and 9, 10, 11, 20 is written as "9-11, 20".
         */
        @ConfigField public SlotCompound slots = new SlotCompound(0);
    }

    @BeforeAll
    static void server() {
        TestServer.get();
    }

    /**
     * Parses text into a fresh YamlConfiguration; malformed YAML makes loadFromString throw, which
     * fails the calling test.
     */
    private static YamlConfiguration yaml(String text) throws Exception {
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.loadFromString(text);
        return yaml;
    }

    @Test
    void readsFieldsByPathLegacyPathAndAdapters() throws Exception {
        // rows holds text where an int is expected, to show that the initial 3 survives a type
        // mismatch. old-enabled appears without enabled, so only the legacy path can set the flag.
        Sample sample = new ConfigurationReader().injectYamlSection(yaml(String.join("\n",
                "display-name: '&aHello'",
                "rows: not-a-number",
                "old-enabled: true",
                "lore: single line",
                "weights:",
                "  common: 5",
                "  rare: 1",
                "inner:",
                "  amount: 7",
                "point: 4;9;{2}",
                "slots: 1, 3-5")), new Sample());

        assertEquals("&aHello", sample.displayName);
        assertEquals(3, sample.rows, "a value of the wrong type keeps the predefined value");
        assertTrue(sample.enabled, "read from the legacy path");
        assertEquals(List.of("single line"), sample.lore, "a compact list takes a single value");
        assertEquals(Map.of(Tier.COMMON, 5, Tier.RARE, 1), sample.weights);
        assertEquals(7, sample.inner.amount);
        assertEquals(4, sample.point.x);
        assertEquals(9, sample.point.y);
        assertEquals(2, sample.point.inner.amount, "nested object token of a serialized value");
        assertArrayEquals(new int[]{1, 3, 4, 5}, sample.slots.asArray());
    }

    @Test
    void writesPathsClearsStaleKeysAndReadsBackTheSame() throws Exception {
        // Each changed field differs from its default, so the read-back can tell written values
        // from predefined ones.
        Sample sample = new Sample();
        sample.displayName = "Shiny";
        sample.enabled = true;
        sample.weights.put(Tier.RARE, 2);
        sample.point.x = 5;
        sample.point.inner.amount = 8;
        sample.slots = new SlotCompound(new int[]{9, 10, 11, 20});

        // The target already holds a top-level removed key and an inner.gone key next to
        // inner.amount; Sample declares neither, and the asserts expect the writer to drop both.
        YamlConfiguration yaml = yaml("removed: 1\ninner:\n  gone: 2\n  amount: 4\n");
        new ConfigurationWriter(sample).writeConfiguration(yaml);

        assertEquals("Shiny", yaml.getString("display-name"));
        assertEquals("first", yaml.get("lore"), "a one-element compact list is written as its value");
        assertEquals(2, yaml.getInt("weights.rare"), "enum keys are written in lower case");
        // x=5, y left at its default 0 and inner.amount=8 give the string 5;0;{8}.
        assertEquals("5;0;{8}", yaml.getString("point"));
        assertEquals("9-11, 20", yaml.getString("slots"));
        assertNull(yaml.get("removed"));
        assertNull(yaml.get("inner.gone"));

        // Saving to text and parsing it again hands the reader what a file would hold, so the
        // round trip covers YAML serialisation as well as the writer.
        Sample read = new ConfigurationReader().injectYamlSection(yaml(yaml.saveToString()), new Sample());
        assertEquals("Shiny", read.displayName);
        assertTrue(read.enabled);
        assertEquals(Map.of(Tier.RARE, 2), read.weights);
        assertEquals(8, read.point.inner.amount);
        assertArrayEquals(new int[]{9, 10, 11, 20}, read.slots.asArray());
    }

    @Test
    void workerCreatesMissingFileAndUpdatesAnOutdatedOne() throws Exception {
        // Map.of() gives the plugin no bundled resources, so sample.yml can only come from the
        // Sample's own values.
        TestServer.Plugin plugin = TestServer.plugin("worker", Map.of());
        Sample sample = new Sample();
        ConfigurationWorker worker = new ConfigurationWorker(plugin, sample, "sample.yml");
        worker.setSilent(true);
        File file = worker.getConfigurationFile();

        // On the first load no file exists yet; afterwards the file holds the Sample's default
        // display name.
        worker.load();
        assertTrue(file.isFile());
        assertEquals("Default", YamlConfiguration.loadConfiguration(file).getString("display-name"));

        // the player edits a value and an older version of the file lacks "rows"
        Files.writeString(file.toPath(), Files.readString(file.toPath()).replace("Default", "Edited").replaceAll("(?m)^rows:.*\\n", ""));
        // On the second load the file lacks rows. Edited is injected into the sample, the old text
        // is kept as sample.yml.backup, and the file is rewritten with rows=3 from the sample
        // while Edited is kept.
        worker.load();
        assertEquals("Edited", sample.displayName, "the file's value is injected");
        assertTrue(new File(file.getParentFile(), "sample.yml.backup").isFile(), "the outdated file is kept as a backup");
        YamlConfiguration updated = YamlConfiguration.loadConfiguration(file);
        assertEquals(3, updated.getInt("rows"), "the missing key is added with its value");
        assertEquals("Edited", updated.getString("display-name"));

        // save writes the in-memory field, so rows changes from 3 to 6 on disk without another
        // load.
        sample.rows = 6;
        worker.save();
        assertEquals(6, YamlConfiguration.loadConfiguration(file).getInt("rows"));
        assertFalse(YamlConfiguration.loadConfiguration(file).contains("old-enabled"));
    }
}
