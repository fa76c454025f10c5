/*
 * Builds an editor menu that lets a player import crate files from other crate plugins on the
 * server. onPrepare places six skull-icon buttons, each built by createMigrationComponent from a
 * display name, version note, price label, supported file patterns and a conversion callback. A
 * left click opens a ConfirmationMenu. Confirming runs the callback, which calls that plugin's
 * migration convert method for the clicking player, then opens the crates editor layout;
 * cancelling reopens this layout. A button is locked and shows a warning while the matching plugin
 * is not enabled.
 */
package com.norsavo.phoenixcrates.editor.layouts;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.ClickableComponent;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.limbo.menus.ConfirmationMenu;
import com.norsavo.phoenixcrates.thirdparty.impl.AdvancedCratesMigration;
import com.norsavo.phoenixcrates.thirdparty.impl.AquaticCratesMigration;
import com.norsavo.phoenixcrates.thirdparty.impl.CrazyCratesMigration;
import com.norsavo.phoenixcrates.thirdparty.impl.CustomCratesMigration;
import com.norsavo.phoenixcrates.thirdparty.impl.ExcellentCratesMigration;
import com.norsavo.phoenixcrates.thirdparty.impl.SpecializedCratesMigration;

import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Bukkit;

public class EditorMigrationsLayout extends EditorFacade.EditorLayout {

    /**
     * The title comes from the editor.titles.migrations translation key, and the given parent
     * layout is handed to EditorLayout.
     */
    public EditorMigrationsLayout(EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.migrations"), parent);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Free sources fill columns 2 to 4 of row 2 and paid ones fill columns 6 to 8, leaving
        // column 5 empty. t(...)[0] keeps only the first element of the translated label, so the
        // price note becomes that element wrapped in brackets.
        addComponent(view, createMigrationComponent(2, 2, "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMzFmN2NkZmVhMmQyMWNkNWY2ZWJiZjQ4NDgxNzYxYzZjYmRmMzZkMDBmZTY0MDgzNjg2ZTlhZWFhM2YxZjIxNyJ9fX0=", "Excellent Crates", "(6.0.1+)", "(" + t("labels.free")[0] + ")", Lists.newArrayList("crates/*.yml", "keys/*.yml"), false, click -> {
            // Any Exception from convert is caught here, so the completion message is sent only
            // when convert returns normally. The confirmation flow still goes on to open the
            // crates layout after a failure.
            try {
                new ExcellentCratesMigration().convert(click.getViewer());

                Translations.send(click.getViewer(), t("editor.messages.migration-completed")[0]);
            } catch (Exception exception) {
                // The failure is reported to the same player instead of escaping the click
                // handler.
                Translations.error(click.getViewer(), exception);
            }
        }));

        // This list and the one above feed only the %files% placeholder of the description; they
        // do not steer what convert reads.
        addComponent(view, createMigrationComponent(3, 2,"eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvM2Y2NmY3ZjAzMTI1Y2Y1NDczMzY5NmYzNjMyZjBkOWU2NDcwYmFhYjg0OTg0N2VhNWVhMmQ3OTE1NmFkMGY0MCJ9fX0=", "Crazy Crates", "(4.6.3+)", "(" + t("labels.free")[0] + ")", Lists.newArrayList("crates/*.yml"), false, click -> {
            try {
                new CrazyCratesMigration().convert(click.getViewer());

                Translations.send(click.getViewer(), t("editor.messages.migration-completed")[0]);
            } catch (Exception exception) {
                Translations.error(click.getViewer(), exception);
            }
        }));

        // The version string is empty, so the title becomes the name followed by a single trailing
        // space.
        addComponent(view, createMigrationComponent(4, 2, "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNDE3NmMxYWU3MTMwN2U4NTQ3MDA2OTI3ZTk3MWU1MzBkYzBjMzQ4YmRhYjZkYjc0YWJlYWQ3MDFhNDBiMWIwIn19fQ==", "Custom Crates", "", "(" + t("labels.free")[0] + ")", Lists.newArrayList("crates/*.yml"), false, click -> {
            try {
                new CustomCratesMigration().convert(click.getViewer());

                Translations.send(click.getViewer(), t("editor.messages.migration-completed")[0]);
            } catch (Exception exception) {
                Translations.error(click.getViewer(), exception);
            }
        }));

        addComponent(view, createMigrationComponent(6, 2, "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvODQ0NDk4YTBmZTI3ODk1NmUzZDA0MTM1ZWY0YjEzNDNkMDU0OGE3ZTIwOGM2MWIxZmI2ZjNiNGRiYzI0MGRhOCJ9fX0=", "Specialized Crates", "(3.3.9+)", "(" + t("labels.paid")[0] + ")", Lists.newArrayList("crates/*.yml"), false, click -> {
            try {
                new SpecializedCratesMigration().convert(click.getViewer());

                Translations.send(click.getViewer(), t("editor.messages.migration-completed")[0]);
            } catch (Exception exception) {
                Translations.error(click.getViewer(), exception);
            }
        }));

        addComponent(view, createMigrationComponent(7, 2, "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvODdhY2I4Yjk5ZDQ3OGJhMzUwNTNlOWYyMTJhY2I1YzU1Y2MxNDQ4NDA0NjhmZDAyNDJiMzlmNWJkNzVhY2I0MSJ9fX0=", "Advanced Crates", "(4.4.0+)", "(" + t("labels.paid")[0] + ")", Lists.newArrayList("crates/*.yml"), false, click -> {
            try {
                new AdvancedCratesMigration().convert(click.getViewer());

                Translations.send(click.getViewer(), t("editor.messages.migration-completed")[0]);
            } catch (Exception exception) {
                Translations.error(click.getViewer(), exception);
            }
        }));

        // This is the only button that gets an extra, unconditional warning added to the component
        // that createMigrationComponent returns.
        addComponent(view, createMigrationComponent(8, 2, "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMmE3OTQ1MTk5ZjlhNWZlNjc5ZWE3YWQxZmU5ZTI1YzYwNzk5NWVhMGM4MTRjNTgxYmZjYTI3ZTcxMDRiYzA5YSJ9fX0=", "Aquatic Crates 3", "(3.2.2+)", "(" + t("labels.paid")[0] + ")", Lists.newArrayList("crates/*.yml"), false, click -> {
            try {
                new AquaticCratesMigration().convert(click.getViewer());

                Translations.send(click.getViewer(), t("editor.messages.migration-completed")[0]);
            } catch (Exception exception) {
                Translations.error(click.getViewer(), exception);
            }
        }).addWarning("§e§nOnly reward item stacks will be migrated!"));
    }

    /**
     * The base64 texture becomes the skull icon. The title is the name plus the version note, and
     * pluginUrl, filesSupported and databaseSupported fill the description placeholders. The only
     * click action is a left-click that opens the confirmation menu. Availability is checked by
     * removing spaces from pluginName and asking Bukkit whether a plugin of that name is enabled,
     * so "Excellent Crates" is looked up as "ExcellentCrates" and "Aquatic Crates 3" as
     * "AquaticCrates3". A failed lookup both adds the not-installed warning and locks the button.
     * Every call here passes false for databaseSupported, so the player-data warning appears on
     * each button.
     */
    private ClickableComponent createMigrationComponent(int x, int y, String base64, String pluginName, String requiredVersion, String pluginUrl, List<String> filesSupported, boolean databaseSupported, Consumer<ClickViewContext> clickConsumer) {
        // %database% is filled with t(databaseSupported), a translated form of the flag, while
        // %files% receives the raw pattern list.
        return createComponent(SlotCompound.from(x, y), createData(Utilities.getNMSFactory().createTexturedSkullFromBase64(base64), Translatable.key("editor.migrations.plugin.title", "%name%", pluginName + " " + requiredVersion), Translatable.key("editor.migrations.plugin.description", "%url%", pluginUrl, "%name%", pluginName, "%files%", filesSupported, "%database%", t(databaseSupported))), Lists.newArrayList(
                new ClickAction(ClickAction.ClickType.LEFT, label("migrate-files"))
        ), click -> new ConfirmationMenu(getPlugin(), "Migrate?", () -> {
            // The migration runs first, before this layout is left, so its completion or error
            // message is sent while the player is still in the menu flow.
            clickConsumer.accept(click);

            // The crates layout is opened with this layout as its parent, and it opens even when
            // the migration failed, because clickConsumer catches its own exceptions.
            new EditorCratesLayout(this).open(click.getViewer());
        }, () -> open(click.getViewer()))
                .open(click.getViewer())).addWarning(() -> !Bukkit.getPluginManager().isPluginEnabled(pluginName.replace(" ", "")), pluginName + " not installed!")
                .addWarning(() -> !databaseSupported, "§eWarning: Player Data will not be migrated. (database)").setLocked(__ -> !Bukkit.getPluginManager().isPluginEnabled(pluginName.replace(" ", "")));
    }
}
