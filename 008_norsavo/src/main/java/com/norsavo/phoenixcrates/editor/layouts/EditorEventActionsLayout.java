/*
 * Builds the event-actions editor screen: four action-list slots in row 2 are each bound to one
 * list of the shared EventActionsSettings through a getter and setter pair, and a rarity card sits
 * at column 5. Settings are never cached here; each read and each edit asks the supplier again, so
 * changes land on whatever object it currently returns. Each edit is written through its setter
 * and then the save callback runs with the view. The rarity card only leads to the registered
 * rarity editor outside Lite with the rarity addon enabled; otherwise it points at an empty
 * placeholder and is locked.
 */
package com.norsavo.phoenixcrates.editor.layouts;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.actions.Actions;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.configurations.EventActionsSettings;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.Addons;
import com.norsavo.phoenixcrates.internal.PremiumTeaser;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.builder.ActionListComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.registries.EditorRegistry;
import com.norsavo.phoenixcrates.registries.InformationRegistry;
import com.norsavo.phoenixcrates.sdk.compat.Materials;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.bukkit.Material;

public class EditorEventActionsLayout extends EditorFacade.EditorLayout {

    /**
     * Queried on every read and every change, so the layout always works on the supplier's current
     * settings object.
     */
    private final Supplier<EventActionsSettings> settings;
    /**
     * Run after each list edit, with the view that holds the edited component.
     */
    private final Consumer<ContainerView> save;

    public EditorEventActionsLayout(EditorFacade.EditorLayout parent, Supplier<EventActionsSettings> settings, Consumer<ContainerView> save) {
        super(Translatable.key("editor.titles.event-actions"), parent);
        this.settings = settings;
        this.save = save;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Main Events
        addEvent(view, 2, Material.CHEST, "open", EventActionsSettings::getOpen, EventActionsSettings::setOpen);
        addEvent(view, 3, Material.EMERALD, "win", EventActionsSettings::getWin, EventActionsSettings::setWin);
        addEvent(view, 7, Material.ENDER_CHEST, "close", EventActionsSettings::getClose, EventActionsSettings::setClose);
        addEvent(view, 8, Material.BARRIER, "denied", EventActionsSettings::getDenied, EventActionsSettings::setDenied);

        // Rarity Rewards — Lite-locked; Rarity-gated.
        boolean lite = Crates.getPlugin().getEdition() == Edition.LITE;
        boolean rarityInstalled = InformationRegistry.isEnabled(Addons.RARITIES);
        // A null here drives both the placeholder target and setLocked below. Lite with the addon
        // enabled gives null, a locked card and the upgrade warning; non-Lite without the addon
        // gives null, a locked card and the unlock error.
        EditorFacade.EditorLayout rarities = (lite || !rarityInstalled)
                ? null
                : EditorRegistry.get(Addons.RARITIES, this);
        // PremiumTeaser.lock receives the lite flag and the "rarities" identifier alongside the
        // built card.
        addComponent(view, PremiumTeaser.lock(new NavigableComponent(
                        SlotCompound.from(5, 2),
                        createData(Materials.orElse("AMETHYST_SHARD", Material.DIAMOND),
                                lite ? PremiumTeaser.title(Translatable.key("editor.event-actions.rarity-win.title"))
                                        : Translatable.key("editor.event-actions.rarity-win.title"),
                                Translatable.key("editor.event-actions.rarity-win.description")),
                        rarities != null ? rarities : new EditorMainLayout.DummyLayout(this))
                        .addError(!rarityInstalled, Translatable.key("unlock-addon", "%addon%", "Rarity"))
                        .addWarning(lite, Translatable.key("plans.upgrade-at"))
                        .setLocked(context -> rarities == null), lite, "rarities"));
    }

    /**
     * x is the column in row 2, and event picks the translation keys, so "win" reads
     * "editor.event-actions.win.title". The list shown at first is taken once from the settings
     * when the component is built.
     */
    private void addEvent(ContainerView view, int x, Material material, String event, Function<EventActionsSettings, List<String>> getter, BiConsumer<EventActionsSettings, List<String>> setter) {
        addComponent(view, new ActionListComponent(
            SlotCompound.from(x, 2),
            createData(material, Translatable.key("editor.event-actions." + event + ".title"), Translatable.key("editor.event-actions." + event + ".description")),
            Actions.getBuilders(),
            getter.apply(settings.get())
        ).setOnValueChange(value -> {
            // The setter runs before save so that the saved state already holds the new list.
            setter.accept(settings.get(), value);
            save.accept(view);
        }));
    }
}
