/*
 * One reroll group from configuration, holding a namespace and a number of rerolls, with a
 * permission node derived from the namespace.
 */
package com.norsavo.phoenixcrates.managers.crates.rerolling;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor @AllArgsConstructor
public class RerollGroup implements Cloneable {

    @Setter @ConfigField private String namespace = "generic";
    @Setter @Getter @ConfigField private int rerolls = 1;

    public String getNamespace() {
        // Normalised for lookups: "Very Rare" becomes "very_rare".
        return namespace
                .replace(" ", "_")
                .toLowerCase();
    }

    public String getPermission() {
        // Uses the field as stored, not getNamespace, so "Very Rare" gives
        // "phoenixcrates.reroll.Very Rare".
        return "phoenixcrates.reroll." + namespace;
    }

    @Override
    public RerollGroup clone() {
        return new RerollGroup(namespace, rerolls);
    }
}
