package com.norsavo.phoenixcrates.sdk.core.commands;

import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translation;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.TranslationProvider;

import java.util.Locale;

/**
 * Enumeration of translation keys used for command-related messages.
 * <p>
 * This class provides predefined translation keys for various command messages,
 * such as information, usage instructions, error messages, and more. These keys
 * can be used with a localization system to provide internationalized messages.
 * </p>
 *
 * <p>
 * The keys follow a convention based on their names, and can represent different
 * categories of messages like permission issues, syntax errors, or generic prompts.
 * </p>
 *
 * @see Translatable
 * @see Translation
 */
public enum CommandTranslationKeys implements TranslationProvider {

    /**
     * Each constant stands for the translation key derived from its name in the constructor below.
     */
    INFO, // Key for general information
    USAGE, // Key for usage information
    SYNTAX, // Key for syntax information
    PERMISSION_DENIED, // Key for permission denied message

    PERMISSION_DENIED_PARAMETER, // Key for permission denied for a specific parameter
    ERROR_GENERIC_LOGGED, // Key for generic error message
    UNKNOWN_COMMAND, // Key for unknown command error
    INVALID_SYNTAX, // Key for invalid syntax error
    ERROR_PERFORMING_COMMAND, // Key for error during command performance
    ERROR_PREFIX, // Prefix used for error messages
    MUST_BE_A_NUMBER, // Key for number validation error
    PLEASE_SPECIFY_AT_LEAST, // Key for validation requiring at least a specific amount
    PLEASE_SPECIFY_AT_MOST, // Key for validation requiring at most a specific amount
    PLAYER_OFFLINE, // Key for indicating that the player is offline

    /**
     * Keys are derived from constant names. For example, PERMISSION_DENIED_PARAMETER becomes
     * "command.permission-denied-parameter", so renaming a constant changes the key the locale
     * files must define. Locale.ENGLISH keeps the lowercasing independent of the server's default
     * locale, so the Turkish dotless i cannot turn "INFO" into a different key.
     */
    ;

    /**
     * The base {@link Translation} associated with this enumeration entry.
     */
    private final Translation translation;

    /**
     * Creates a new instance of {@code CommandTranslationKeys} with a corresponding {@link Translation}.
     * <p>
     * The translation key is derived from the enum name by converting underscores to hyphens
     * and converting to lowercase.
     * </p>
     */
    CommandTranslationKeys() {
        // Convert the enum name into a translation key (e.g., INFO -> command.info)
        translation = Translatable.key("command." + name().replace("_", "-").toLowerCase(Locale.ENGLISH));
    }

    /**
     * Creates a {@link Translation} with arguments for this command message.
     *
     * @param arguments the arguments to include in the translation
     * @return a {@link Translation} with the provided arguments
     */
    public Translation withArguments(Object... arguments) {
        // Arguments are passed straight through. Callers such as getUsageSyntax give alternating
        // placeholder and value pairs, as in "%command%", "/crates give".
        return translation.arguments(arguments);
    }

    /**
     * Creates an error message translation with a prefix.
     *
     * @param key the error message translation
     * @return a {@link Translation} representing an error message with a prefix
     */
    public static Translation error(Translation key) {
        // The given translation fills the "%message%" placeholder of the ERROR_PREFIX message.
        return ERROR_PREFIX.withArguments("%message%", key);
    }

    /**
     * Retrieves the {@link Translation} for this command message.
     *
     * @return the base {@link Translation}
     */
    @Override
    public Translation getTranslation() {
        return translation;
    }
}
