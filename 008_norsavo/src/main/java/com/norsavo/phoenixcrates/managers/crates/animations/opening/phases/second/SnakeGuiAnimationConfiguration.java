/*
 * Holds the configurable look of a GUI opening animation: the inventory title, the normal and
 * flickering marker items, and the lore lines added to reward items. Each field is bound to a
 * config path through @ConfigField and keeps its initial value as the default, while the marker
 * items reuse the item appearance type nested in CSGOGuiAnimationConfiguration.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.ComplexMaterial;

import java.util.List;

import lombok.Getter;

import org.bukkit.Material;

public class SnakeGuiAnimationConfiguration extends Configuration {

    @ConfigField(path = "title") @Getter
    private String title = "&8&lOpening...";

    @ConfigField(path = "marker.normal") @Getter
    private CSGOGuiAnimationConfiguration.ItemAppearance markerNormalItem = new CSGOGuiAnimationConfiguration.ItemAppearance(new ComplexMaterial(Material.LIME_STAINED_GLASS_PANE), 1, 0, "", false, false, "&r", Lists.newArrayList(), true);

    @ConfigField(path = "marker.flicker") @Getter
    private CSGOGuiAnimationConfiguration.ItemAppearance markerFlickerItem = new CSGOGuiAnimationConfiguration.ItemAppearance(new ComplexMaterial(Material.YELLOW_STAINED_GLASS_PANE), 1, 0, "", false, false, "&r", Lists.newArrayList(), true);

    /**
     * %chance% is a placeholder, and the doubled percent sign leaves a percent sign after the
     * value.
     */
    @ConfigField(path = "reward-item.chance-lore") @Getter
    private List<String> chanceLore = Lists.newArrayList("", "&eYour chance: &6%chance%%");

    /**
     * Returns a fresh instance, so the copy starts from the declared defaults rather than from
     * this object's current field values.
     */
    @Override
    public SnakeGuiAnimationConfiguration clone() {
        return new SnakeGuiAnimationConfiguration();
    }
}
