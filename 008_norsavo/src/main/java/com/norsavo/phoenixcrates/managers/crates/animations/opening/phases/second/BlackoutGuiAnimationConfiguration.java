/*
 * Holds the settings for one GUI opening animation: a title, a normal and a flicker marker pane,
 * and the lore lines used for a reward's chance, each bound to a config path by ConfigField and
 * exposed through Lombok getters.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.ComplexMaterial;

import java.util.List;

import lombok.Getter;

import org.bukkit.Material;

@Getter
public class BlackoutGuiAnimationConfiguration extends Configuration {
    @ConfigField(path = "title")
    private String title = "&8&lOpening...";
    /**
     * Constructor arguments follow ItemAppearance's field order: material, amount, custom model
     * data, item model, glow, hide attributes, display name, lore and hide tooltip, so this
     * default pane hides its tooltip.
     */
    @ConfigField(path = "marker.normal")
    private CSGOGuiAnimationConfiguration.ItemAppearance markerNormalItem = new CSGOGuiAnimationConfiguration.ItemAppearance(new ComplexMaterial(Material.LIME_STAINED_GLASS_PANE), 1, 0, "", false, false, "&r", Lists.newArrayList(), true);
    @ConfigField(path = "marker.flicker")
    private CSGOGuiAnimationConfiguration.ItemAppearance markerFlickerItem = new CSGOGuiAnimationConfiguration.ItemAppearance(new ComplexMaterial(Material.YELLOW_STAINED_GLASS_PANE), 1, 0, "", false, false, "&r", Lists.newArrayList(), true);
    @ConfigField(path = "reward-item.chance-lore")
    private List<String> chanceLore = Lists.newArrayList("", "&eYour chance: &6%chance%%");

    /**
     * Builds a new instance, so the result carries the declared defaults rather than any values
     * loaded into this object.
     */
    @Override
    public BlackoutGuiAnimationConfiguration clone() {
        return new BlackoutGuiAnimationConfiguration();
    }
}
