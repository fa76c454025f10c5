/*
 * Holds the settings for a GUI opening animation: a title, four sound names, filler and marker
 * pane appearances, and chance lore, each bound to a config path by ConfigField. It also defines
 * ItemAppearance, the nested value type that the other GUI animation configurations reuse for
 * their marker panes. ItemAppearance groups the item options under its own ConfigField paths, so a
 * setting such as "marker.normal" carries a whole item description below it.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.ComplexMaterial;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.bukkit.Material;

@Getter
public class CSGOGuiAnimationConfiguration extends Configuration {
    @ConfigField(path = "title")
    private String title = "&8&lOpening...";
    /**
     * Sounds are stored as name strings in constant style rather than as enum values, so a config
     * file can name them as plain text.
     */
    @ConfigField(path = "sounds.start")
    private String startSound = "BLOCK_NOTE_BLOCK_HAT";
    @ConfigField(path = "sounds.tick")
    private String tickSound = "UI_BUTTON_CLICK";
    @ConfigField(path = "sounds.win-chime")
    private String winChimeSound = "BLOCK_NOTE_BLOCK_HARP";
    @ConfigField(path = "sounds.win")
    private String winSound = "ENTITY_PLAYER_LEVELUP";
    /**
     * The filler pane hides its tooltip, while both marker panes below pass false as the last
     * argument and keep theirs.
     */
    @ConfigField(path = "filler")
    private ItemAppearance fillerItem = new ItemAppearance(new ComplexMaterial(Material.BLACK_STAINED_GLASS_PANE), 1, 0, "", false, false, "&r", Lists.newArrayList(), true);
    @ConfigField(path = "marker.normal")
    private ItemAppearance markerNormalItem = new ItemAppearance(new ComplexMaterial(Material.YELLOW_STAINED_GLASS_PANE), 1, 0, "", false, false, "&r", Lists.newArrayList(), false);
    @ConfigField(path = "marker.flicker")
    private ItemAppearance markerFlickerItem = new ItemAppearance(new ComplexMaterial(Material.ORANGE_STAINED_GLASS_PANE), 1, 0, "", false, false, "&r", Lists.newArrayList(), false);
    /**
     * The second line holds the %chance% token followed by one literal percent sign, so a
     * substituted value is shown with a trailing percent.
     */
    @ConfigField(path = "reward-item.chance-lore")
    private List<String> chanceLore = Lists.newArrayList("", "&eYour chance: &6%chance%%");

    /**
     * Returns a new default instance, not a copy of the values loaded into this one.
     */
    @Override
    public CSGOGuiAnimationConfiguration clone() {
        return new CSGOGuiAnimationConfiguration();
    }

    /**
     * Describes how to build a displayed item. Lombok generates setters and constructors, and the
     * all-arguments constructor takes the fields in their declared order. The no-argument
     * constructor leaves the defaults below, including an ender pearl material.
     */
    @Getter
    @Setter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class ItemAppearance implements Cloneable {
        @ConfigField
        private ComplexMaterial material = new ComplexMaterial(Material.ENDER_PEARL);
        @ConfigField
        private int amount = 1;
        @ConfigField(path = "custom-model-data")
        private int customModelData = 0;
        @ConfigField(path = "item-model")
        private String itemModel = "";
        @ConfigField
        private boolean glow = false;
        @ConfigField(path = "hide-attributes")
        private boolean hideAttributes = false;
        @ConfigField(path = "display-name")
        private String displayName = "&r";
        @ConfigField
        private List<String> lore = Lists.newArrayList();
        @ConfigField(path = "hide-tooltip")
        private boolean hideTooltip = false;

        /**
         * Copies the material through its own clone and copies the lore into a new list, so
         * changing the copy's material or lore leaves this appearance unchanged. A null material
         * stays null, and the strings and primitives are shared as they are.
         */
        @Override
        public ItemAppearance clone() {
            return new ItemAppearance(this.material == null ? null : this.material.clone(), this.amount, this.customModelData, this.itemModel, this.glow, this.hideAttributes, this.displayName, new ArrayList<>(this.lore), this.hideTooltip);
        }
    }
}
