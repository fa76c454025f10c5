package com.norsavo.phoenixcrates.bedrock;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.BedrockClicks;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.sdk.hooks.floodgate.FloodgateHook;
import com.norsavo.phoenixcrates.sdk.hooks.floodgate.FloodgateHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.geyser.GeyserHook;
import com.norsavo.phoenixcrates.sdk.hooks.geyser.GeyserHookProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.internal.RichTextConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.geysermc.cumulus.form.CustomForm;
import org.geysermc.cumulus.form.Form;
import org.geysermc.cumulus.form.ModalForm;
import org.geysermc.cumulus.form.SimpleForm;
import org.geysermc.cumulus.util.FormImage;

/**
 * Renders Cumulus forms as native menus for Bedrock players.
 *
 * <p>Every form is handed to the registered bridge (Floodgate preferred); when
 * the form cannot be sent, {@link #send} reports failure so callers can fall
 * back to a chest GUI.
 *
 * <p>Responses are dispatched back through the plugin scheduler, text is
 * converted to legacy colour codes with hex colours stripped, and form labels
 * come from the plugin's translation table.
 */
public final class BedrockForms {

    /** Hex colour sequences, stripped from form text. */
    private static final Pattern HEX = Pattern.compile("(?i)§x(§[0-9a-f]){6}");

    private BedrockForms() {
    }

    /**
     * Sends a form to {@code viewer}.
     *
     * @return {@code true} when the form was delivered, {@code false} when no
     *         bridge is available or it could not be sent
     */
    public static boolean send(Player viewer, Form form) {
        PhoenixCrates plugin = Crates.getPlugin();
        // Returns before closing the inventory, so a chest menu stays open for the fallback.
        if (!Bedrock.isAvailable()) {
            return false;
        }
        // Any open chest menu is closed before the form is sent.
        viewer.closeInventory();
        boolean delivered;
        // Floodgate is preferred. Geyser is tried only when Floodgate is not enabled, and a failed
        // Floodgate send is not retried through Geyser.
        if (plugin.getHookRegistry().isHookEnabled(FloodgateHookProvider.class)) {
            delivered = plugin.getHookRegistry().getHook(FloodgateHook.class).sendForm(viewer, form);
        } else {
            delivered = plugin.getHookRegistry().isHookEnabled(GeyserHookProvider.class)
                    && plugin.getHookRegistry().getHook(GeyserHook.class).sendForm(viewer, form);
        }
        if (!delivered) {
            plugin.getLogger().warn(
                    "Could not send a Bedrock form to " + viewer.getName() + "; showing the chest menu instead.");
        }
        return delivered;
    }

    /**
     * Asks for a single free-text value.
     *
     * @param answer receives the typed text, or {@code null} when the form was
     *               closed or rejected
     * @return {@code false} when the form could not be sent
     */
    public static boolean ask(Player viewer, String title, String label, String fieldLabel, String current,
                              Consumer<String> answer) {
        // A submitted null input becomes "". That way null reaches answer only on close or
        // rejection, and callers can tell a cancel from an empty value.
        Form form = CustomForm.builder()
                .title(text(title))
                .label(text(label))
                .input(text(fieldLabel), "", current == null ? "" : current)
                .validResultHandler(response -> {
                    String value = response.asInput();
                    sync(viewer, () -> answer.accept(value == null ? "" : value));
                })
                .closedOrInvalidResultHandler(() -> sync(viewer, () -> answer.accept(null)))
                .build();
        return send(viewer, form);
    }

    /**
     * Prompts a Bedrock player for a single value in a native text field
     * prefilled with the current value.
     *
     * <p>The labels come from the translation keys {@code key + ".title"}
     * and {@code key + ".prompt"}.
     *
     * @return {@code false} when this player is not on Bedrock or the form could not be sent
     */
    public static boolean askValue(Player viewer, String key, String current, Consumer<String> answer) {
        // Non-Bedrock players get false, so the caller can use its own prompt.
        if (!Bedrock.isBedrock(viewer)) {
            return false;
        }
        return ask(viewer, line(key + ".title"), line(key + ".prompt"),
                line("bedrock.input.field"), current, answer);
    }

    /**
     * Asks several free-text values at once — one field per label.
     *
     * @param answer receives the typed values in field order, or {@code null}
     *               when the form was closed or rejected
     */
    public static boolean askInputs(Player viewer, String title, String intro, List<String> fieldLabels,
                                    List<String> currentValues, Consumer<List<String>> answer) {
        // One input per label. currentValues may be null or shorter than the labels; missing
        // prefills become blank.
        int count = fieldLabels.size();
        CustomForm.Builder form = CustomForm.builder().title(text(title)).label(text(intro));
        for (int index = 0; index < count; index++) {
            String current = currentValues != null && index < currentValues.size()
                    ? currentValues.get(index) : null;
            form.input(text(fieldLabels.get(index)), "", current == null ? "" : current);
        }
        form.validResultHandler(response -> {
            List<String> values = new ArrayList<>();
            for (int index = 0; index < count; index++) {
                String value = response.asInput();
                values.add(value == null ? "" : value);
            }
            // The values list is built on the form's response thread. answer only sees it after
            // sync hands off to the scheduler.
            sync(viewer, () -> answer.accept(values));
        });
        // A closed form yields null rather than an empty list.
        form.closedOrInvalidResultHandler(() -> sync(viewer, () -> answer.accept(null)));
        return send(viewer, form.build());
    }

    /**
     * A list editor: one field per existing entry plus a blank field for a new
     * entry. The typed values are passed through {@link BedrockClicks#entriesOf}.
     *
     * @param entries current list, or {@code null}
     * @param answer  receives the new list, or {@code null} when closed/rejected
     */
    public static boolean askList(Player viewer, String title, List<String> entries, Consumer<List<String>> answer) {
        // Numbering starts at 1 because the label is built before the entry is added. Two entries
        // give fields 1, 2 and then the blank new-entry field.
        List<String> labels = new ArrayList<>();
        List<String> values = new ArrayList<>();
        if (entries != null) {
            for (String entry : entries) {
                labels.add(line("bedrock.list.entry", "%number%", String.valueOf(labels.size() + 1)));
                values.add(entry == null ? "" : entry);
            }
        }
        labels.add(line("bedrock.list.new-entry"));
        values.add("");
        return askInputs(viewer, title, line("bedrock.list.content"), labels, values,
                answered -> answer.accept(answered == null ? null : BedrockClicks.entriesOf(answered)));
    }

    /** An icon-less chooser. @see #choose(Player, String, String, List, List, IntConsumer, Runnable) */
    public static boolean choose(Player viewer, String title, String content, List<String> buttonLabels,
                                 IntConsumer chosen) {
        // An empty icon list gives plain buttons. A null onCancel means closing does nothing.
        return choose(viewer, title, content, buttonLabels, Collections.emptyList(), chosen, null);
    }

    /** A chooser with a cancel path. @see #choose(Player, String, String, List, List, IntConsumer, Runnable) */
    public static boolean choose(Player viewer, String title, String content, List<String> buttonLabels,
                                 IntConsumer chosen, Runnable onCancel) {
        return choose(viewer, title, content, buttonLabels, Collections.emptyList(), chosen, onCancel);
    }

    /**
     * A button chooser.
     *
     * @param icons    optional item mapped to each button's icon; may be null
     * @param chosen   receives the zero-based index of the clicked button
     * @param onCancel run when the form is closed or rejected, or {@code null}
     * @return {@code false} when the form could not be sent
     */
    public static boolean choose(Player viewer, String title, String content, List<String> buttonLabels,
                                 List<ItemStack> icons, IntConsumer chosen, Runnable onCancel) {
        SimpleForm.Builder form = SimpleForm.builder().title(text(title)).content(text(content));
        for (int index = 0; index < buttonLabels.size(); index++) {
            // Icons may be shorter than the labels, or resolve to null; those buttons get no
            // image.
            FormImage image = icons != null && index < icons.size() ? BedrockIcons.of(icons.get(index)) : null;
            if (image == null) {
                form.button(text(buttonLabels.get(index)));
            } else {
                form.button(text(buttonLabels.get(index)), image);
            }
        }
        // The clicked id is zero-based, in the order buttons were added, so it matches the
        // buttonLabels index.
        form.validResultHandler(response -> sync(viewer, () -> chosen.accept(response.clickedButtonId())));
        // With no cancel handler installed, closing the form calls nothing.
        if (onCancel != null) {
            form.closedOrInvalidResultHandler(() -> sync(viewer, onCancel));
        }
        return send(viewer, form.build());
    }

    /**
     * A two-button confirmation. A closed dialog counts as cancel.
     */
    public static boolean confirm(Player viewer, String title, String content, String confirmLabel, String cancelLabel,
                                  Runnable confirmed, Runnable cancelled) {
        // The same runnable serves both the "no" button and closing.
        return confirm(viewer, title, content, confirmLabel, cancelLabel, confirmed, cancelled, cancelled);
    }

    /**
     * A two-button confirmation with an explicit close handler, so a closed
     * dialog can differ from a clicked "no".
     */
    public static boolean confirm(Player viewer, String title, String content, String confirmLabel, String cancelLabel,
                                  Runnable confirmed, Runnable cancelled, Runnable onClose) {
        Form form = ModalForm.builder()
                .title(text(title))
                .content(text(content))
                .button1(text(confirmLabel))
                .button2(text(cancelLabel))
                .validResultHandler(response -> sync(viewer, response.clickedFirst() ? confirmed : cancelled))
                .closedOrInvalidResultHandler(() -> sync(viewer, onClose))
                .build();
        return send(viewer, form);
    }

    /** Shows a read-only block of text with a single back button. */
    public static boolean details(Player viewer, String title, List<String> lines, Runnable onBack) {
        // The only button index is 0 and is ignored. Closing the form runs nothing, because
        // onCancel is null.
        return choose(viewer, title, text(lines),
                Collections.singletonList(line("bedrock.back")), index -> onBack.run(), null);
    }

    /** Runs {@code task} through the plugin scheduler for {@code viewer}, only if they are still online. */
    public static void sync(Player viewer, Runnable task) {
        // Responses arrive off the scheduler. The online check runs when the task executes,
        // because the player may have left after answering.
        Crates.getScheduler().runSync(viewer, () -> {
            if (viewer.isOnline()) {
                task.run();
            }
        });
    }

    /** Converts a configured string (legacy or rich text) into legacy text with hex colours removed. */
    public static String text(String raw) {
        if (raw == null || raw.isEmpty()) {
            return "";
        }
        // Text without '<' is treated as legacy and skips the rich-text conversion.
        String converted = raw.indexOf('<') < 0
                ? raw
                : RichTextConverter.toLegacyText(raw);
        // Colour codes are translated before the hex strip, so translated hex sequences are
        // stripped too. "§x§f§f§0§0§0§0Hi" becomes "Hi".
        converted = Utilities.getNMSFactory().translateColorCodes(converted);
        return HEX.matcher(converted).replaceAll("");
    }

    /** Converts a list of configured strings into a single legacy block, newline-joined. */
    public static String text(List<String> lines) {
        if (lines == null || lines.isEmpty()) {
            return "";
        }
        List<String> converted = new ArrayList<>(lines.size());
        for (String line : lines) {
            converted.add(text(line));
        }
        return String.join("\n", converted);
    }

    /** Convenience wrapper over {@link #text} for translated form content. */
    public static String line(String key, Object... replacements) {
        // A null translation becomes "", which text returns unchanged.
        String[] lines = Translations.t(key, replacements);
        return text(lines == null ? "" : String.join("\n", lines));
    }

    /** A readable label for an item: its display name, or its material name in title case. */
    public static String itemName(ItemStack item) {
        if (item == null) {
            return "";
        }
        ItemMeta meta = item.getItemMeta();
        if (meta != null && meta.hasDisplayName()) {
            return text(meta.getDisplayName());
        }
        // DIAMOND_SWORD becomes "Diamond Sword".
        String material = item.getType().name().toLowerCase(Locale.ROOT);
        StringBuilder out = new StringBuilder();
        for (String word : material.split("_")) {
            // Empty pieces from leading, trailing or doubled underscores are skipped, so no stray
            // spaces appear.
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }
}
