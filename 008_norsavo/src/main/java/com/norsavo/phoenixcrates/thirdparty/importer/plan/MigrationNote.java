package com.norsavo.phoenixcrates.thirdparty.importer.plan;

import java.util.Arrays;

import lombok.Getter;

/**
 * One entry of the migration report: a language key plus the placeholders it needs.
 */
@Getter
public final class MigrationNote {

    private final String key;
    private final Object[] placeholders;

    public MigrationNote(String key, Object... placeholders) {
        this.key = key;
        // A null varargs array becomes empty, and the clone keeps later changes to the caller's
        // array out of this note.
        this.placeholders = placeholders == null ? new Object[0] : placeholders.clone();
    }

    /** Relative path of the language key that renders this note, under {@code migration.notes.}. */
    public String getTranslationPath() {
        return "migration.notes." + key;
    }

    /**
     * Looks up one of the note's placeholders by name. Placeholders are stored as alternating
     * name/value pairs.
     */
    public Object placeholder(String name) {
        // Stepping by pairs with i + 1 < length drops a trailing name with no value. The first
        // matching name wins, and an unknown name returns null.
        for (int i = 0; i + 1 < placeholders.length; i += 2) {
            if (name.equals(placeholders[i])) return placeholders[i + 1];
        }
        return null;
    }

    @Override
    public String toString() {
        return key + Arrays.toString(placeholders);
    }
}
