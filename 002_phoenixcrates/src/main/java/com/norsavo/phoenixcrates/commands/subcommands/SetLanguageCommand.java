/*
 * Switches the plugin's language from a command argument. The argument is matched to a Language
 * constant and must be neither UNDEFINED nor lacking a translation in the provider. The language
 * is then stored in the configuration, queued for saving and applied to the running legacy
 * instance before the issuer is told. The nested Languages helper holds the parsing and
 * availability checks.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.locales.Locale;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.internal.language.Language;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

public class SetLanguageCommand extends CrateCommandExecutable {
    @Override
    public void onExecute(NodeInvocationContext context) throws Exception {
        Actor issuer = context.getIssuer();
        String identifier = context.getComputedParameter("language", String.class);
        Language language = Languages.parse(identifier);

        // An unknown name makes parse return null, so the message echoes the raw argument.
        if (language == null || !Languages.isAvailable(language)) {
            Translations.send(issuer, Translations.t("language-not-available", "%language%", identifier));
            return;
        }

        Crates.getConfiguration().setLanguage(language);
        Crates.getPlugin().getConfigurationWorker().queueSave();
        PhoenixCrates.getLegacyInstance().switchLanguage(language);
        Translations.send(issuer, Translations.t("language-changed", "%language%", language.getLocalName()));
    }

    public static class Languages {
        /**
         * Scans Language.values() in order and returns the first constant whose name equals the
         * input ignoring case. Returns null when none matches.
         */
        public static Language parse(String identifier) {
            for (Language language : Language.values()) {
                if (language.name().equalsIgnoreCase(identifier)) {
                    return language;
                }
            }
            return null;
        }

        /**
         * Returns false for null and UNDEFINED before the provider is asked. Otherwise it builds a
         * Locale from the language's symbol and local name and checks that the provider has a
         * translation for it.
         */
        public static boolean isAvailable(Language language) {
            return language != null
                    && language != Language.UNDEFINED
                    && Translations.getProvider().hasTranslation(new Locale(language.getSymbol(), language.getLocalName()));
        }
    }
}
