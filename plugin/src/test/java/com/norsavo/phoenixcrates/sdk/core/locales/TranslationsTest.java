/*
 * Builds a test plugin with a bundled English file and creates PluginTranslationsProvider on it
 * for English, then checks what translate, translateOrNull and hasTranslation return. The first
 * test starts with no copy in the data folder and checks that one is created. The second writes a
 * partial edited copy before creating the provider and checks both the served values and the
 * rewritten copy.
 */
package com.norsavo.phoenixcrates.sdk.core.locales;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixcrates.api.sdk.locales.Locale;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.sdk.core.locales.providers.PluginTranslationsProvider;
import com.norsavo.phoenixcrates.testsupport.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/**
 * Translations come from the bundled file, the copy in the data folder wins, keys the copy lacks
 * are filled in, and arguments are replaced.
 */
class TranslationsTest {

    /**
     * Keys sit under en, values use & colour codes and %name% placeholders, and rewards is a
     * two-line list whose second line holds a placeholder.
     */
    private static final String BUNDLED = String.join("\n",
            "en:",
            "  greeting: '&aHello %player%'",
            "  reward: 'You got %item%'",
            "  item: '&eDiamond'",
            "  rewards:",
            "  - 'Rewards:'",
            "  - '- %name%'",
            "");

    @Test
    void bundledFileIsCopiedAndTranslatedWithArguments() throws Exception {
        TestServer.Plugin plugin = TestServer.plugin("translations", Map.of("translations/translations.en.yml", BUNDLED));
        PluginTranslationsProvider provider = new PluginTranslationsProvider(plugin, Locale.ENGLISH);

        assertTrue(new File(plugin.getDataFolder(), "translations/translations.en.yml").isFile());
        // &a comes back as §a, and %player% is replaced by Steve.
        assertArrayEquals(new String[]{"§aHello Steve"}, provider.translate(Translatable.key("greeting", "%player%", "Steve")));
        // The argument is itself a key, so item becomes §eDiamond before it replaces %item%.
        assertArrayEquals(new String[]{"You got §eDiamond"}, provider.translate(Translatable.key("reward", "%item%", Translatable.key("item"))),
                "a translation given as argument is translated first");
        // Only the line holding %name% is repeated, once per element, so two elements turn two
        // lines into three.
        assertArrayEquals(new String[]{"Rewards:", "- A", "- B"}, provider.translate(Translatable.key("rewards", "%name%", List.of("A", "B"))),
                "a line with a list argument is repeated per element");
        assertArrayEquals(new String[]{"one", "two"}, provider.translate(Translatable.literal("one", "two")));
        // An unknown key gives a red fallback line from translate but null from translateOrNull.
        assertArrayEquals(new String[]{"§cMissing translation"}, provider.translate(Translatable.key("nothing")));
        assertNull(provider.translateOrNull(Translatable.key("nothing")));
        assertTrue(provider.hasTranslation(Locale.ENGLISH));
        // Only an English file exists, so Spanish reports no translation.
        assertFalse(provider.hasTranslation(Locale.SPANISH));
    }

    @Test
    void editedCopyWinsAndMissingKeysAreFilledIn() throws Exception {
        TestServer.Plugin plugin = TestServer.plugin("translations-edited", Map.of("translations/translations.en.yml", BUNDLED));
        File copy = new File(plugin.getDataFolder(), "translations/translations.en.yml");
        copy.getParentFile().mkdirs();
        // The copy holds only greeting, with changed text, before the provider reads it.
        Files.writeString(copy.toPath(), "en:\n  greeting: 'Hi %player%'\n");

        PluginTranslationsProvider provider = new PluginTranslationsProvider(plugin, Locale.ENGLISH);

        assertArrayEquals(new String[]{"Hi Alex"}, provider.translate(Translatable.key("greeting", "%player%", "Alex")));
        // item is absent from the copy, so its value comes from the bundled file.
        assertArrayEquals(new String[]{"§eDiamond"}, provider.translate(Translatable.key("item")));
        YamlConfiguration written = YamlConfiguration.loadConfiguration(copy);
        assertTrue(written.contains("en.item"), "the missing key is written to the copy");
        assertTrue(written.getString("en.greeting").startsWith("Hi"), "the edited value stays");
    }
}
