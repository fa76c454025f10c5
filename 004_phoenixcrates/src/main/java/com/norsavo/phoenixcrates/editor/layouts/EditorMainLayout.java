/*
 * Builds the editor's top-level menu as a 9x4 container whose title carries the current version.
 * `onOpen` sets the title and size. `onPrepare` places the buttons on the view: navigation buttons
 * to the crate, key, migration and settings layouts, and locked buttons that lead to the empty
 * `DummyLayout`. It also adds fixed filler panes, a close button and a reload button. Each child
 * layout gets this layout as its parent.
 */
package com.norsavo.phoenixcrates.editor.layouts;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;

import java.util.ArrayList;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;

public class EditorMainLayout extends EditorFacade.EditorLayout {

    /**
     * The version is read once, when the layout is built, and put into the `%version%` placeholder
     * of the title key. Reopening the same instance does not read the version again. Passing null
     * as the parent means no layout sits above this one.
     */
    public EditorMainLayout() {
        super(Translatable.key("editor.titles.main", "%version%", PhoenixCrates
                .getLegacyInstance()
                .getCurrentVersion()
                .get()), null);
    }

    @Override
    public void onOpen(OpenViewContext context) {
        // `t` returns an array of lines, and only the first line is used as the container title.
        context.setContainerTitle(super.t(getTitle())[0]);
        // A 9x4 container has four rows. `SlotCompound.from(x, y)` in this layout uses x as the
        // column from 1 to 9 and y as the row, so row 4 is the bottom row.
        context.setContainerType(ContainerType.CONTAINER_9X4);
    }

    /**
     * Components are added in the order written here. The crates, keys, migrations and settings
     * buttons each navigate to a new child layout built with `this` as parent. The pouches,
     * rarities and addons buttons point to a `DummyLayout`. `setLocked(context -> true)` locks
     * those buttons for every viewer, and each one carries two error lines plus a suffix appended
     * to its translated title. The gray pane at column 8, row 2 has an empty name and lore and a
     * fixed position.
     */
    @Override
    public void onPrepare(ContainerView view) {
        // Crates Main Button //
        this.addComponent(
                view, new NavigableComponent(
                        SlotCompound.from(2, 2),
                        this.createData(
                                XMaterial.CHEST,
                                Translatable.key("editor.main.crates.title"),
                                Translatable.key("editor.main.crates.description")
                        ),
                        new EditorCratesLayout(this)
                )
        );

        // Pouches Main Button //
        this.addComponent(
                view, new NavigableComponent(
                        SlotCompound.from(3, 2),
                        this.createData(
                                ItemBuilder.of(XMaterial.ENDER_CHEST)
                                        .addItemFlag(ItemFlag.HIDE_ATTRIBUTES),
                                Translatable.concatenate(
                                        Translatable.key("editor.main.pouches.title"),
                                        " §8(Pro)"
                                ),
                                Translatable.key("editor.main.pouches.description")
                        ),
                        new DummyLayout(this)
                ).addError(Translatable.key("plans.unlock-pro"))
                .addError(Translatable.key("plans.upgrade-at"))
                .setLocked(context -> true)
        );

        // Keys Main Button //
        this.addComponent(
                view, new NavigableComponent(
                        SlotCompound.from(5, 2),
                        this.createData(
                                XMaterial.TRIPWIRE_HOOK,
                                Translatable.key("editor.main.keys.title"),
                                Translatable.key("editor.main.keys.description")
                        ),
                        new EditorKeysLayout(this)
                )
        );

        // Rarities Main Button //
        this.addComponent(
                view, new NavigableComponent(
                        SlotCompound.from(7, 2),
                        this.createData(
                                ItemBuilder.of(XMaterial.DIAMOND)
                                        .addItemFlag(ItemFlag.HIDE_ATTRIBUTES),
                                Translatable.concatenate(
                                        Translatable.key("editor.main.rarities.title"),
                                        " §8(Pro)"
                                ),
                                Translatable.key("editor.main.rarities.description")
                        ),
                        new DummyLayout(this)
                ).addError(Translatable.key("plans.unlock-pro"))
                .addError(Translatable.key("plans.upgrade-at"))
                .setLocked(context -> true)
        );

        // Main Page Separator //
        this.addComponent(
                view, this.createComponent(
                                SlotCompound.from(8, 2),
                                this.createData(
                                        XMaterial.GRAY_STAINED_GLASS_PANE,
                                        Translatable.literal(""),
                                        Translatable.literal(new ArrayList<>())
                                )
                        )
                        .setFixedPosition(true)
        );

        // The loop covers all nine columns of row 4 with black panes, including columns 2, 3, 5, 7
        // and 8. The buttons added after the loop use those same columns, so this loop must stay
        // before them for the buttons to be added last.
        for (int x = 1; x <= 9; x++) {
            // Each filler pane has an empty name, empty lore and a fixed position, matching the
            // separator pane in row 2.
            this.addComponent(
                    view, this.createComponent(
                                    SlotCompound.from(x, 4),
                                    this.createData(
                                            XMaterial.BLACK_STAINED_GLASS_PANE,
                                            Translatable.literal(""),
                                            Translatable.literal(new ArrayList<>())
                                    )
                            )
                            .setFixedPosition(true)
            );
        }

        // Addons Main Button //
        this.addComponent(
                view, new NavigableComponent(
                        SlotCompound.from(2, 4),
                        this.createData(
                                ItemBuilder.of(XMaterial.FIREWORK_ROCKET)
                                        .addItemFlag(ItemFlag.HIDE_ATTRIBUTES),
                                Translatable.concatenate(
                                        Translatable.key("editor.main.addons.title"),
                                        " §8(Premium)"
                                ),
                                Translatable.key("editor.main.addons.description")
                        ),
                        new DummyLayout(this)
                ).addError(Translatable.key("plans.unlock-premium"))
                .addError(Translatable.key("plans.upgrade-at"))
                .setLocked(context -> true)
        );

        // Migrations Main Button //
        this.addComponent(
                view, new NavigableComponent(
                        SlotCompound.from(3, 4),
                        this.createData(
                                XMaterial.BONE_MEAL,
                                Translatable.key("editor.main.migrations.title"),
                                Translatable.key("editor.main.migrations.description")
                        ),
                        new EditorMigrationsLayout(this)
                )
        );

        // Leave Main Button //
        this.addComponent(
                view, this.createComponent(
                                SlotCompound.from(5, 4),
                                this.createData(
                                        XMaterial.BARRIER,
                                        label("leave"),
                                        Translatable.literal(new ArrayList<>())
                                ),
                                Lists.newArrayList(
                                        ClickAction.legacy(ClickAction.ClickType.LEFT, "Close")
                                ),
                                context -> context.getViewer().closeInventory()
                        )
        );

        // Settings Main Button //
        this.addComponent(
                view, new NavigableComponent(
                        SlotCompound.from(7, 4),
                        this.createData(
                                XMaterial.COMPARATOR,
                                Translatable.key("editor.main.settings.title"),
                                Translatable.key("editor.main.settings.description")
                        ),
                        new EditorSettingsLayout(this)
                )
        );

        // Reload Main Button //
        this.addComponent(
                view, this.createComponent(
                                SlotCompound.from(8, 4),
                                this.createData(
                                        XMaterial.EMERALD,
                                        Translatable.key("editor.main.reload.title"),
                                        Translatable.key("editor.main.reload.description")
                                ),
                                Lists.newArrayList(
                                        ClickAction.RELOAD
                                ),
                                context -> {
                                    // The reload button calls the plugin reload directly inside
                                    // the click handler, on the thread that delivers the click.
                                    // The close button beside it only closes the viewer's
                                    // inventory.
                                    Player player = context.getViewer();

                                    // On success the viewer gets the reloaded message and the menu
                                    // stays open.
                                    try {
                                        PhoenixCrates.getLegacyInstance().reload();
                                        Translations.send(
                                                player,
                                                Translations.t("plugin-reloaded")
                                        );
                                    } catch (Exception e) {
                                        // Any exception from the reload is reported to the viewer,
                                        // and then the inventory is closed.
                                        Translations.error(player, e);
                                        player.closeInventory();
                                    }
                                }
                        )

        );
    }

    /**
     * An empty layout with a literal title. It gives the locked navigation buttons a destination
     * layout, and it keeps its parent so it can return there.
     */
    public static class DummyLayout extends EditorFacade.EditorLayout {

        public DummyLayout(EditorFacade.EditorLayout parent) {
            super(Translatable.literal("Dummy"), parent);
        }

        /**
         * Adds no components, so opening this layout shows an empty container.
         */
        @Override
        public void onPrepare(ContainerView view) {

        }
    }
}
