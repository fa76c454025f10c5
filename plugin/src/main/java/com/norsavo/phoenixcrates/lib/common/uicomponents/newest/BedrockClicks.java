package com.norsavo.phoenixcrates.lib.common.uicomponents.newest;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import org.bukkit.entity.Player;

/**
 * The framework's hook for players on Bedrock: the plugin installs a Picker that knows how to
 * reach them (native forms), so menus and text prompts need not know the platform.
 */
public final class BedrockClicks {

    private static volatile Picker picker;

    private BedrockClicks() {
    }

    public static void setPicker(Picker picker) {
        BedrockClicks.picker = picker;
    }

    /**
     * The installed picker, or null when the plugin installed none.
     */
    public static Picker getPicker() {
        return picker;
    }

    /**
     * Turns the fields of a list form into list entries: blank fields (a cleared entry, or the
     * unused "new entry" field) are dropped, the rest keep their order and text.
     */
    public static List<String> entriesOf(List<String> fields) {
        List<String> entries = new ArrayList<>();
        if (fields == null) return entries;
        for (String field : fields) {
            if (field != null && !field.trim().isEmpty()) entries.add(field);
        }
        return entries;
    }

    /**
     * Platform side of the Bedrock flows. The ask methods return false when the form could not be
     * sent, so the caller falls back to its Java prompt.
     */
    public interface Picker {

        boolean isBedrock(Player player);

        /**
         * Offers the buttons; chosen gets the zero-based index, dismissed runs when nothing was
         * chosen.
         */
        void pick(Player player, String title, List<String> buttons, IntConsumer chosen, Runnable dismissed);

        boolean ask(Player player, String title, String field, String prompt, String initial, Consumer<String> answer);

        boolean askInputs(Player player, String title, String message, List<String> labels, List<String> initial,
                          Consumer<List<String>> answers);

        boolean askList(Player player, String title, String message, String field, List<String> initial,
                        Consumer<List<String>> answers);
    }
}
