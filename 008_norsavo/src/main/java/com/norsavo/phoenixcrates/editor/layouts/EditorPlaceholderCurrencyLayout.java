/*
 * Edits one crate type's opening cost together with the placeholder-currency settings that all
 * crate types share. The cost tile writes to the CrateType and saves it through
 * EditorFacade.saveCrate. The other four tiles write to PlaceholderCurrencySettings, taken from
 * the global configuration, and queue a configuration save. Whether the amount is shown and stored
 * as a whole number depends on CostEngineType.PLACEHOLDER.isWholeNumber().
 */
package com.norsavo.phoenixcrates.editor.layouts;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.configurations.PlaceholderCurrencySettings;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.cost.CostEngineType;

import java.math.BigDecimal;

import org.apache.commons.lang3.math.NumberUtils;
import org.bukkit.Material;

public class EditorPlaceholderCurrencyLayout extends EditorFacade.EditorLayout {

    /**
     * Crate type whose open money cost the first tile edits; the other tiles ignore it.
     */
    private final CrateType crateType;

    public EditorPlaceholderCurrencyLayout(CrateType crateType, EditorFacade.EditorLayout previous) {
        super(Translatable.key("editor.titles.placeholder-currency"), previous);
        this.crateType = crateType;
    }

    /**
     * Fetched from the global configuration on each call rather than kept in a field.
     */
    private PlaceholderCurrencySettings settings() {
        return Crates.getConfiguration().getPlaceholderCurrency();
    }

    /**
     * Only queues the save with the configuration worker; the write to disk is not done inside
     * this call.
     */
    private void saveSettings() {
        getPlugin().getConfigurationWorker().queueSave();
    }

    /**
     * When whole numbers are set, the cost is cast to long, which truncates: 3.9 shows as "3".
     * Otherwise trailing zeros are removed and plain notation is kept: 2.50 shows as "2.5", and
     * 1.0E7 shows as "10000000".
     */
    private String formatAmount() {
        double amount = crateType.getOpenMoneyCost();
        return CostEngineType.PLACEHOLDER.isWholeNumber()
                ? String.valueOf((long) amount)
                : BigDecimal.valueOf(amount).stripTrailingZeros().toPlainString();
    }

    @Override
    public void onPrepare(ContainerView view) {
        addComponent(view, new EditableString(
                SlotCompound.from(3, 2),
                createData(
                        Material.GOLD_INGOT,
                        Translatable.key("editor.crate.open-cost-amount.title"),
                        Translatable.key("editor.crate.open-cost-amount.description")
                ),
                label("cost-amount"),
                formatAmount()
        ).addValidator(NumberUtils::isNumber, Translatable.key("editor.errors.invalid-input"))
                .setOnValueChange(value -> {
                    // Runs only after NumberUtils.isNumber accepts the input. Negative amounts are
                    // clamped to 0, and with whole numbers set the value is floored, so "-4"
                    // stores 0 and "7.8" stores 7.0.
                    double amount = Math.max(0, Double.parseDouble(value));
                    crateType.setOpenMoneyCost(
                            CostEngineType.PLACEHOLDER.isWholeNumber() ? Math.floor(amount) : amount
                    );
                    EditorFacade.saveCrate(view, crateType);
                }));
        // The display name has no validator, so any input, blank included, is stored untrimmed.
        addComponent(view, new EditableString(
                SlotCompound.from(4, 2),
                createData(
                        Material.NAME_TAG,
                        Translatable.key("editor.settings.placeholder-currency.display-name.title"),
                        Translatable.key("editor.settings.placeholder-currency.display-name.description")
                ),
                label("display-name"),
                settings().getDisplayName()
        ).setOnValueChange(value -> {
            settings().setDisplayName(value);
            saveSettings();
        }));
        // The balance value must contain a "%" character. The check runs on the raw input, but the
        // value is trimmed before it is stored.
        addComponent(view, new EditableString(
                SlotCompound.from(5, 2),
                createData(
                        Material.KNOWLEDGE_BOOK,
                        Translatable.key("editor.settings.placeholder-currency.balance.title"),
                        Translatable.key("editor.settings.placeholder-currency.balance.description")
                ),
                label("value"),
                settings().getBalance()
        ).addValidator(value -> value.contains("%"), Translatable.key("editor.errors.invalid-input"))
                .setOnValueChange(value -> {
                    settings().setBalance(value.trim());
                    saveSettings();
                }));
        // Input made only of whitespace is rejected, and the stored command is trimmed.
        addComponent(view, new EditableString(
                SlotCompound.from(6, 2),
                createData(
                        Material.RED_DYE,
                        Translatable.key("editor.settings.placeholder-currency.withdraw-command.title"),
                        Translatable.key("editor.settings.placeholder-currency.withdraw-command.description")
                ),
                label("value"),
                settings().getWithdrawCommand()
        ).addValidator(value -> !value.trim().isEmpty(), Translatable.key("editor.errors.invalid-input"))
                .setOnValueChange(value -> {
                    settings().setWithdrawCommand(value.trim());
                    saveSettings();
                }));
        // Writes the whole-number flag into the shared settings and queues a save. Like the other
        // tiles, it is built with the value read when the page was prepared.
        addComponent(view, new EditableBoolean(
                SlotCompound.from(7, 2),
                createData(
                        Material.GOLD_NUGGET,
                        Translatable.key("editor.settings.placeholder-currency.whole-number.title"),
                        Translatable.key("editor.settings.placeholder-currency.whole-number.description")
                ),
                label("enabled"),
                settings().isWholeNumber()
        ).setOnValueChange(value -> {
            settings().setWholeNumber(value);
            saveSettings();
        }));
    }
}
