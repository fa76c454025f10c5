/*
 * Flat row for the player table. Lombok generates the accessors, equality methods and both bulk
 * constructors. The annotations make id an auto-incremented primary key, make uniqueId unique and
 * give the six map columns unbounded size. Each map column holds JSON text that
 * PlayerData.getDatabaseModel writes and PlayerData.from parses.
 */
package com.norsavo.phoenixcrates.managers.players;

import com.norsavo.phoenixcrates.api.player.PlayerDbModel;
import com.norsavo.phoenixcrates.lib.common.services.services.database.context.ModelIdentifier;
import com.norsavo.phoenixcrates.lib.common.services.services.database.context.annotations.DatabaseField;
import com.norsavo.phoenixcrates.lib.common.services.services.database.context.annotations.DatabaseTable;
import com.norsavo.phoenixcrates.lib.common.services.services.database.context.annotations.keys.PrimaryKey;
import com.norsavo.phoenixcrates.lib.common.services.services.database.context.annotations.keys.Unique;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Data
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@DatabaseTable(name = "pc_player_table")
public class PlayerDatabaseModelImpl implements ModelIdentifier, PlayerDbModel {

    /**
     * Field order fixes the parameter order of the Lombok all-args constructor, which
     * getDatabaseModel calls by position, so reordering fields silently shifts columns.
     */
    @Getter
    @Setter
    private transient Object lock;
    @Setter
    @PrimaryKey
    @DatabaseField(autoIncrement = true)
    private int id;
    @Setter
    @Unique
    @DatabaseField
    private String uniqueId;
    @Setter
    @DatabaseField
    private String playerName;
    @Setter
    @DatabaseField(size = Integer.MAX_VALUE)
    private String openedCratesAmount;
    @Setter
    @DatabaseField(size = Integer.MAX_VALUE)
    private String cratesCooldown;
    @Setter
    @DatabaseField(size = Integer.MAX_VALUE)
    private String rewardsWinAmount;
    @Setter
    @DatabaseField(size = Integer.MAX_VALUE)
    private String rewardsCooldown;
    @Setter
    @DatabaseField(size = Integer.MAX_VALUE)
    private String virtualKeys;
    @Setter
    @DatabaseField(size = Integer.MAX_VALUE)
    private String rerolls;

	/**
	 * Sets only the key; every other column stays null.
	 */
	public PlayerDatabaseModelImpl(int id) {
		this.id = id;
    }

    @Override
    public String toString() {
        return String.format("PlayerDatabaseModel[id=%d, playerName=%s, uniqueId=%s, openedCratesAmount=%s, cratesCooldown=%s, rewardsWinAmount=%s, rewardsCooldown=%s, virtualKeys=%s, rerolls=%s]", id, uniqueId, playerName, openedCratesAmount, cratesCooldown, rewardsWinAmount, rewardsCooldown, virtualKeys, rerolls);
    }

    @Override
    public String getOpenedPouchesAmount() {
        return null;
    }

    @Override
    public void setOpenedPouchesAmount(String s) {

    }

    @Override
    public String getItemsToClaim() {
        return null;
    }

    @Override
    public void setItemsToClaim(String s) {

    }

}
