/*
 * Shows Paper dialogs that ask a player for text and deliver the answer to a callback. Each method
 * passes the title, prompt and labels through deserializeKyori and adds one or more text inputs.
 * It then attaches two buttons: Save, which reads the typed text, and Go Back, which passes null.
 * Each button's click callback is limited to one use. The finished dialog is shown by calling
 * showDialog(DialogLike) on the player through reflection.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.dialog;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.sdk.platforms.server.internal.MiniMessageCheck;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import io.papermc.paper.registry.data.dialog.input.TextDialogInput;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.kyori.adventure.dialog.DialogLike;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickCallback;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public class DialogUtil {

    private DialogUtil() {
    }

    /**
     * Single-line prompt under the input key "input": width 200, label shown, at most 256
     * characters, no multiline options. A null, empty or whitespace-only initial value prefills an
     * empty field.
     */
    public static void askForInput(Player player, String title, String field, String prompt, @Nullable String initial, Consumer<String> consumer) {
        // Starts from an empty builder, then sets a base (title, one plain-message body, the
        // input). It adds a multi-action type whose action list holds Save, whose exit button is
        // Go Back, and which lays buttons out in 2 columns.
        Dialog dialog = Dialog.create(builder -> builder.empty()
                .base(DialogBase.builder(deserializeKyori(title))
                        .body(Lists.newArrayList(DialogBody.plainMessage(deserializeKyori(prompt))))
                        .inputs(Lists.newArrayList(
                                DialogInput.text("input", 200, deserializeKyori(field), true, (initial == null || initial.trim().isEmpty() ? "" : initial), 256, null)
                        ))
                        .build())
                .type(DialogType.multiAction(
                        Lists.newArrayList(
                                ActionButton.builder(deserializeKyori("<green>✔ <white>Save"))
                                        .action(DialogAction.customClick((view, audience) -> {
                                            String input = view.getText("input");
                                            // If the dialog returns no text for the key, the
                                            // consumer is not called at all, unlike Go Back, which
                                            // calls it with null.
                                            if (input != null) {
                                                consumer.accept(input);
                                            }
                                        }, ClickCallback.Options.builder().uses(1).build()))
                                        .build()
                        ),
                        ActionButton.builder(deserializeKyori("<color:#e0741b>⬅ <white>Go Back"))
                                .action(DialogAction.customClick((view, audience) -> {
                                    // A null answer lets the consumer tell Go Back apart from an
                                    // empty saved value.
                                    consumer.accept(null);
                                }, ClickCallback.Options.builder().uses(1).build()))
                                .build(),
                        2
                )
        ));

        // The public showDialog(DialogLike) is looked up on the player's runtime class at each
        // call. A missing method, or any exception thrown by showDialog itself (arriving as
        // InvocationTargetException), surfaces as a RuntimeException.
        try {
            Method showDialogMethod = player.getClass().getMethod("showDialog", DialogLike.class);
            showDialogMethod.invoke(player, dialog);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Failed to show dialog via reflection", e);
        }
    }

    /**
     * Multiline variant: the initial list is joined with newlines to prefill a field that allows
     * up to 10 lines at a height of 150, still capped at 256 characters.
     */
    public static void askForMultiInput(Player player, String title, String field, String prompt, @Nullable List<String> initial, Consumer<List<String>> consumer) {
        Dialog dialog = Dialog.create(builder -> {
            builder.empty()
                    .base(DialogBase.builder(deserializeKyori(title))
                            .body(Lists.newArrayList(DialogBody.plainMessage(deserializeKyori(prompt))))
                            .inputs(Lists.newArrayList(DialogInput.text(
                                    "input", 200, deserializeKyori(field),  true, (initial == null || initial.isEmpty() ? "" : initial.stream().collect(Collectors.joining("\n"))), 256, TextDialogInput.MultilineOptions.create(10, 150)
                            )))
                            .build())
                    .type(DialogType.multiAction(
                            Lists.newArrayList(
                                    ActionButton.builder(deserializeKyori("<green>✔ <white>Save"))
                                            .action(DialogAction.customClick((view, audience) -> {
                                                String input = view.getText("input");
                                                if (input != null) {
                                                    // Splits on newline and trims each line, which also
                                                    // removes a trailing \r. String.split drops trailing
                                                    // empty strings, so "a\n b \n" gives [a, b], while
                                                    // "a\n\nb" keeps the empty middle entry as [a, , b].
                                                    List<String> temp = Arrays.stream(input.split("\n")).map(String::trim).collect(Collectors.toList());
                                                    // Empty text splits to one empty string, which is
                                                    // delivered as an empty list rather than a list
                                                    // holding "".
                                                    if (temp.size() == 1 && temp.get(0).isEmpty()) consumer.accept(new ArrayList<>());
                                                    else consumer.accept(temp);
                                                }
                                            }, ClickCallback.Options.builder().uses(1).build()))
                                            .build()
                            ),
                            ActionButton.builder(deserializeKyori("<color:#e0741b>⬅ <white>Go Back"))
                                    .action(DialogAction.customClick((view, audience) -> {
                                        consumer.accept(null);
                                    }, ClickCallback.Options.builder().uses(1).build()))
                                    .build(),
                            2
                    ));
        });

        try {
            Method showDialogMethod = player.getClass().getMethod("showDialog", DialogLike.class);
            showDialogMethod.invoke(player, dialog);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Failed to show dialog via reflection", e);
        }
    }

    /**
     * Several single-line fields in one dialog: one per key, labelled and prefilled in the same
     * order. Save passes the typed values in key order (a missing value as ""); Go Back passes
     * null.
     */
    public static void askForInputs(Player player, String title, String prompt, List<String> keys, List<String> labels, @Nullable List<String> initial, Consumer<List<String>> consumer) {
        // One field per key, with labels and initial values matched by index. A missing label
        // falls back to the key, and a missing or null initial value becomes "". For example, keys
        // [a, b], labels [A] and initial [x] give a field labelled A prefilled with x and a field
        // labelled b that is empty.
        List<DialogInput> inputs = new ArrayList<>();
        for (int i = 0; i < keys.size(); i++) {
            String value = initial != null && i < initial.size() && initial.get(i) != null ? initial.get(i) : "";
            String label = i < labels.size() ? labels.get(i) : keys.get(i);
            inputs.add(DialogInput.text(keys.get(i), 200, deserializeKyori(label), true, value, 256, null));
        }
        Dialog dialog = Dialog.create(builder -> builder.empty()
                .base(DialogBase.builder(deserializeKyori(title))
                        .body(Lists.newArrayList(DialogBody.plainMessage(deserializeKyori(prompt))))
                        .inputs(inputs)
                        .build())
                .type(DialogType.multiAction(
                        Lists.newArrayList(
                                ActionButton.builder(deserializeKyori("<green>✔ <white>Save"))
                                        .action(DialogAction.customClick((view, audience) -> {
                                            // Unlike the other two methods, Save always calls the
                                            // consumer, with exactly one entry per key in key
                                            // order.
                                            List<String> values = new ArrayList<>();
                                            for (String key : keys) {
                                                String text = view.getText(key);
                                                values.add(text == null ? "" : text);
                                            }
                                            consumer.accept(values);
                                        }, ClickCallback.Options.builder().uses(1).build()))
                                        .build()
                        ),
                        ActionButton.builder(deserializeKyori("<color:#e0741b>⬅ <white>Go Back"))
                                .action(DialogAction.customClick((view, audience) -> {
                                    consumer.accept(null);
                                }, ClickCallback.Options.builder().uses(1).build()))
                                .build(),
                        2
                )
        ));

        try {
            Method showDialogMethod = player.getClass().getMethod("showDialog", DialogLike.class);
            showDialogMethod.invoke(player, dialog);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Failed to show dialog via reflection", e);
        }
    }

    /**
     * MiniMessage is used when MiniMessageCheck accepts the text; otherwise the text is read with
     * legacy ampersand color codes.
     */
    private static Component deserializeKyori(String plainText) {
        return MiniMessageCheck.isSyntaxCompatible(plainText) ? MiniMessage.miniMessage().deserialize(plainText) : LegacyComponentSerializer.legacyAmpersand().deserialize(plainText);
    }
}
