// Stand-in for the VotingPlugin API: looks up a player's voting record.
package com.bencodez.votingplugin.user;

import org.bukkit.entity.Player;

import standin.plugins.Ledger;

public class UserManager {

    private final Ledger ledger;
    private final String currency;

    public UserManager(Ledger ledger, String currency) {
        this.ledger = ledger;
        this.currency = currency;
    }

    public VotingPluginUser getVotingPluginUser(Player player) {
        return new VotingPluginUser(ledger, currency, player.getUniqueId());
    }
}
