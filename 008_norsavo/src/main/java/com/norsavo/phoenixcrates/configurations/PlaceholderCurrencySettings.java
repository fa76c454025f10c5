/*
 * Configuration bean for a currency read through placeholders: display name, balance and
 * withdraw-command strings, plus a whole-number flag, each bound to a config path and preset by
 * its field initializer.
 */
package com.norsavo.phoenixcrates.configurations;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class PlaceholderCurrencySettings {
    @ConfigField(path = "display-name")
    private String displayName = "Tokens";

    @ConfigField(path = "balance")
    private String balance = "";

    @ConfigField(path = "withdraw-command")
    private String withdrawCommand = "";

    @ConfigField(path = "whole-number")
    private boolean wholeNumber = false;
}
