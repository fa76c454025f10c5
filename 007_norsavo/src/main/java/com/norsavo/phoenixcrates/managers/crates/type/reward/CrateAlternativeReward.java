/*
 * Holds the settings of a crate reward's alternative: an on/off flag, an item, a display name,
 * virtual and broadcast flags and a command list, each field tied to a configuration path by its
 * annotation. The display name is stored with & colour codes and is turned into shown text only
 * when read through getDisplayName, so the stored form and the shown form stay apart.
 */
package com.norsavo.phoenixcrates.managers.crates.type.reward;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.utility.BukkitUtil;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.Setter;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

@AllArgsConstructor
@NoArgsConstructor
@Setter
public class CrateAlternativeReward implements com.norsavo.phoenixcrates.internal.others.crate.CrateAlternativeReward {

    @ConfigField(path = "enabled")
    private boolean enabled = false;

    @ConfigField(path = "reward.item")
    private ItemStack itemStack = new ItemStack(Material.DIAMOND_PICKAXE);

    @ConfigField(path = "reward.display-name", legacyPaths = "reward.raw-display-name")
    private String rawDisplayName = "&aAlternative Reward Example";

    @ConfigField(path = "reward.virtual")
    private boolean virtual = false;

    @ConfigField(path = "reward.broadcast")
    private boolean broadcast = false;

    @ConfigField(path = "reward.commands")
    private List<String> commands = new ArrayList<>();

    @Override
    public String getDisplayName() {
        // Translates on every call with no cache, so any change to rawDisplayName shows at once.
        return BukkitUtil.translateColorCodes(rawDisplayName);
    }

    public void setDisplayName(String displayName) {
        // Turns section signs back into ampersands so the stored name keeps the same form as the
        // default, for example "§aGem" is kept as "&aGem". The argument must not be null.
        this.rawDisplayName = displayName.replace("§", "&");
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public ItemStack getItemStack() {
        return this.itemStack;
    }

    public String getRawDisplayName() {
        return this.rawDisplayName;
    }

    @Override
    public boolean isVirtual() {
        return this.virtual;
    }

    @Override
    public boolean isBroadcast() {
        return broadcast;
    }

    @Override
    public List<String> getCommands() {
        return this.commands;
    }

}
