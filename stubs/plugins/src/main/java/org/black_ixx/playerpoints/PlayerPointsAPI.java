// Stand-in for the PlayerPoints API: whole points per player.
package org.black_ixx.playerpoints;

import java.util.UUID;

import standin.plugins.Ledger;

public class PlayerPointsAPI {

    static final String CURRENCY = "points";
    private final Ledger ledger;

    PlayerPointsAPI(Ledger ledger) {
        this.ledger = ledger;
    }

    public int look(UUID player) {
        return (int) ledger.get(CURRENCY, player);
    }

    /** False for amounts below 1. */
    public boolean give(UUID player, int amount) {
        if (amount <= 0) return false;
        ledger.give(CURRENCY, player, amount);
        return true;
    }

    /** False for amounts below 1 or more than the player holds. */
    public boolean take(UUID player, int amount) {
        return amount > 0 && ledger.take(CURRENCY, player, amount);
    }
}
