// Stand-in helper behind the Geyser/Floodgate stand-ins: a form "shown" to a stand-in player is printed on the server
// console and waits; the console command `form <player> <answer>` answers it (`form <player> close` closes it). The
// same command marks who plays on Bedrock: `form <player> bedrock [INPUT_MODE]` / `form <player> java`; names that
// start with '.' (Floodgate's default prefix) count as Bedrock players too.
package standin.plugins.forms;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandExecutor;
import org.bukkit.entity.Player;
import org.geysermc.cumulus.form.CustomForm;
import org.geysermc.cumulus.form.Form;
import org.geysermc.cumulus.form.ModalForm;
import org.geysermc.cumulus.form.SimpleForm;
import org.geysermc.cumulus.response.CustomFormResponse;
import org.geysermc.cumulus.response.ModalFormResponse;
import org.geysermc.cumulus.response.SimpleFormResponse;

public final class ConsoleForms {

    /** A form the console can print and answer. */
    private abstract static class ConsoleForm implements Form {
        private final String title;
        private final Runnable closed;

        ConsoleForm(String title, Runnable closed) {
            this.title = title;
            this.closed = closed;
        }

        @Override
        public String title() {
            return title;
        }

        abstract List<String> lines();

        /** Runs the valid handler, or the closed/invalid one when the answer does not fit the form. */
        abstract void answer(String answer);

        void close() {
            closed.run();
        }
    }

    private static final Map<UUID, ConsoleForm> PENDING = new ConcurrentHashMap<>();
    private static final Map<UUID, String> BEDROCK = new ConcurrentHashMap<>();

    private ConsoleForms() {
    }

    public static SimpleForm simple(String title, String content, List<String> buttons,
                                    Consumer<SimpleFormResponse> valid, Runnable closed) {
        class Simple extends ConsoleForm implements SimpleForm {
            Simple() {
                super(title, closed);
            }

            @Override
            List<String> lines() {
                List<String> lines = new ArrayList<>(Arrays.asList(content.split("\n")));
                for (int i = 0; i < buttons.size(); i++) lines.add(i + ") " + buttons.get(i));
                lines.add("answer with the button number");
                return lines;
            }

            @Override
            void answer(String answer) {
                int index;
                try {
                    index = Integer.parseInt(answer.trim());
                } catch (NumberFormatException e) {
                    index = -1;
                }
                if (index < 0 || index >= buttons.size()) close();
                else valid.accept(new SimpleFormResponse(index));
            }
        }
        return new Simple();
    }

    public static ModalForm modal(String title, String content, String button1, String button2,
                                  Consumer<ModalFormResponse> valid, Runnable closed) {
        class Modal extends ConsoleForm implements ModalForm {
            Modal() {
                super(title, closed);
            }

            @Override
            List<String> lines() {
                List<String> lines = new ArrayList<>(Arrays.asList(content.split("\n")));
                lines.add("1) " + button1);
                lines.add("2) " + button2);
                lines.add("answer with 1 or 2");
                return lines;
            }

            @Override
            void answer(String answer) {
                String choice = answer.trim();
                if (choice.equals("1") || choice.equals("2")) valid.accept(new ModalFormResponse(choice.equals("1")));
                else close();
            }
        }
        return new Modal();
    }

    public static CustomForm custom(String title, List<String[]> components,
                                    Consumer<CustomFormResponse> valid, Runnable closed) {
        class Custom extends ConsoleForm implements CustomForm {
            Custom() {
                super(title, closed);
            }

            @Override
            List<String> lines() {
                List<String> lines = new ArrayList<>();
                int field = 0;
                for (String[] component : components) {
                    if (component.length == 1) lines.add(component[0]);
                    else lines.add("[" + field++ + "] " + component[0] + " = '" + component[2] + "'");
                }
                lines.add("answer with the field values separated by '|'");
                return lines;
            }

            @Override
            void answer(String answer) {
                List<String> inputs = new ArrayList<>(Arrays.asList(answer.split("\\|", -1)));
                long fields = components.stream().filter(component -> component.length > 1).count();
                while (inputs.size() < fields) inputs.add("");
                valid.accept(new CustomFormResponse(inputs));
            }
        }
        return new Custom();
    }

    /** Prints the form for the player; false when the form was not made by these builders or the player is offline. */
    public static boolean show(UUID player, Form form) {
        Player online = Bukkit.getPlayer(player);
        if (!(form instanceof ConsoleForm) || online == null) {
            return false;
        }
        ConsoleForm consoleForm = (ConsoleForm) form;
        ConsoleForm previous = PENDING.put(player, consoleForm);
        if (previous != null) {
            previous.close();
        }
        Bukkit.getConsoleSender().sendMessage("[form -> " + online.getName() + "] " + consoleForm.title());
        for (String line : consoleForm.lines()) {
            Bukkit.getConsoleSender().sendMessage("[form -> " + online.getName() + "]   " + line);
        }
        return true;
    }

    public static boolean isBedrock(UUID player) {
        if (BEDROCK.containsKey(player)) return true;
        Player online = Bukkit.getPlayer(player);
        return online != null && online.getName().startsWith(".");
    }

    /** The input mode set with `form <player> bedrock <mode>`; KEYBOARD_MOUSE when none was given. */
    public static String inputMode(UUID player) {
        // Floodgate gives an InputMode enum value. Here it is a plain string: the word typed after
        // `bedrock`, upper-cased, or UNKNOWN for a player who does not count as Bedrock.
        return isBedrock(player) ? BEDROCK.getOrDefault(player, "KEYBOARD_MOUSE") : "UNKNOWN";
    }

    public static CommandExecutor command() {
        return (sender, command, label, args) -> {
            Player player = args.length < 2 ? null : Bukkit.getPlayerExact(args[0]);
            if (player == null) {
                sender.sendMessage("usage: form <online player> <answer> | close | bedrock [INPUT_MODE] | java");
                return true;
            }
            UUID id = player.getUniqueId();
            String rest = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
            if (args[1].equalsIgnoreCase("bedrock")) {
                BEDROCK.put(id, args.length > 2 ? args[2].toUpperCase(Locale.ROOT) : "KEYBOARD_MOUSE");
                sender.sendMessage(player.getName() + " plays on Bedrock (" + BEDROCK.get(id) + ")");
                return true;
            }
            if (args[1].equalsIgnoreCase("java")) {
                BEDROCK.remove(id);
                sender.sendMessage(player.getName() + " plays on Java");
                return true;
            }
            ConsoleForm form = PENDING.remove(id);
            if (form == null) {
                sender.sendMessage("no form is open for " + player.getName());
            } else if (args[1].equalsIgnoreCase("close")) {
                form.close();
            } else {
                form.answer(rest);
            }
            return true;
        };
    }
}
