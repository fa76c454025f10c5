/*
 * Offers one tile per supported external crate plugin that imports that plugin's crate files into
 * this plugin. createMigrationComponent builds each tile from a textured skull, a translated title
 * and description, and a left-click that first opens a confirmation menu. Confirming runs the
 * tile's migration and then opens the crate list; declining reopens this layout. A tile is locked
 * and flagged while its source plugin is not enabled, and it carries a warning when player data
 * will not be carried over.
 */
package com.norsavo.phoenixcrates.editor.layouts;

import com.google.common.collect.Lists;
import com.norsavo.legacy.menus.ConfirmationMenu;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.ClickableComponent;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.thirdparty.impl.CrazyCratesMigration;
import com.norsavo.phoenixcrates.thirdparty.impl.CustomCratesMigration;
import com.norsavo.phoenixcrates.thirdparty.impl.ExcellentCratesMigration;

import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Bukkit;

public class EditorMigrationsLayout extends EditorFacade.EditorLayout {

    public EditorMigrationsLayout(EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.migrations"), parent);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // 3,2 is the excellent crates texture
        addComponent(view, createMigrationComponent(3, 2, "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMzFmN2NkZmVhMmQyMWNkNWY2ZWJiZjQ4NDgxNzYxYzZjYmRmMzZkMDBmZTY0MDgzNjg2ZTlhZWFhM2YxZjIxNyJ9fX0=", "Excellent Crates", "(6.0.1+)", "(" + t("labels.free")[0] + ")", Lists.newArrayList("crates/*.yml"), true, (context) -> {
            try {
                new ExcellentCratesMigration().convert(context.getViewer());
                Translations.send(context.getViewer(), t("editor.messages.migration-completed")[0]);
            } catch (Exception ex) {
                // Migration errors are only reported, so the confirmation callback goes on to open
                // the crate list afterwards.
                Translations.error(context.getViewer(), ex);
            }
        }));

        // 4,2 is the crazy crates texture
        addComponent(view, createMigrationComponent(4, 2, "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvM2Y2NmY3ZjAzMTI1Y2Y1NDczMzY5NmYzNjMyZjBkOWU2NDcwYmFhYjg0OTg0N2VhNWVhMmQ3OTE1NmFkMGY0MCJ9fX0=", "Crazy Crates", "(4.6.3+)", "(" + t("labels.free")[0] + ")", Lists.newArrayList("crates/*.yml"), false, (context) -> {
            try {
                new CrazyCratesMigration().convert(context.getViewer());
                Translations.send(context.getViewer(), t("editor.messages.migration-completed")[0]);
            } catch (Exception ex) {
                Translations.error(context.getViewer(), ex);
            }
        }));

        // 6,2 is custom crates texture
        addComponent(view, createMigrationComponent(6, 2, "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNDE3NmMxYWU3MTMwN2U4NTQ3MDA2OTI3ZTk3MWU1MzBkYzBjMzQ4YmRhYjZkYjc0YWJlYWQ3MDFhNDBiMWIwIn19fQ==", "Custom Crates", "", "(" + t("labels.free")[0] + ")", Lists.newArrayList("crates/*.yml"), false, (context) -> {
            try {
                new CustomCratesMigration().convert(context.getViewer());
                Translations.send(context.getViewer(), t("editor.messages.migration-completed")[0]);
            } catch (Exception ex) {
                Translations.error(context.getViewer(), ex);
            }
        }));

        // Gray pane at column 7 is a spacer after the three migration tiles.
        addComponent(view, createComponent(
                SlotCompound.from(7, 2),
                createData(XMaterial.GRAY_STAINED_GLASS_PANE, Translatable.literal("§a"), Translatable.literal("§a"))
        ));
    }

    /**
     * x and y are the tile's column and row. The url argument fills %url% in the description; the
     * callers here pass the translated free label in parentheses. %database% shows the translated
     * yes or no form of databaseSupported.
     */
    private ClickableComponent createMigrationComponent(int x, int y, String base64Texture, String pluginName, String version, String url, List<String> filesSupported, boolean databaseSupported, Consumer<ClickViewContext> clickConsumer) {
        return createComponent(
                SlotCompound.from(x, y),
                createData(
                        Utilities.getNMSFactory().createTexturedSkullFromBase64(base64Texture),
                        Translatable.key("editor.migrations.plugin.title", "%name%", pluginName + " " + version),
                        Translatable.key("editor.migrations.plugin.description", "%url%", url, "%name%", pluginName, "%files%", filesSupported, "%database%", t(databaseSupported))
                ),
                Lists.newArrayList(new ClickAction(ClickAction.ClickType.LEFT, label("migrate-files"))),
                ctx -> {
                    // The migration runs only after confirmation. The consumer runs first, then
                    // the crate list opens with this layout as parent. Each consumer catches its
                    // own exceptions, so the crate list opens even when the migration failed.
                    new ConfirmationMenu(getPlugin(), "Migrate?", () -> {
                        clickConsumer.accept(ctx);
                        new EditorCratesLayout(this).open(ctx.getViewer());
                    }, () -> {
                        open(ctx.getViewer());
                    }).open(ctx.getViewer());
                }
        ).addError(
                () -> !Bukkit.getPluginManager().isPluginEnabled(pluginName.replace(" ", "")), pluginName + " not installed!"
        ).addError(
                () -> !databaseSupported, "§eWarning: Player Data will not be migrated. (database)"
        ).setLocked(
                ctx -> !Bukkit.getPluginManager().isPluginEnabled(pluginName.replace(" ", ""))
        );
    }

}
