/*
 * Builds a settings screen in the crate editor with five controls in row 2. Each control starts
 * from a value read from the global configuration when the screen is prepared. Each change writes
 * the new value back and queues a configuration save. A language change also switches the active
 * language and redraws the view, and a render-radius change also reloads the crates manager.
 */
package com.norsavo.phoenixcrates.editor.layouts;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.internal.language.Language;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.list.EditableListOption;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;

import java.util.Arrays;

public class EditorSettingsLayout extends EditorFacade.EditorLayout {

    public EditorSettingsLayout(EditorFacade.EditorLayout parent) {
        // The title is given as a translation key, not as literal text, and the parent layout is
        // handed to the superclass.
        super(Translatable.key("editor.titles.settings"), parent);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The columns are 3, 5, 4, 6 and 7, so the screen position of each control does not follow
        // the order in which it is added. This option lists every Language constant, shows each by
        // its local name, and starts on the configured language.
        addComponent(view, new EditableListOption<>(SlotCompound.from(3, 2),
                createData(
                        XMaterial.BOOK,
                        Translatable.key("editor.settings.language.title"),
                        Translatable.key("editor.settings.language.description")),
                Arrays.asList(Language.values()),
                Crates.getConfiguration().getLanguage()
        )
                .setItemFormatter((current) -> Translatable.literal(current.getLocalName()))
                .setItemSelection((option) -> option != Language.UNDEFINED)
                .setOnOptionChange((value) -> {
                    // The setting is stored and its save is queued before the switch is attempted,
                    // so both remain even if the switch throws.
                    Crates.getConfiguration().setLanguage(value);
                    getPlugin().getConfigurationWorker().queueSave();

                    try {
                        PhoenixCrates.getLegacyInstance().switchLanguage(value);

                        // The view is redrawn only after a successful switch, so its texts are
                        // rebuilt for the new language.
                        view.updateView();
                    } catch (Exception e) {
                        // On failure the error goes to the viewer and the inventory is closed
                        // instead of redrawn.
                        Translations.error(view.getViewer(), e);

                        view.getViewer().closeInventory();
                    }
                }));

        addComponent(view, new EditableBoolean(SlotCompound.from(5, 2),
                createData(XMaterial.TRIPWIRE_HOOK,
                        Translatable.key("editor.settings.key-mainhand.title"),
                        Translatable.key("editor.settings.key-mainhand.description")),
                label("enabled"),
                Crates.getConfiguration().isMainHandKey()
        ).setOnValueChange(
                (value) -> {
                    // Toggling only stores the flag and queues a save; no other runtime state is
                    // touched here.
                    Crates.getConfiguration().setMainHandKey(value);
                    getPlugin().getConfigurationWorker().queueSave();
                }
        ));

        addComponent(view, new EditableNumber(SlotCompound.from(4, 2),
                createData(XMaterial.LEAD,
                        Translatable.key("editor.settings.crate-knockback.title"),
                        Translatable.key("editor.settings.crate-knockback.description")),
                label("multiplier"),
                Crates.getConfiguration().getCratesKnockback()
        )
                .addModifier(ObjectModifiers.POSITIVE_NUMBER)
                .setOnValueChange(
                        (value) -> {
                            // The knockback is stored as a double, so a fraction survives: 1.5
                            // stays 1.5.
                            Crates.getConfiguration().setCratesKnockback(value.doubleValue());
                            getPlugin().getConfigurationWorker().queueSave();
                        }
                ));

        addComponent(view, new EditableNumber(SlotCompound.from(6, 2),
                createData(XMaterial.ENDER_EYE,
                        Translatable.key("editor.settings.crate-despawn-range.title"),
                        Translatable.key("editor.settings.crate-despawn-range.description")),
                label("range"),
                Crates.getConfiguration().getCratesRenderRadius()
        )
                .addModifier(ObjectModifiers.POSITIVE_NUMBER)
                .setOnValueChange(
                        (value) -> {
                            // The radius is stored as an int, so intValue drops any fraction: 12.7
                            // becomes 12.
                            Crates.getConfiguration().setCratesRenderRadius(value.intValue());
                            getPlugin().getConfigurationWorker().queueSave();

                            try {
                                // Reloading the crates manager makes the new radius take effect. A
                                // failure is only reported, and unlike the language case the
                                // inventory stays open.
                                Crates.getCratesManager().reload();
                            } catch (Exception e) {
                                Translations.error(view.getViewer(), e);
                            }
                        }
                ));

        addComponent(view, new EditableBoolean(SlotCompound.from(7, 2),
                createData(XMaterial.FEATHER,
                        Translatable.key("editor.settings.crate-quick-open.title"),
                        Translatable.key("editor.settings.crate-quick-open.description")),
                label("enabled"),
                Crates.getConfiguration().isCratesQuickOpen()
        ).setOnValueChange(
                (value) -> {
                    // Toggling only stores the flag and queues a save, like the main-hand setting.
                    Crates.getConfiguration().setCratesQuickOpen(value);
                    getPlugin().getConfigurationWorker().queueSave();
                }
        ));
    }
}
