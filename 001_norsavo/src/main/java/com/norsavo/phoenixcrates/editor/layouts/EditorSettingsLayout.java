/*
 * Editor page for global settings: language, crate knockback multiplier, crate despawn range and
 * quick open. Each editable component starts from the current configuration value. On change, it
 * writes the new value back to the configuration and queues a save through the plugin's
 * configuration worker. The language and range changes are also applied at once. The components
 * share only the configuration object.
 */
package com.norsavo.phoenixcrates.editor.layouts;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.internal.language.Language;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.list.EditableListOption;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.sdk.api.locales.translatable.Translatable;

import java.util.Arrays;

public class EditorSettingsLayout extends EditorFacade.EditorLayout {

    public EditorSettingsLayout(EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.settings"), parent);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Every Language constant is listed and displayed by its local name, but the selection
        // filter excludes UNDEFINED, so it can be shown but not chosen.
        addComponent(view, new EditableListOption<Language>(
                SlotCompound.from(3, 2),
                createData(XMaterial.BOOK, Translatable.key("editor.settings.language.title"), Translatable.key("editor.settings.language.description")),
                Arrays.asList(Language.values()),
                Crates.getConfiguration().getLanguage()
        ).setItemFormatter(language -> Translatable.literal(language.getLocalName()))
                .setItemSelection(language -> language != Language.UNDEFINED)
                .setOnOptionChange(value -> {
                    // The configuration is updated and its save queued before the live switch, so
                    // the choice is stored even if switching throws. On success updateView
                    // re-renders the page in the new language; on failure the inventory is closed.
                    Crates.getConfiguration().setLanguage(value);
                    getPlugin().getConfigurationWorker().queueSave();
                    try {
                        PhoenixCrates.getLegacyInstance().switchLanguage(value);
                        view.updateView();
                    } catch (Exception ex) {
                        Translations.error(view.getViewer(), ex);
                        view.getViewer().closeInventory();
                    }
                })
        );

        // POSITIVE_NUMBER constrains edits, and the value is stored as a double multiplier.
        addComponent(view, new EditableNumber<>(
                SlotCompound.from(4, 2),
                createData(XMaterial.LEAD, Translatable.key("editor.settings.crate-knockback.title"), Translatable.key("editor.settings.crate-knockback.description")),
                label("multiplier"),
                Crates.getConfiguration().getCratesKnockback()
        ).addModifier(ObjectModifiers.POSITIVE_NUMBER)
                .setOnValueChange(value -> {
                    Crates.getConfiguration().setCratesKnockback(value.doubleValue());
                    getPlugin().getConfigurationWorker().queueSave();
                })
        );

        addComponent(view, new EditableNumber<>(
                SlotCompound.from(6, 2),
                createData(XMaterial.ENDER_EYE, Translatable.key("editor.settings.crate-despawn-range.title"), Translatable.key("editor.settings.crate-despawn-range.description")),
                label("range"),
                Crates.getConfiguration().getCratesRenderRadius()
        ).addModifier(ObjectModifiers.POSITIVE_NUMBER)
                .setOnValueChange(value -> {
                    // intValue truncates, so an entry such as 12.7 is stored as 12. The crates
                    // manager is then reloaded so the new radius takes effect. A reload failure is
                    // reported, but the menu stays open.
                    Crates.getConfiguration().setCratesRenderRadius(value.intValue());
                    getPlugin().getConfigurationWorker().queueSave();
                    try {
                        Crates.getCratesManager().reload();
                    }catch(Exception ex) {
                        Translations.error(view.getViewer(), ex);
                    }
                })
        );

        // Quick open is a plain toggle. The change is only saved; nothing is reloaded.
        addComponent(view, new EditableBoolean(
                SlotCompound.from(7, 2),
                createData(XMaterial.FEATHER, Translatable.key("editor.settings.crate-quick-open.title"), Translatable.key("editor.settings.crate-quick-open.description")),
                label("enabled"),
                Crates.getConfiguration().isCratesQuickOpen()
        ).setOnValueChange(value -> {
            Crates.getConfiguration().setCratesQuickOpen(value);
            getPlugin().getConfigurationWorker().queueSave();
        }));
    }
}
