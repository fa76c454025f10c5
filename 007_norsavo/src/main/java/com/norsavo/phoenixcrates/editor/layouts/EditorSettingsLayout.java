/*
 * Builds the editor page for global plugin settings. Each editable component starts from the
 * current value in Crates.getConfiguration(). On change it writes the new value back and calls
 * queueSave on the configuration worker. Two settings do more work: a language change also
 * switches the running plugin language and redraws the view, and a render-radius change reloads
 * the crates manager. Four unclickable grey glass panes fill the gaps in the third row.
 */
package com.norsavo.phoenixcrates.editor.layouts;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.sdk.locales.Locale;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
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

import java.util.ArrayList;
import java.util.Arrays;

public class EditorSettingsLayout extends EditorFacade.EditorLayout {

    public EditorSettingsLayout(EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.settings"), parent);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The options are every Language constant, with the configured language as the starting
        // choice. Each entry is shown by its local name. An entry is selectable only when it is
        // not UNDEFINED and the translation provider has a translation for a Locale built from its
        // symbol and local name.
        addComponent(view, new EditableListOption(SlotCompound.from(2, 2), createData(XMaterial.BOOK, Translatable.key("editor.settings.language.title"), Translatable.key("editor.settings.language.description")), Arrays.asList(Language.values()), Crates.getConfiguration().getLanguage())
                .setItemFormatter(language -> Translatable.literal(language.getLocalName()))
                .setItemSelection(language -> language != Language.UNDEFINED && Translations.getProvider().hasTranslation(new Locale(language.getSymbol(), language.getLocalName())))
                .setOnOptionChange(value -> {
            // The new value is stored and its save queued before the switch is tried, so it is
            // still saved if switchLanguage throws.
            Crates.getConfiguration().setLanguage(value);
            getPlugin().getConfigurationWorker().queueSave();

            try {
                PhoenixCrates.getLegacyInstance().switchLanguage(value);

                // The view is redrawn only after a successful switch, so its texts use the new
                // language.
                view.updateView();
            } catch (Exception exception) {
                // On failure the error is reported and the inventory is closed rather than
                // refreshed, because the view may be left in a mixed language state.
                Translations.error(view.getViewer(), exception);
                view.getViewer().closeInventory();
            }
        }));

        // Knockback is edited as a Double, and the POSITIVE_NUMBER modifier limits which values
        // are accepted. WIND_CHARGE is used for the icon where it exists, otherwise LEAD.
        addComponent(view, new EditableNumber(SlotCompound.from(3, 2), createData(XMaterial.WIND_CHARGE.or(XMaterial.LEAD), Translatable.key("editor.settings.crate-knockback.title"), Translatable.key("editor.settings.crate-knockback.description")), label("multiplier"), Double.valueOf(Crates.getConfiguration().getCratesKnockback()))
                .addModifier(ObjectModifiers.POSITIVE_NUMBER)
                .setOnValueChange(value -> {
                    // doubleValue() unwraps the edited Number before it is stored.
                    Crates.getConfiguration().setCratesKnockback(value.doubleValue());
                    getPlugin().getConfigurationWorker().queueSave();
                }));

        addComponent(view, new EditableBoolean(SlotCompound.from(5, 2), createData(XMaterial.TRIPWIRE_HOOK, Translatable.key("editor.settings.key-mainhand.title"), Translatable.key("editor.settings.key-mainhand.description")), label("enabled"), Crates.getConfiguration().isMainHandKey())
                .setOnValueChange(value -> {
                    Crates.getConfiguration().setMainHandKey(value);
                    getPlugin().getConfigurationWorker().queueSave();
                }));

        // The render radius is edited as an Integer, so intValue() below stores whole numbers
        // only. POSITIVE_NUMBER applies here too.
        addComponent(view, new EditableNumber(SlotCompound.from(7, 2), createData(XMaterial.ENDER_EYE, Translatable.key("editor.settings.crate-despawn-range.title"), Translatable.key("editor.settings.crate-despawn-range.description")), label("range"), Integer.valueOf(Crates.getConfiguration().getCratesRenderRadius()))
                .addModifier(ObjectModifiers.POSITIVE_NUMBER)
                .setOnValueChange(value -> {
                    Crates.getConfiguration().setCratesRenderRadius(value.intValue());
                    getPlugin().getConfigurationWorker().queueSave();

                    try {
                        // Crates are reloaded so the new radius takes effect at once. A failure is
                        // only reported and leaves the menu open, and the value has already been
                        // saved.
                        Crates.getCratesManager().reload();
                    } catch (Exception exception) {
                        Translations.error(view.getViewer(), exception);
                    }
                }));

        addComponent(view, new EditableBoolean(SlotCompound.from(8, 2), createData(XMaterial.FEATHER, Translatable.key("editor.settings.crate-quick-open.title"), Translatable.key("editor.settings.crate-quick-open.description")), label("enabled"), Crates.getConfiguration().isCratesQuickOpen())
                .setOnValueChange(value -> {
                    Crates.getConfiguration().setCratesQuickOpen(value);
                    getPlugin().getConfigurationWorker().queueSave();
                }));

        // This toggle sits alone in the middle of row 3, between the decorative panes on both
        // sides.
        addComponent(view, new EditableBoolean(SlotCompound.from(5, 3), createData(XMaterial.BARRIER, Translatable.key("editor.settings.disable-confirmation-menus.title"), Translatable.key("editor.settings.disable-confirmation-menus.description")), label("enabled"), Crates.getConfiguration().isDisableConfirmationMenus())
                .setOnValueChange(value -> {
                    Crates.getConfiguration().setDisableConfirmationMenus(value);
                    getPlugin().getConfigurationWorker().queueSave();
                }));

        // Decorative panes
        addComponent(view, createComponent(SlotCompound.from(2, 3), createData(XMaterial.GRAY_STAINED_GLASS_PANE, Translatable.literal(""), Translatable.literal(new ArrayList<>()))));
        // Each pane has an empty literal title and an empty lore list, and it has no click
        // handler.
        addComponent(view, createComponent(SlotCompound.from(3, 3), createData(XMaterial.GRAY_STAINED_GLASS_PANE, Translatable.literal(""), Translatable.literal(new ArrayList<>()))));
        addComponent(view, createComponent(SlotCompound.from(7, 3), createData(XMaterial.GRAY_STAINED_GLASS_PANE, Translatable.literal(""), Translatable.literal(new ArrayList<>()))));
        addComponent(view, createComponent(SlotCompound.from(8, 3), createData(XMaterial.GRAY_STAINED_GLASS_PANE, Translatable.literal(""), Translatable.literal(new ArrayList<>()))));
    }
}
