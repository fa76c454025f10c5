// Stand-in for the VotingPlugin API: one player's vote points.
package com.bencodez.votingplugin.user;

import java.util.UUID;

import standin.plugins.Ledger;

public class VotingPluginUser {

    private final Ledger ledger;
    private final String currency;
    private final UUID player;

    VotingPluginUser(Ledger ledger, String currency, UUID player) {
        this.ledger = ledger;
        this.currency = currency;
        this.player = player;
    }

    public int getPoints() {
        return (int) ledger.get(currency, player);
    }

    public void addPoints(int points) {
        ledger.give(currency, player, points);
    }

    /** False, and nothing taken, when the player has fewer points. */
    public boolean removePoints(int points) {
        return ledger.take(currency, player, points);
    }
}
