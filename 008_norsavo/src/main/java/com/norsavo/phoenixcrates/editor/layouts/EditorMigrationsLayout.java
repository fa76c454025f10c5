/*
 * Builds the migrations page of the editor as six clickable tiles on page 2, each importing crate
 * data from another crates plugin. Two tiles come from createImporterComponent, which looks up a
 * Migrator by id and hands it to MigrationService, either as a preview run or, after a
 * confirmation menu, as an applying run. The other four come from createMigrationComponent, which
 * wraps a handler given by the caller in a "Migrate?" confirmation and then opens the crate list.
 * Each tile is locked, and shows a warning, while its source is absent. Every handler sends
 * failures through migrationFailed.
 */
package com.norsavo.phoenixcrates.editor.layouts;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.PremiumTeaser;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.ClickableComponent;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.limbo.menus.ConfirmationMenu;
import com.norsavo.phoenixcrates.sdk.platforms.server.components.actor.CommandActor;
import com.norsavo.phoenixcrates.thirdparty.Migration;
import com.norsavo.phoenixcrates.thirdparty.impl.AdvancedCratesMigration;
import com.norsavo.phoenixcrates.thirdparty.impl.AquaticCratesMigration;
import com.norsavo.phoenixcrates.thirdparty.impl.CustomCratesMigration;
import com.norsavo.phoenixcrates.thirdparty.impl.SpecializedCratesMigration;
import com.norsavo.phoenixcrates.thirdparty.importer.MigrationService;
import com.norsavo.phoenixcrates.thirdparty.importer.Migrator;
import com.norsavo.phoenixcrates.thirdparty.importer.MigratorRegistry;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Editor page whose title key is editor.titles.migrations; the previous layout is passed up so the
 * page can return to it.
 */
public class EditorMigrationsLayout extends EditorFacade.EditorLayout {

    public EditorMigrationsLayout(EditorFacade.EditorLayout previous) {
        super(Translatable.key("editor.titles.migrations"), previous);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The free or paid suffix uses element [0] of the translated label array, so only its
        // first line is shown; the list of file patterns is only displayed in the description and
        // is not used to find files.
        addComponent(view, createImporterComponent(2, 2,
                "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMzFmN2NkZmVhMmQyMWNkNWY2ZWJiZjQ4NDgxNzYxYzZjYmRmMzZkMDBmZTY0MDgzNjg2ZTlhZWFhM2YxZjIxNyJ9fX0=",
                "Excellent Crates",
                "(6.0.1+)",
                "(" + t("labels.free", new Object[0])[0] + ")",
                Lists.newArrayList("crates/*.yml", "keys/*.yml", "data.db"),
                "excellentcrates"
        ));
        addComponent(view, createImporterComponent(3, 2,
                "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvM2Y2NmY3ZjAzMTI1Y2Y1NDczMzY5NmYzNjMyZjBkOWU2NDcwYmFhYjg0OTg0N2VhNWVhMmQ3OTE1NmFkMGY0MCJ9fX0=",
                "Crazy Crates",
                "(4.0+)",
                "(" + t("labels.free", new Object[0])[0] + ")",
                Lists.newArrayList("crates/*.yml", "locations.yml", "data.yml"),
                "crazycrates"
        ));
        // databaseSupported is false for this tile and the three after it, so the "Player Data
        // will not be migrated" warning is always shown on them.
        addComponent(view, createMigrationComponent(4, 2,
                "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNDE3NmMxYWU3MTMwN2U4NTQ3MDA2OTI3ZTk3MWU1MzBkYzBjMzQ4YmRhYjZkYjc0YWJlYWQ3MDFhNDBiMWIwIn19fQ==",
                "Custom Crates",
                "",
                "(" + t("labels.free", new Object[0])[0] + ")",
                Lists.newArrayList("crates/*.yml"), false, click -> {
            // The completion message is sent only if convert returns normally; any exception skips
            // it and goes to migrationFailed, so the confirmation callback that follows never sees
            // an error.
            try {
                new CustomCratesMigration().convert(click.getViewer());
                Translations.send(click.getViewer(), t("editor.messages.migration-completed", new Object[0])[0]);
            } catch (Exception e) {
                migrationFailed(click.getViewer(), e);
            }
        }));
        addComponent(view, createMigrationComponent(6, 2,
                "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvODQ0NDk4YTBmZTI3ODk1NmUzZDA0MTM1ZWY0YjEzNDNkMDU0OGE3ZTIwOGM2MWIxZmI2ZjNiNGRiYzI0MGRhOCJ9fX0=",
                "Specialized Crates",
                "(3.3.9+)",
                "(" + t("labels.paid", new Object[0])[0] + ")",
                Lists.newArrayList("crates/*.yml"), false, click -> {
            try {
                new SpecializedCratesMigration().convert(click.getViewer());
                Translations.send(click.getViewer(), t("editor.messages.migration-completed", new Object[0])[0]);
            } catch (Exception e) {
                migrationFailed(click.getViewer(), e);
            }
        }));
        addComponent(view, createMigrationComponent(7, 2,
                "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvODdhY2I4Yjk5ZDQ3OGJhMzUwNTNlOWYyMTJhY2I1YzU1Y2MxNDQ4NDA0NjhmZDAyNDJiMzlmNWJkNzVhY2I0MSJ9fX0=",
                "Advanced Crates",
                "(4.4.0+)",
                "(" + t("labels.paid", new Object[0])[0] + ")",
                Lists.newArrayList("crates/*.yml"), false, click -> {
            try {
                new AdvancedCratesMigration().convert(click.getViewer());
                Translations.send(click.getViewer(), t("editor.messages.migration-completed", new Object[0])[0]);
            } catch (Exception e) {
                migrationFailed(click.getViewer(), e);
            }
        }));
        // Besides the usual warnings, this tile carries a fixed warning that only reward item
        // stacks are migrated.
        addComponent(view, createMigrationComponent(8, 2,
                "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMmE3OTQ1MTk5ZjlhNWZlNjc5ZWE3YWQxZmU5ZTI1YzYwNzk5NWVhMGM4MTRjNTgxYmZjYTI3ZTcxMDRiYzA5YSJ9fX0=",
                "Aquatic Crates 3",
                "(3.2.2+)",
                "(" + t("labels.paid", new Object[0])[0] + ")",
                Lists.newArrayList("crates/*.yml"), false, click -> {
            try {
                new AquaticCratesMigration().convert(click.getViewer());
                Translations.send(click.getViewer(), t("editor.messages.migration-completed", new Object[0])[0]);
            } catch (Exception e) {
                migrationFailed(click.getViewer(), e);
            }
        }).addWarning("§e§nOnly reward item stacks will be migrated!"));
    }

    /**
     * Reports the error to the viewer. Only for Migration.LiteLimitReachedException does it also
     * send the premium teaser line with the key migration-limit.
     */
    private static void migrationFailed(Player viewer, Exception exception) {
        Translations.error(viewer, exception);
        if (exception instanceof Migration.LiteLimitReachedException)
            PremiumTeaser.sendLimitLine(viewer, "migration-limit");
    }

    /**
     * Builds a tile backed by a registered Migrator instead of a hand-written handler. The
     * migrator and its source folder are resolved once, when the tile is built. isSourcePresent is
     * called inside the warning and lock lambdas, so the check is repeated each time those are
     * evaluated. The description's %database% is always filled with t(true).
     */
    private ClickableComponent createImporterComponent(int column, int page,
                                                       String texture,
                                                       String pluginName,
                                                       String requiredVersion,
                                                       String pluginUrl,
                                                       List<String> filesSupported,
                                                       String migratorId) {
        Migrator migrator = MigratorRegistry.get(migratorId);
        // The source folder is looked up relative to the parent of this plugin's data folder, i.e.
        // the directory that holds the other plugins' data folders.
        File source = migrator.getSourceFolder(getPlugin().getDataFolder().getParentFile());
        return createComponent(SlotCompound.from(column, page),
                createData(
                        Utilities.getNMSFactory().createTexturedSkullFromBase64(texture),
                        Translatable.key("editor.migrations.plugin.title", "%name%", pluginName + " " + requiredVersion),
                        Translatable.key("editor.migrations.plugin.description",
                                "%url%", pluginUrl,
                                "%name%", pluginName,
                                "%files%", filesSupported,
                                "%database%", t(true)
                        )),
                Lists.newArrayList(
                        new ClickAction(ClickAction.ClickType.LEFT, label("migration-preview")),
                        new ClickAction(ClickAction.ClickType.RIGHT, label("migration-apply"))
                ),
                click -> {
                    final Player viewer = click.getViewer();
                    // Any click that is not a right click, not just a left click, runs the
                    // migrator with false, matching the migration-preview label. It runs at once,
                    // with no confirmation.
                    if (!click.isRightClick()) {
                        // The inventory is closed before the run, and the viewer is wrapped in a
                        // CommandActor so MigrationService reports to them the same way it does
                        // for a command sender.
                        viewer.closeInventory();
                        MigrationService.run(getPlugin(), new CommandActor(viewer), migrator, false);
                        return;
                    }
                    // The confirmation title comes from the first line of the translated
                    // confirm-title. Cancelling reopens this layout instead of running anything.
                    new ConfirmationMenu(getPlugin(), t("editor.migrations.confirm-title", "%name%", pluginName)[0], () -> {
                        viewer.closeInventory();
                        // Only this confirmed path passes true, the run that the migration-apply
                        // label names.
                        MigrationService.run(getPlugin(), new CommandActor(viewer), migrator, true);
                    }, () -> open(viewer)).open(viewer);
                }
        ).addWarning(
                () -> !migrator.isSourcePresent(source),
                Translatable.key("editor.migrations.source-missing", "%name%", pluginName)
        ).setLocked(__ -> !migrator.isSourcePresent(source));
    }

    /**
     * Builds a tile whose work is the given clickConsumer. A left click opens a confirmation menu.
     * Confirming runs the consumer and then opens EditorCratesLayout with this page as its
     * previous one; cancelling reopens this page. Warnings and the lock check whether a plugin
     * whose name is pluginName with spaces removed is enabled, so "Foo Crates" is looked up as
     * "FooCrates". A second warning appears whenever databaseSupported is false.
     */
    private ClickableComponent createMigrationComponent(int column, int page,
                                                        String texture,
                                                        String pluginName,
                                                        String requiredVersion,
                                                        String pluginUrl,
                                                        List<String> filesSupported,
                                                        boolean databaseSupported,
                                                        Consumer<ClickViewContext> clickConsumer) {
        return createComponent(SlotCompound.from(column, page),
                createData(
                        Utilities.getNMSFactory().createTexturedSkullFromBase64(texture),
                        Translatable.key("editor.migrations.plugin.title", "%name%", pluginName + " " + requiredVersion),
                        Translatable.key("editor.migrations.plugin.description",
                                "%url%", pluginUrl,
                                "%name%", pluginName,
                                "%files%", filesSupported,
                                "%database%", t(databaseSupported)
                        )),
                Lists.newArrayList(new ClickAction(ClickAction.ClickType.LEFT, label("migrate-files"))),
                click -> new ConfirmationMenu(getPlugin(), "Migrate?", () -> {
                    // The consumer runs before the crate list opens, and the list opens even after
                    // a failed migration, because the consumers catch their own exceptions.
                    clickConsumer.accept(click);
                    new EditorCratesLayout(this).open(click.getViewer());
                }, () -> open(click.getViewer())).open(click.getViewer())
        ).addWarning(() -> !Bukkit.getPluginManager().isPluginEnabled(pluginName.replace(" ", "")), pluginName + " not installed!")
                .addWarning(() -> !databaseSupported, "§eWarning: Player Data will not be migrated. (database)")
                .setLocked(__ -> !Bukkit.getPluginManager().isPluginEnabled(pluginName.replace(" ", "")));
    }
}
