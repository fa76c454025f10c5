/*
 * Builds a crate reward from a YAML section by letting the reader inject the section's values into
 * a new CrateReward, then applying the legacy "display-name" key to its display item; serializing
 * returns the reward as it is.
 */
package com.norsavo.phoenixcrates.configurations.adapters;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.ConfigAdapter;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.ErrorException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.WarningException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationReader;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationWriter;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.managers.crates.type.reward.CrateReward;

import java.lang.reflect.Type;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

public class LegacyCrateRewardItemsAdapter extends ConfigAdapter<CrateReward, CrateReward> {

    @Override
    public CrateReward deserialize(ConfigurationReader reader, Type type, Object object) throws ErrorException, WarningException {
        // Any non-section value is reported as a warning; a null value would instead fail with
        // NullPointerException when getClass is called.
        if(!(object instanceof ConfigurationSection))
            throw new WarningException("Expected \"Yaml Section\", founded \"" + object.getClass().getSimpleName() + "\"");

        ConfigurationSection section = (ConfigurationSection) object;

        CrateReward reward = reader.injectYamlSection(section, new CrateReward());
        ItemStack displayItem = reward.getRawDisplayItem();
        // The name is set only when the injected display item is not AIR and the key exists, with
        // every "&" turned into "§", so "&6Key" becomes "§6Key".
        if(displayItem.getType() != Material.AIR && section.contains("display-name")) {
            reward.setDisplayItem(ItemBuilder
                .of(displayItem)
                .setDisplayName(section.getString("display-name").replace("&", "§")).build());
        }

        return reward;
    }

    @Override
    public CrateReward serialize(ConfigurationWriter writer, CrateReward object) {
        return object;
    }
}
