/*
 * Resolves a migrator from the source argument and hands it to MigrationService, with the second
 * argument acting as a confirmation switch. There are three outcomes. An unknown source lists the
 * registered ids, a wrong second word shows usage for the resolved source, and otherwise the run
 * starts.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;
import com.norsavo.phoenixcrates.thirdparty.importer.MigrationService;
import com.norsavo.phoenixcrates.thirdparty.importer.Migrator;
import com.norsavo.phoenixcrates.thirdparty.importer.MigratorRegistry;

/**
 * Runs a migration from another source.
 * <p>
 * The source is resolved from {@link MigratorRegistry}; an unknown source lists every supported
 * one. Whether {@code confirm} was given is passed on to {@link MigrationService}.
 */
public class MigrateCommand extends CrateCommandExecutable {

    /**
     * Serves both as the parameter name and as the only word accepted as its value.
     */
    public static final String CONFIRM = "confirm";

    @Override
    public void onExecute(NodeInvocationContext context) {
        Actor actor = context.getIssuer();
        String sourceInput = context.getComputedParameter("source", String.class);
        String modeInput = context.getComputedParameter(CONFIRM, String.class);
        Migrator migrator = MigratorRegistry.get(sourceInput);
        if (migrator == null) {
            Translations.send(actor, Translations.t("migration.unknown-source",
                    "%source%", sourceInput, "%sources%", String.join(", ", MigratorRegistry.ids())));
            return;
        }
        // A null or empty mode means a run without confirmation, and any word other than "confirm"
        // is refused. For example, "yes" prints usage, while "CONFIRM" passes.
        if (modeInput != null && !modeInput.isEmpty() && !modeInput.equalsIgnoreCase(CONFIRM)) {
            Translations.send(actor, Translations.t("migration.usage", "%source%", migrator.getId()));
            return;
        }
        // The flag is true only for "confirm" in any case. Calling equalsIgnoreCase on the
        // constant makes a null modeInput give false.
        MigrationService.run(Crates.getPlugin(), actor, migrator, CONFIRM.equalsIgnoreCase(modeInput));
    }
}
