/*
 * Maps one player's row in the "pc_player_table" table, with an auto-incremented primary key, a
 * unique player id string and per-player crate and reward data held as unbounded text columns.
 * Lombok supplies the accessors, equality and both the no-argument and all-argument constructors.
 */
package com.norsavo.phoenixcrates.managers.players;

import com.norsavo.phoenixcrates.lib.common.services.services.database.context.ModelIdentifier;
import com.norsavo.phoenixcrates.lib.common.services.services.database.context.annotations.DatabaseField;
import com.norsavo.phoenixcrates.lib.common.services.services.database.context.annotations.DatabaseTable;
import com.norsavo.phoenixcrates.lib.common.services.services.database.context.annotations.keys.PrimaryKey;
import com.norsavo.phoenixcrates.lib.common.services.services.database.context.annotations.keys.Unique;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@DatabaseTable(name = "pc_player_table")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class PlayerDatabaseModel implements ModelIdentifier {

    /**
     * This is the only field without a database annotation, yet Lombok still puts it first in the
     * all-argument constructor and in equals and hashCode.
     */
    private Object lock;

    @PrimaryKey @DatabaseField(autoIncrement = true)
    private int id;

    @Unique @DatabaseField
    private String uniqueId;

    @DatabaseField
    private String playerName;

    @DatabaseField(size = Integer.MAX_VALUE)
    private String openedCratesAmount;

    @DatabaseField(size = Integer.MAX_VALUE)
    private String cratesCooldown;

    @DatabaseField(size = Integer.MAX_VALUE)
    private String rewardsWinAmount;

    @DatabaseField(size = Integer.MAX_VALUE)
    private String rewardsCooldown;

    @DatabaseField(size = Integer.MAX_VALUE)
    private String virtualKeys;

    @DatabaseField(size = Integer.MAX_VALUE)
    private String rerolls;

    /**
     * Sets only the key; every other field, lock included, stays null.
     */
    public PlayerDatabaseModel(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // Lombok's generated toString is replaced, so lock is left out of the output.
        return String.format("PlayerDatabaseModel[id=%d, playerName=%s, uniqueId=%s, openedCratesAmount=%s, cratesCooldown=%s, rewardsWinAmount=%s, rewardsCooldown=%s, virtualKeys=%s, rerolls=%s]",
                id, playerName, uniqueId, openedCratesAmount, cratesCooldown, rewardsWinAmount, rewardsCooldown, virtualKeys, rerolls);
    }
}
