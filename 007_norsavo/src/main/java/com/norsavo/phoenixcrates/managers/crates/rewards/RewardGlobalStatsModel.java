/*
 * Database row holding one crate and reward pair's global statistics, as written and read by the
 * stats tracker. The table name carries a %prefix% placeholder, and compositeIdentifier holds the
 * same "crate:reward" key the tracker uses for its cache.
 */
package com.norsavo.phoenixcrates.managers.crates.rewards;

import com.norsavo.phoenixcrates.lib.common.services.services.database.context.ModelIdentifier;
import com.norsavo.phoenixcrates.lib.common.services.services.database.context.annotations.DatabaseField;
import com.norsavo.phoenixcrates.lib.common.services.services.database.context.annotations.DatabaseTable;
import com.norsavo.phoenixcrates.lib.common.services.services.database.context.annotations.keys.PrimaryKey;
import com.norsavo.phoenixcrates.lib.common.services.services.database.context.annotations.keys.Unique;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Data
@NoArgsConstructor
@AllArgsConstructor
@DatabaseTable(name = "%prefix%_reward_global_stats")
public class RewardGlobalStatsModel implements ModelIdentifier {

    /**
     * Marked transient, so it is not stored as a column; the tracker fills it with a new Object
     * when it builds a model.
     */
    private transient Object lock;

    @Getter
    @Setter
    @PrimaryKey
    @DatabaseField(autoIncrement = true)
    private int id;

    @Unique
    @DatabaseField(size = 191)
    private String compositeIdentifier;

    @DatabaseField(size = 191) private String crateIdentifier;
    @DatabaseField(size = 191) private String rewardIdentifier;
    @DatabaseField private int winAmount;
    @DatabaseField private long lastWinTimestamp;
}
