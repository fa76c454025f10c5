/*
 * Holds a reward's configurable fallback: an enabled flag, an item, virtual and broadcast flags
 * and win commands, each bound to a config path. getItem reports a null or air item as no item at
 * all, and clone builds an independent copy.
 */
package com.norsavo.phoenixcrates.managers.reward;

import com.norsavo.phoenixcrates.api.reward.AlternativeReward;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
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
    private BaseItem item = BaseItem.from(XMaterial.DIAMOND_PICKAXE);
    @ConfigField(path = "reward.virtual")
    private boolean virtual = false;
    @ConfigField(path = "reward.broadcast")
    private boolean broadcast = false;
    @ConfigField(path = "reward.commands")
    private List<String> winCommands = new ArrayList<>();

    @Override
    @Nullable
    public BaseItem getItem() {
        // An air item counts as empty, so callers get null for both a missing item and an air
        // item.
        if(item == null || item.getType() == Material.AIR) {
            return null;
        }
        
        return item;
    }

    @Override
    public CustomAlternativeReward clone() {
        // The item and the command list are copied, so editing the clone leaves this reward
        // untouched.
        return new CustomAlternativeReward(
                this.enabled,
                this.item.clone(),
                this.virtual,
                this.broadcast,
                new ArrayList<>(this.winCommands)
        );
    }
}
