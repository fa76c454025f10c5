/*
 * Holds a fallback reward whose fields are mapped to config paths by ConfigField annotations,
 * defaulting to a disabled diamond pickaxe. The getters turn a missing or air item into null and
 * limit player-online sharing by plugin edition, while clone builds a copy whose item and command
 * list are separate from this one.
 */
package com.norsavo.phoenixcrates.managers.reward;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.reward.AlternativeReward;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.bukkit.Material;
import org.jetbrains.annotations.Nullable;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class CustomAlternativeReward implements AlternativeReward, Cloneable {

    @ConfigField(path = "enabled")
    private boolean enabled = false;

    @ConfigField(path = "reward.item")
    private BaseItem item = BaseItem.from(XMaterial.DIAMOND_PICKAXE.parseMaterial());
    @ConfigField(path = "reward.virtual")
    private boolean virtual = false;
    @ConfigField(path = "reward.broadcast")
    private boolean broadcast = false;
    @ConfigField(path = "reward.allow-win-message")
    private boolean allowWinMessage = true;
    @ConfigField(path = "reward.share-players-online")
    private boolean sharePlayersOnline = false;
    @ConfigField(path = "reward.commands")
    private List<String> winCommands = new ArrayList<>();

    @Override
    public @Nullable BaseItem getItem() {
        // A null item and an AIR item both come back as null, so callers need only one check.
        return item == null || item.getType() == Material.AIR ? null : item;
    }

    @Override
    public boolean isSharePlayersOnline() {
        // On the LITE edition this returns false even when the stored flag is true.
        return Crates.getPlugin().getEdition() != Edition.LITE && this.sharePlayersOnline;
    }

    @Override
    public CustomAlternativeReward clone() {
        // The arguments must follow the field declaration order, because Lombok's all-args
        // constructor takes them in that order.
        return new CustomAlternativeReward(enabled, item.clone(), virtual, broadcast, allowWinMessage, sharePlayersOnline, new ArrayList<>(winCommands));
    }
}
