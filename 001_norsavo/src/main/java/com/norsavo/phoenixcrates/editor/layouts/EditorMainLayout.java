/*
 * Builds the editor's root menu, a nine-by-four container. Its second row links to the crate list,
 * addons, migrations and settings pages, and its bottom row is a black border carrying reload and
 * close buttons. onOpen sets the title and container size before onPrepare places components by
 * column and row. Each sub-layout receives this instance as parent, so their back navigation leads
 * here. The addons entry is permanently locked and points at an empty DummyLayout.
 */
package com.norsavo.phoenixcrates.editor.layouts;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.PhoenixCrates;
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
import com.norsavo.phoenixcrates.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;

public class EditorMainLayout extends EditorFacade.EditorLayout {

    public EditorMainLayout() {
        // %version% is filled from the running plugin's current version. The null parent marks
        // this as the top of the editor tree.
        super(Translatable.key("editor.titles.main", "%version%", PhoenixCrates.getLegacyInstance().getCurrentVersion().get()), null);
    }

    @Override
    public void onOpen(OpenViewContext context) {
        // t returns an array of lines; only the first becomes the container title.
        context.setContainerTitle(t(getTitle())[0]);
        context.setContainerType(ContainerType.CONTAINER_9X4);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Top Row
        addComponent(view, new NavigableComponent(
                SlotCompound.from(2, 2),
                createData(XMaterial.CHEST, Translatable.key("editor.main.crates.title"), Translatable.key("editor.main.crates.description")),
                new EditorCratesLayout(this)
        ));
        // Gray pane at column 3 of row 2 is a spacer with an empty name and lore.
        addComponent(view, createComponent(
                SlotCompound.from(3, 2),
                createData(XMaterial.GRAY_STAINED_GLASS_PANE, Translatable.literal(""), Translatable.literal(new ArrayList<>()))
        ));
        // The error supplier and the lock predicate both return true unconditionally, so this
        // entry always shows the premium-only error and can never be navigated. DummyLayout only
        // gives the component a target.
        addComponent(view, new NavigableComponent(
                SlotCompound.from(5, 2),
                createData(ItemBuilder.of(XMaterial.FIREWORK_ROCKET).addItemFlag(ItemFlag.HIDE_ATTRIBUTES), Translatable.key("editor.main.addons.title"), Translatable.key("editor.main.addons.description")),
                new DummyLayout(this)
        ).addError(() -> true, t("editor.errors.only-premium")[0])
                .setLocked(ctx -> true));
        addComponent(view, new NavigableComponent(
                SlotCompound.from(7, 2),
                createData(XMaterial.BONE_MEAL, Translatable.key("editor.main.migrations.title"), Translatable.key("editor.main.migrations.description")),
                new EditorMigrationsLayout(this)
        ));
        addComponent(view, new NavigableComponent(
                SlotCompound.from(8, 2),
                createData(XMaterial.COMPARATOR, Translatable.key("editor.main.settings.title"), Translatable.key("editor.main.settings.description")),
                new EditorSettingsLayout(this)
        ));

        // Border Row
        for(int x = 1; x <= 9; x++) {
            // Places black panes in all nine columns of row 4 with a fixed position. The reload
            // and close buttons are added after this loop, at columns 7 and 5 of the same row.
            addComponent(view, createComponent(
                    SlotCompound.from(x, 4),
                    createData(XMaterial.BLACK_STAINED_GLASS_PANE, Translatable.literal(""), Translatable.literal(new ArrayList<>()))
            ).setFixedPosition(true));
        }

        // Reload runs on click. On success the viewer gets the reloaded message and the menu stays
        // open; on failure the error is reported and the inventory closed.
        addComponent(view, createComponent(
                SlotCompound.from(7, 4),
                createData(XMaterial.EMERALD, Translatable.key("editor.main.reload.title"), Translatable.key("editor.main.reload.description")),
                Lists.newArrayList(ClickAction.RELOAD),
                ctx -> {
                    Player player = ctx.getViewer();
                    try {
                        PhoenixCrates.getLegacyInstance().reload();
                        Translations.send(player, Translations.t("plugin-reloaded"));
                    } catch (Exception ex) {
                        Translations.error(player, ex);
                        player.closeInventory();
                    }
                })
        );
        addComponent(view, createComponent(
                SlotCompound.from(5, 4),
                createData(XMaterial.BARRIER, label("leave"), Translatable.literal(new ArrayList<>())),
                Lists.newArrayList(ClickAction.legacy(ClickAction.ClickType.LEFT, "Close")),
                ctx -> {
                    // Close simply shuts the viewer's inventory, which leaves the editor tree.
                    ctx.getViewer().closeInventory();
                })
        );
    }

    /**
     * Empty layout with a literal title, used only as the addons entry's target; onPrepare adds
     * nothing.
     */
    public static class DummyLayout extends EditorFacade.EditorLayout {

        public DummyLayout(EditorFacade.EditorLayout previousLayout) {
            super(Translatable.literal("Dummy"), previousLayout);
        }


        @Override
        public void onPrepare(ContainerView view) {

        }
    }

}
