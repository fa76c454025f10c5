/*
 * Sends the teaser for one feature name to the issuer. The name is fixed in the constructor, and
 * the issuer must be a CommandSender, or Validate.isTrue throws an IllegalArgumentException.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.internal.PremiumTeaser;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import org.apache.commons.lang3.Validate;
import org.bukkit.command.CommandSender;

public class PremiumTeaserCommand extends CrateCommandExecutable {
    /**
     * Each instance serves one feature, and the name is passed unchanged to PremiumTeaser.send.
     */
    private final String feature;

    public PremiumTeaserCommand(String feature) {
        this.feature = feature;
    }

    @Override
    public void onExecute(NodeInvocationContext context) {
        Object raw = context.getIssuer().raw();
        Validate.isTrue(raw instanceof CommandSender, "Actor not command sender");
        PremiumTeaser.send((CommandSender) raw, this.feature);
    }
}
