/*
 * Lists registered crate types, registered keys or placed crates to the issuer, chosen by the kind
 * argument. The argument is lowercased and switched on; each branch copies its collection, sorts
 * it, formats one translated line per entry and hands the lines to send, which adds a header and
 * caps the output at MAX_LINES entries. An unrecognised kind raises a CommandContextException
 * naming the accepted kinds.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.facades.CrateFacade;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.Location;

public class ListCommand extends CrateCommandExecutable {

    /**
     * Matched against the lowercased kind argument, so these must stay lowercase for the switch
     * cases to match.
     */
    public static final String CRATES = "crates";
    public static final String KEYS = "keys";
    public static final String PLACED = "placed";

    /** Everything accepted by {@code <kind>}, in the order shown to the user. */
    public static final List<String> KINDS = Collections.unmodifiableList(Arrays.asList(CRATES, KEYS, PLACED));

    /** Most entries sent before the listing is truncated. */
    public static final int MAX_LINES = 50;

    @Override
    public void onExecute(NodeInvocationContext context) {
        Actor issuer = context.getIssuer();
        // Locale.ROOT keeps lowercasing independent of the server's default locale, so input such
        // as CRATES matches the crates case everywhere.
        String kind = context.getComputedParameter("kind", String.class).toLowerCase(Locale.ROOT);

        switch (kind) {
            case CRATES -> listCrates(issuer);
            case KEYS -> listKeys(issuer);
            case PLACED -> listPlaced(issuer);
            default -> throw new CommandContextException(Translatable.key("list.unknown-kind",
                    "%kind%", kind, "%kinds%", String.join(", ", KINDS)));
        }
    }

    private void listCrates(Actor issuer) {
        // Copied into a new list so sorting leaves the manager's collection in its own order; the
        // comparison ignores case, so apple and Banana both sort before cherry.
        List<CrateType> types = new ArrayList<>(Crates.getCratesManager().getRegisteredTypes());
        types.sort((first, second) -> first.getIdentifier().compareToIgnoreCase(second.getIdentifier()));

        List<String> lines = new ArrayList<>();
        for (CrateType type : types) {
            // Translations.t returns an array of lines and only the first is kept as the entry;
            // the placed column is the number of placed crates of this type.
            lines.add(Translations.t("list.crate-entry",
                    "%identifier%", type.getIdentifier(),
                    "%name%", type.getFormattedDisplayName(null),
                    "%state%", state(type.isEnabled()),
                    "%placed%", Crates.getCratesManager().getCratesByType(type).size())[0]);
        }
        send(issuer, Translations.t("list.crates-header", "%count%", types.size())[0], lines);
    }

    private void listKeys(Actor issuer) {
        List<Key> keys = new ArrayList<>(Crates.getKeysManager().getRegisteredKeys());
        keys.sort((first, second) -> first.getIdentifier().compareToIgnoreCase(second.getIdentifier()));

        List<String> lines = new ArrayList<>();
        for (Key key : keys) {
            // Keys get an extra kind column holding the translated virtual or physical label.
            lines.add(Translations.t("list.key-entry",
                    "%identifier%", key.getIdentifier(),
                    "%name%", key.getFormattedDisplayName(null),
                    "%state%", state(key.isEnabled()),
                    "%kind%", Translations.t(key.isVirtual() ? "list.virtual" : "list.physical")[0])[0]);
        }
        send(issuer, Translations.t("list.keys-header", "%count%", keys.size())[0], lines);
    }

    private void listPlaced(Actor issuer) {
        List<Crate> crates = new ArrayList<>(Crates.getCratesManager().getCrates().values());
        // Placed crates come from the manager's map values and are ordered by
        // CrateFacade.PLACED_ORDER rather than by identifier.
        crates.sort(CrateFacade.PLACED_ORDER);

        List<String> lines = new ArrayList<>();
        for (Crate crate : crates) {
            Location location = crate.getLocation();
            // A location whose world is null shows ? as the world name; coordinates are block
            // positions, so an x of 10.7 prints as 10.
            lines.add(Translations.t("list.placed-entry",
                    "%identifier%", crate.getType().getIdentifier(),
                    "%world%", location.getWorld() == null ? "?" : location.getWorld().getName(),
                    "%x%", location.getBlockX(),
                    "%y%", location.getBlockY(),
                    "%z%", location.getBlockZ())[0]);
        }
        send(issuer, Translations.t("list.placed-header", "%count%", crates.size())[0], lines);
    }

    /**
     * Turns the enabled flag into the first line of list.enabled or list.disabled.
     */
    private static String state(boolean enabled) {
        return Translations.t(enabled ? "list.enabled" : "list.disabled")[0];
    }

    /**
     * Builds one message: the header, then either the list.none line when there are no entries, or
     * the first MAX_LINES entries followed by a list.more line counting the rest. With 57 entries,
     * 50 are shown and list.more reports 7.
     */
    private static void send(Actor issuer, String header, List<String> lines) {
        List<String> message = new ArrayList<>();
        message.add(header);
        if (lines.isEmpty()) {
            message.add(Translations.t("list.none")[0]);
        } else {
            // Math.min keeps subList in range when there are fewer than MAX_LINES entries.
            message.addAll(lines.subList(0, Math.min(MAX_LINES, lines.size())));
            if (lines.size() > MAX_LINES) {
                message.add(Translations.t("list.more", "%count%", lines.size() - MAX_LINES)[0]);
            }
        }
        Translations.send(issuer, message.toArray(new String[0]));
    }
}
