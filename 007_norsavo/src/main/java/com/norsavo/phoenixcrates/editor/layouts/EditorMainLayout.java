/*
 * Builds the root editor menu, a 9x5 container linking to the crate, key, settings, migration and
 * addon editors, with close and reload buttons. The constructor puts the current version into the
 * title key and passes null as the previous layout. onOpen translates that title and sets the
 * container type, and onPrepare adds every component. onPrepare branches on the plugin edition.
 * LITE shows locked addon entries that lead to the empty DummyLayout and fills unused positions
 * with gray panes. Other editions fetch addon layouts from EditorRegistry and tag each with an
 * installed warning or an unlock error based on InformationRegistry.
 */
package com.norsavo.phoenixcrates.editor.layouts;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.Addons;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.Ui;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.limbo.PremiumEditorKeys;
import com.norsavo.phoenixcrates.registries.EditorRegistry;
import com.norsavo.phoenixcrates.registries.InformationRegistry;

import java.util.ArrayList;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;

public class EditorMainLayout extends EditorFacade.EditorLayout {

    /**
     * Passes null as the previous layout; every sub-layout built in onPrepare receives this
     * instance as its previous one instead.
     */
    public EditorMainLayout() {
        super(
                Translatable.key("editor.titles.main", "%version%", PhoenixCrates.getLegacyInstance().getCurrentVersion().get()),
                null
        );
    }

    @Override
    public void onOpen(OpenViewContext context) {
        // t returns an array of lines, and only the first becomes the container title.
        context.setContainerTitle(t(getTitle())[0]);
        context.setContainerType(ContainerType.CONTAINER_9X5);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Read once and used to choose what goes at (5,2), (7,2), (8,2), (2,3), (3,3) and (7,3).
        // Everything outside the if/else is added in both editions.
        boolean isLite = Crates.getPlugin().getEdition() == Edition.LITE;

        // Crates and keys entries appear in every edition. Each NavigableComponent pairs a
        // position, a display item built by createData and the layout it leads to, constructed
        // here with this as its previous.
        addComponent(view, new NavigableComponent(
                SlotCompound.from(2, 2),
                createData(
                        XMaterial.CHEST,
                        Translatable.key("editor.main.crates.title"),
                        Translatable.key("editor.main.crates.description")
                ),
                new EditorCratesLayout(this)
        ));

        addComponent(view, new NavigableComponent(
                SlotCompound.from(3, 2),
                createData(
                        XMaterial.TRIPWIRE_HOOK,
                        Translatable.key("editor.main.keys.title"),
                        Translatable.key("editor.main.keys.description")
                ),
                new EditorKeysLayout(this)
        ));

        // LITE branch. Each addon entry leads to DummyLayout and is locked by a predicate that
        // returns true for every context. The addons entry carries only the upgrade warning, while
        // rarities and crate claim also carry the requires-addon error.
        if (isLite) {
            addComponent(
                    view, new NavigableComponent(
                            SlotCompound.from(5, 2),
                            createData(
                                    ItemBuilder.of(XMaterial.CAKE).addItemFlag(ItemFlag.HIDE_ATTRIBUTES),
                                    Translatable.key("editor.addons.title"),
                                    Translatable.key("editor.addons.description")
                            ),
                            new DummyLayout(this)
                    )
                            .addWarning(Translatable.key("plans.upgrade-at"))
                            .setLocked(ctx -> true)
            );

            addComponent(view, new NavigableComponent(
                    SlotCompound.from(7, 2),
                    createData(
                            ItemBuilder.of(XMaterial.DIAMOND).addItemFlag(ItemFlag.HIDE_ATTRIBUTES),
                            Translatable.key("editor.addons.rarities.title"),
                            Translatable.key("editor.addons.rarities.description")
                    ),
                    new DummyLayout(this)
            )
                    .addError(Translatable.key("plans.requires-addon"))
                    .addWarning(Translatable.key("plans.upgrade-at"))
                    .setLocked(ctx -> true)
            );

            addComponent(view, new NavigableComponent(
                    SlotCompound.from(8, 2),
                    createData(
                            XMaterial.ENDER_CHEST,
                            Translatable.key("editor.addons.crate-claim.title"),
                            Translatable.key("editor.addons.crate-claim.description")
                    ),
                    new DummyLayout(this)
            )
                    .addError(Translatable.key("plans.requires-addon"))
                    .addWarning(Translatable.key("plans.upgrade-at"))
                    .setLocked(ctx -> true)
            );

            // Gray panes with an empty name and empty lore at (2,3), (3,3) and (7,3). They occupy
            // the positions that the other branch gives to Reward On Loop, IP Limit and Mass
            // Opening.
            addComponent(
                    view,
                    createComponent(
                            SlotCompound.from(2, 3),
                            createData(
                                    XMaterial.GRAY_STAINED_GLASS_PANE,
                                    Translatable.literal(""),
                                    Translatable.literal(new ArrayList())
                            )
                    )
            );

            addComponent(
                    view,
                    createComponent(
                            SlotCompound.from(3, 3),
                            createData(
                                    XMaterial.GRAY_STAINED_GLASS_PANE,
                                    Translatable.literal(""),
                                    Translatable.literal(new ArrayList())
                            )
                    )
            );

            addComponent(
                    view,
                    createComponent(
                            SlotCompound.from(7, 3),
                            createData(
                                    XMaterial.GRAY_STAINED_GLASS_PANE,
                                    Translatable.literal(""),
                                    Translatable.literal(new ArrayList())
                            )
                    )
            );
        } else {
            // Non-LITE branch. XMaterial.or keeps CAKE where the running server supports it and
            // otherwise uses FIREWORK_ROCKET. The target comes from EditorRegistry under the
            // marketplace key, with this as previous.
            addComponent(view, new NavigableComponent(
                    SlotCompound.from(5, 2),
                    createData(
                            ItemBuilder.of(XMaterial.CAKE.or(XMaterial.FIREWORK_ROCKET)).addItemFlags(Constants.ITEM_FLAGS),
                            Translatable.key("editor.main.addons.title"),
                            Translatable.key("editor.main.addons.description")
                    ),
                    EditorRegistry.get(PremiumEditorKeys.ADDONS_MARKETPLACE, this)
            ));

            // Each addon entry here gets a colored installed warning when InformationRegistry
            // reports the addon enabled, and an unlock error naming the addon when it doesn't.
            // Both take their condition from the same isEnabled call, one negated.
            addComponent(view, new NavigableComponent(
                    SlotCompound.from(7, 2),
                    createData(
                            ItemBuilder.of(XMaterial.DIAMOND).addItemFlag(ItemFlag.HIDE_ATTRIBUTES),
                            Constants.addon("Rarities"),
                            Translatable.key("editor.main.rarities.description")
                    ),
                    EditorRegistry.get(Addons.RARITIES, this)
            )
                    .addWarning(
                            InformationRegistry.isEnabled(Addons.RARITIES),
                            Ui.hex("&#2ECC71", "&a") + "Rarity Addon is installed!"
                    )
                    .addError(
                            !InformationRegistry.isEnabled(Addons.RARITIES),
                            Translatable.key("unlock-addon", "%addon%", "Rarities")
                    )
            );

            // Crate Claim uses the same pattern with Addons.CLAIM for both the registry lookup and
            // the enabled check; its description comes from a settings translation key rather than
            // a main-menu one.
            addComponent(view, new NavigableComponent(
                    SlotCompound.from(8, 2),
                    createData(
                            XMaterial.ENDER_CHEST,
                            Constants.addon("Crate Claim"),
                            Translatable.key("editor.settings.crate-claim.description")
                    ),
                    EditorRegistry.get(Addons.CLAIM, this)
            )
                    .addWarning(
                            InformationRegistry.isEnabled(Addons.CLAIM),
                            Ui.hex("&#2ECC71", "&a") + "Crate Claim Addon is installed!"
                    )
                    .addError(
                            !InformationRegistry.isEnabled(Addons.CLAIM),
                            Translatable.key("unlock-addon", "%addon%", "Crate Claim")
                    )
            );

            // RESIN_BRICK falls back to STRING through XMaterial.or. The description is a fixed
            // two-line literal instead of a translation key, as is Reward On Loop's below. The
            // layout is looked up under MASS_OPENING_SETTINGS, while the installed check uses
            // MASS_OPENING.
            addComponent(view, new NavigableComponent(
                    SlotCompound.from(7, 3),
                    createData(
                            XMaterial.RESIN_BRICK.or(XMaterial.STRING),
                            Constants.addon("Mass Opening"),
                            Translatable.literal("&7Configure mass opening", "&7global settings.")
                    ),
                    EditorRegistry.get(Addons.MASS_OPENING_SETTINGS, this)
            )
                    .addWarning(
                            InformationRegistry.isEnabled(Addons.MASS_OPENING),
                            Ui.hex("&#2ECC71", "&a") + "Mass Opening Addon is installed!"
                    )
                    .addError(
                            !InformationRegistry.isEnabled(Addons.MASS_OPENING),
                            Translatable.key("unlock-addon", "%addon%", "Mass Opening")
                    )
            );

            // Reward On Loop takes (2,3), the position LITE fills with a gray pane; its layout and
            // enabled check both use Addons.REWARD_ON_LOOP.
            addComponent(
                    view, new NavigableComponent(
                            SlotCompound.from(2, 3),
                            createData(
                                    XMaterial.CLOCK,
                                    Constants.addon("Reward On Loop"),
                                    Translatable.literal("&7Configure recurring rewards", "&7delivered to online players.")
                            ),
                            EditorRegistry.get(Addons.REWARD_ON_LOOP, this)
                    )
                            .addWarning(
                                    InformationRegistry.isEnabled(Addons.REWARD_ON_LOOP),
                                    Ui.hex("&#2ECC71", "&a") + "Reward On Loop Addon is installed!"
                            )
                            .addError(
                                    !InformationRegistry.isEnabled(Addons.REWARD_ON_LOOP),
                                    Translatable.key("unlock-addon", "%addon%", "Reward On Loop")
                            )
            );

            // IP Limit takes (3,3), also a gray pane on LITE, with a translated description and
            // both lookups under Addons.IP_LIMIT.
            addComponent(
                    view, new NavigableComponent(
                            SlotCompound.from(3, 3),
                            createData(
                                    XMaterial.REDSTONE,
                                    Constants.addon("IP Limit"),
                                    Translatable.key("editor.main.ip-limit.description")
                            ),
                            EditorRegistry.get(Addons.IP_LIMIT, this)
                    )
                            .addWarning(
                                    InformationRegistry.isEnabled(Addons.IP_LIMIT),
                                    Ui.hex("&#2ECC71", "&a") + "IP Limit Addon is installed!"
                            )
                            .addError(
                                    !InformationRegistry.isEnabled(Addons.IP_LIMIT),
                                    Translatable.key("unlock-addon", "%addon%", "IP Limit")
                            )
            );
        }

        // (5,3) gets a blank gray pane in every edition.
        addComponent(
                view,
                createComponent(
                        SlotCompound.from(5, 3),
                        createData(XMaterial.GRAY_STAINED_GLASS_PANE, Translatable.literal(""), Translatable.literal(new ArrayList()))
                )
        );

        // The settings entry at (8,3) is added in every edition and is the only row-3 component
        // marked with setFixedPosition.
        addComponent(view, new NavigableComponent(
                SlotCompound.from(8, 3),
                createData(
                        XMaterial.COMPARATOR,
                        Translatable.key("editor.main.settings.title"),
                        Translatable.key("editor.main.settings.description")
                ),
                new EditorSettingsLayout(this)
        )
                .setFixedPosition(true));

        // Adds black panes with empty name and lore at (1,5) through (9,5), each marked with
        // setFixedPosition. The migrations, close and reload buttons are added afterwards at
        // (3,5), (5,5) and (7,5), positions these panes also use.
        for (int i = 1; i <= 9; i++) {
            int finalI = i;

            addComponent(
                    view,
                    createComponent(
                            SlotCompound.from(finalI, 5),
                            createData(XMaterial.BLACK_STAINED_GLASS_PANE, Translatable.literal(""), Translatable.literal(new ArrayList()))
                    )
                            .setFixedPosition(true)
            );
        }

        // GUSTER_BANNER_PATTERN falls back to BONE_MEAL through XMaterial.or where the server
        // doesn't have it. The entry leads to EditorMigrationsLayout with this as previous.
        addComponent(
                view,
                new NavigableComponent(
                        SlotCompound.from(3, 5),
                        createData(
                                XMaterial.GUSTER_BANNER_PATTERN.or(XMaterial.BONE_MEAL),
                                Translatable.key("editor.main.migrations.title"),
                                Translatable.key("editor.main.migrations.description")
                        ),
                        new EditorMigrationsLayout(this)
                )
                        .setFixedPosition(true)
        );

        // The close button's lore lists a legacy left-click Close action, and its handler closes
        // the viewer's inventory.
        addComponent(view, createComponent(
                SlotCompound.from(5, 5),
                createData(
                        XMaterial.BARRIER,
                        label("leave"),
                        Translatable.literal(new ArrayList())
                ),
                Lists.newArrayList(ClickAction.legacy(ClickAction.ClickType.LEFT, "Close")),
                context -> context.getViewer().closeInventory()
        ));

        // Reload button. Its lore lists the RELOAD action, and its handler reloads through the
        // legacy instance.
        addComponent(view, createComponent(
                SlotCompound.from(7, 5),
                createData(
                        XMaterial.EMERALD,
                        Translatable.key("editor.main.reload.title"),
                        Translatable.key("editor.main.reload.description")
                ),
                Lists.newArrayList(ClickAction.RELOAD),
                context -> {
                    Player player = context.getViewer();

                    try {
                        // If reload succeeds, the viewer gets the translated plugin-reloaded
                        // message. If it throws, the catch below sends the error and closes the
                        // inventory, so the viewer leaves this menu.
                        PhoenixCrates.getLegacyInstance().reload();
                        Translations.send(player, Translations.t("plugin-reloaded"));
                    } catch (Exception ex) {
                        Translations.error(player, ex);
                        player.closeInventory();
                    }
                }
        ));
    }

    /**
     * Empty layout titled with the literal Dummy, used as the destination of the locked LITE addon
     * entries. Its onPrepare adds no components.
     */
    public static class DummyLayout extends EditorFacade.EditorLayout {

        public DummyLayout(EditorFacade.EditorLayout previous) {
            super(Translatable.literal("Dummy"), previous);
        }

        @Override
        public void onPrepare(ContainerView view) {}
    }
}
