/*
 * Defines the configurable item shapes a container menu is built from, each a holder of
 * @ConfigField-annotated fields with defaults, plus an abstract base whose only own state is an
 * ordered map of named ItemConfiguration entries. Every nested type has a clone that rebuilds any
 * ComplexMaterial from its material and texture and copies each string list into a new ArrayList,
 * so list and material edits on a copy do not reach the original. The two state types hold paired
 * on and off looks and turn into a single-look item through as(boolean). Types extending
 * ItemStyleConfiguration pass each fresh copy through the inherited copyStyleTo and return what it
 * gives back.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Abstract, so a concrete menu configuration subclasses it and inherits the items map below
 * alongside whatever fields it declares itself.
 */
@Getter
@Setter
public abstract class ContainerItemsConfiguration extends Configuration {

    /**
     * Full item: slot, look, amount, text and click actions. Lombok generates the ten-argument
     * constructor taking every field in declaration order, which clone relies on; the two
     * hand-written constructors below skip hideAttributes, and the shorter one also skips
     * itemModel, leaving those at their field defaults.
     */
    @Getter
    @Setter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class ItemConfiguration extends ItemStyleConfiguration implements Cloneable {
        /**
         * Field initializers run in every constructor before its body, so any field a constructor
         * does not assign keeps the default written here.
         */
        @ConfigField protected SlotCompound slot = new SlotCompound(0, 0);
        /**
         * The initializer runs per instance, so objects built with defaults each get their own
         * ComplexMaterial rather than sharing one.
         */
        @ConfigField protected ComplexMaterial material	= new ComplexMaterial(XMaterial.ENDER_PEARL);
        @ConfigField protected int amount				= 1;
        @ConfigField protected int	customModelData		= 0;
        @ConfigField protected String	itemModel		= null;
        @ConfigField protected boolean	glow			= true;
        @ConfigField protected boolean	hideAttributes	= false;
        @ConfigField protected String	displayName		= "&aCustom Item";
        /**
         * Lists.newArrayList gives each instance its own mutable list, so adding lines to one
         * instance's default lore does not change another's.
         */
        @ConfigField protected List<String> lore		= Lists.newArrayList("&7This is a custom item", "&7click here to see something.", "", "&6Left-Click: &eSee something.");
        /**
         * As the defaults show, each entry is a bracketed action tag followed by its arguments;
         * clone copies the list but shares the strings, which are immutable.
         */
        @ConfigField protected List<String> actions	= Lists.newArrayList(
                "[CLOSE_INVENTORY]",
                "[MESSAGE] &7This menu through actions closed after you clicked on the item.",
                "[TITLE] &aCustom Action;&7This is a [TITLE] action.;10;20;10"
        );

        /**
         * Nine-argument form without hideAttributes, which stays false from its initializer;
         * ItemStateConfiguration.as builds its results through this constructor.
         */
        public ItemConfiguration(SlotCompound slot, ComplexMaterial material, int amount, int customModelData, String itemModel, boolean glow, String displayName, List<String> lore, List<String> actions) {
            this.slot = slot;
            this.material = material;
            this.amount = amount;
            this.customModelData = customModelData;
            this.itemModel = itemModel;
            this.glow = glow;
            this.displayName = displayName;
            this.lore = lore;
            this.actions = actions;
        }

        /**
         * Eight-argument form that also omits itemModel, so the item gets itemModel null and
         * hideAttributes false. The lore and actions lists are stored by reference, not copied.
         */
        public ItemConfiguration(SlotCompound slot, ComplexMaterial material, int amount, int customModelData, boolean glow, String displayName, List<String> lore, List<String> actions) {
            this.slot = slot;
            this.material = material;
            this.amount = amount;
            this.customModelData = customModelData;
            this.glow = glow;
            this.displayName = displayName;
            this.lore = lore;
            this.actions = actions;
        }

        @Override
        public ItemConfiguration clone() {
            // Goes through the generated ten-argument constructor so hideAttributes is carried
            // over, which neither hand-written constructor does. slot, lore and actions must be
            // non-null here, since slot.clone() and new ArrayList<>(null) throw
            // NullPointerException; a null material stays null.
            return copyStyleTo(new ItemConfiguration(
                    slot.clone(),
                    material == null ? null : new ComplexMaterial(material.getMaterial(), material.getTexture()),
                    amount,	// int primitive
                    customModelData, // int primitive
                    itemModel,	// String immutable
                    glow, // boolean primitive
                    hideAttributes, // boolean primitive
                    displayName, // String immutable
                    new ArrayList<>(lore), // list of String immutables
                    new ArrayList<>(actions) // list of String immutables
            ));
        }
    }

    /**
     * ItemConfiguration without the actions list. The generated constructor takes all nine fields
     * and is the one clone uses; the hand-written constructor below omits hideAttributes, leaving
     * it false.
     */
    @Getter
    @Setter
    @NoArgsConstructor
    @AllArgsConstructor
    public static class NonActionsItemConfiguration extends ItemStyleConfiguration implements Cloneable {
        @ConfigField protected SlotCompound slot = new SlotCompound(0, 0);
        @ConfigField protected ComplexMaterial material	= new ComplexMaterial(XMaterial.ENDER_PEARL);
        @ConfigField protected int amount				= 1;
        @ConfigField protected int	customModelData		= 0;
        @ConfigField protected String	itemModel		= null;
        @ConfigField protected boolean	glow			= true;
        @ConfigField protected boolean	hideAttributes	= false;
        @ConfigField protected String	displayName		= "&aCustom Item";
        @ConfigField protected List<String> lore		= Lists.newArrayList("&7This is a custom item", "&7click here to see something.", "", "&6Left-Click: &eSee something.");

        public NonActionsItemConfiguration(SlotCompound slot, ComplexMaterial material, int amount, int customModelData, String itemModel, boolean glow, String displayName, List<String> lore) {
            this.slot = slot;
            this.material = material;
            this.amount = amount;
            this.customModelData = customModelData;
            this.itemModel = itemModel;
            this.glow = glow;
            this.displayName = displayName;
            this.lore = lore;
        }

        @Override
        public NonActionsItemConfiguration clone() {
            // As in ItemConfiguration.clone, the all-fields constructor keeps hideAttributes, a
            // null material stays null, and slot and lore must be non-null or the copy throws
            // NullPointerException.
            return copyStyleTo(new NonActionsItemConfiguration(
                    slot.clone(),
                    material == null ? null : new ComplexMaterial(material.getMaterial(), material.getTexture()),
                    amount,	// int primitive
                    customModelData, // int primitive
                    itemModel,	// String immutable
                    glow, // boolean primitive
                    hideAttributes, // boolean primitive
                    displayName, // String immutable
                    new ArrayList<>(lore) // list of String immutables
            ));
        }
    }

    /**
     * Slot, text and actions only, with no material or style fields; its four-field generated
     * constructor matches the argument order clone passes.
     */
    @Getter
    @Setter
    @NoArgsConstructor
    @AllArgsConstructor
    public static class NonMaterialItemConfiguration implements Cloneable {
        /**
         * Built with the one-argument SlotCompound constructor, unlike the two-argument default
         * used by ItemConfiguration and NonActionsItemConfiguration.
         */
        @ConfigField protected SlotCompound slot = new SlotCompound(0);
        @ConfigField protected	String	displayName		= "&aCustom Display Name";
        @ConfigField protected List<String> lore		= Lists.newArrayList("&7This is a custom lore");
        @ConfigField protected List<String> actions		= Lists.newArrayList(
                "[CLOSE_INVENTORY]",
                "[MESSAGE] &7This menu through actions closed after you clicked on the item.",
                "[TITLE] &aCustom Action;&7This is a [TITLE] action.;10;20;10"
        );

        @Override
        public NonMaterialItemConfiguration clone() {
            // No copyStyleTo step because this type does not extend ItemStyleConfiguration;
            // displayName is shared as an immutable string.
            return new NonMaterialItemConfiguration(
                    slot.clone(),
                    displayName,
                    new ArrayList<>(lore), // list of String immutables
                    new ArrayList<>(actions) // list of String immutables
            );
        }
    }

    /**
     * Addresses one slot with a plain int, so clone copies the number directly instead of cloning
     * a SlotCompound. SingleSlotItemStateConfiguration.as produces this type.
     */
    @Getter
    @Setter
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SingleSlotItemConfiguration implements Cloneable {
        @ConfigField protected int slot						= 0;
        @ConfigField protected ComplexMaterial material		= new ComplexMaterial(XMaterial.ENDER_PEARL);
        @ConfigField protected int				customModelData	= 0;
        /**
         * Defaults to false here, whereas ItemConfiguration and NonActionsItemConfiguration
         * default glow to true.
         */
        @ConfigField protected boolean			glow			= false;
        @ConfigField protected String			displayName		= "&aCustom Display Name";
        @ConfigField protected List<String> lore			= Lists.newArrayList("&7This is a custom lore");
        @ConfigField protected List<String> actions			= Lists.newArrayList("[MESSAGE] &7This is a custom action");

        @Override
        public SingleSlotItemConfiguration clone() {
            // Arguments must follow field declaration order for the generated constructor;
            // reordering the fields would silently swap same-typed arguments such as slot and
            // customModelData, or lore and actions.
            return new SingleSlotItemConfiguration(
                    slot,
                    material == null ? null : new ComplexMaterial(material.getMaterial(), material.getTexture()),
                    customModelData,
                    glow,
                    displayName, // String immutable
                    new ArrayList<>(lore), // list of String immutables
                    new ArrayList<>(actions) // list of String immutables
            );
        }
    }

    /**
     * Two looks, one for the on state and one for the off state, sharing slot, display name, lore
     * and actions; as(boolean) picks one look and yields a SingleSlotItemConfiguration.
     */
    @Getter
    @Setter
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SingleSlotItemStateConfiguration implements Cloneable {
        @ConfigField							protected int slot											= 0;
        /**
         * The path attribute nests the on-state fields under states.on, and the off-state fields
         * below under states.off, instead of taking flat keys.
         */
        @ConfigField(path = "states.on.material")			protected ComplexMaterial stateOnMaterial					= new ComplexMaterial(XMaterial.ENDER_PEARL);
        @ConfigField(path = "states.on.custom-model-data")	protected int stateOnCustomModelData						= 0;
        @ConfigField(path = "states.on.glow")				protected boolean stateOnGlow								= false;
        @ConfigField(path = "states.off.material")			protected ComplexMaterial stateOffMaterial					= new ComplexMaterial(XMaterial.ENDER_PEARL);
        @ConfigField(path = "states.off.custom-model-data")	protected int stateOffCustomModelData						= 0;
        @ConfigField(path = "states.off.glow")				protected boolean stateOffGlow								= false;
        @ConfigField							protected String displayName								= "&aCustom Display Name";
        @ConfigField							protected List<String> lore									= Lists.newArrayList("&7This is a custom lore");
        @ConfigField							protected List<String> actions								= Lists.newArrayList("[MESSAGE] &7This is a custom action");

        @Override
        public SingleSlotItemStateConfiguration clone() {
            // Each state's material is rebuilt separately, so the copy's on and off materials are
            // distinct objects even if the original held one instance in both.
            return new SingleSlotItemStateConfiguration(
                    slot,
                    stateOnMaterial == null ? null : new ComplexMaterial(stateOnMaterial.getMaterial(), stateOnMaterial.getTexture()),
                    stateOnCustomModelData,
                    stateOnGlow,
                    stateOffMaterial == null ? null : new ComplexMaterial(stateOffMaterial.getMaterial(), stateOffMaterial.getTexture()),
                    stateOffCustomModelData,
                    stateOffGlow,
                    displayName,
                    new ArrayList<>(lore),
                    new ArrayList<>(actions)
            );
        }

        /**
         * Builds a fresh SingleSlotItemConfiguration for the given state with its own material and
         * list copies, so edits to the result's material or lists do not reach this configuration.
         * For example, with stateOnCustomModelData 5 and stateOffCustomModelData 0, as(true)
         * yields customModelData 5 and as(false) yields 0, while slot, displayName, lore and
         * actions match in both.
         */
        public SingleSlotItemConfiguration as(boolean state) {
            if (state) {
                return new SingleSlotItemConfiguration(slot, stateOnMaterial == null ? null : new ComplexMaterial(stateOnMaterial.getMaterial(), stateOnMaterial.getTexture()), stateOnCustomModelData, stateOnGlow, displayName, new ArrayList<>(lore), new ArrayList<>(actions));
            } else {
                return new SingleSlotItemConfiguration(slot, stateOffMaterial == null ? null : new ComplexMaterial(stateOffMaterial.getMaterial(), stateOffMaterial.getTexture()), stateOffCustomModelData, stateOffGlow, displayName, new ArrayList<>(lore), new ArrayList<>(actions));
            }
        }
    }

    /**
     * Single int slot like SingleSlotItemConfiguration but without actions and with an itemModel;
     * since it extends ItemStyleConfiguration, clone ends with copyStyleTo.
     */
    @Getter
    @Setter
    @NoArgsConstructor
    @AllArgsConstructor
    public static class NonActionsSingleSlotItemConfiguration extends ItemStyleConfiguration implements Cloneable {
        @ConfigField protected int slot						= 0;
        @ConfigField protected ComplexMaterial material		= new ComplexMaterial(XMaterial.ENDER_PEARL);
        @ConfigField protected int				customModelData	= 0;
        @ConfigField protected String			itemModel	= null;
        @ConfigField protected boolean			glow			= false;
        @ConfigField protected String			displayName		= "&aCustom Display Name";
        @ConfigField protected List<String> lore			= Lists.newArrayList("&7This is a custom lore");

        @Override
        public NonActionsSingleSlotItemConfiguration clone() {
            return copyStyleTo(new NonActionsSingleSlotItemConfiguration(
                    slot,
                    material == null ? null : new ComplexMaterial(material.getMaterial(), material.getTexture()),
                    customModelData,
                    itemModel,
                    glow,
                    displayName, // String immutable
                    new ArrayList<>(lore) // list of String immutables
            ));
        }
    }

    /**
     * Slot-compound counterpart of SingleSlotItemStateConfiguration that also keeps an item model
     * per state; as(boolean) turns it into an ItemConfiguration.
     */
    @Getter
    @Setter
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ItemStateConfiguration implements Cloneable {
        /**
         * Uses the no-argument SlotCompound constructor, unlike every other slot-compound field in
         * this class.
         */
        @ConfigField protected SlotCompound slot								= new SlotCompound();
        @ConfigField(path = "states.on.material") protected ComplexMaterial stateOnMaterial		= new ComplexMaterial(XMaterial.ENDER_PEARL);
        @ConfigField(path = "states.on.custom-model-data") protected int stateOnCustomModelData	= 0;
        @ConfigField(path = "states.on.item-model") protected String stateOnItemModel			= null;
        @ConfigField(path = "states.on.glow") protected boolean stateOnGlow						= false;
        @ConfigField(path = "states.off.material") protected ComplexMaterial stateOffMaterial	= new ComplexMaterial(XMaterial.ENDER_PEARL);
        @ConfigField(path = "states.off.custom-model-data") protected int stateOffCustomModelData = 0;
        @ConfigField(path = "states.off.item-model") protected String stateOffItemModel			= null;
        @ConfigField(path = "states.off.glow") protected boolean stateOffGlow					= false;
        @ConfigField protected String displayName												= "&aCustom Display Name";
        @ConfigField protected List<String> lore												= Lists.newArrayList("&7This is a custom lore");
        @ConfigField protected List<String> actions												= Lists.newArrayList("[MESSAGE] &7This is a custom action");

        @Override
        public ItemStateConfiguration clone() {
            // Each state's material is rebuilt on its own and lore and actions go into new lists;
            // a null material on either side stays null.
            return new ItemStateConfiguration(
                    slot, // class
                    stateOnMaterial == null ? null : new ComplexMaterial(stateOnMaterial.getMaterial(), stateOnMaterial.getTexture()),
                    stateOnCustomModelData, // int primitive
                    stateOnItemModel, // String immutable
                    stateOnGlow, // boolean primitive
                    stateOffMaterial == null ? null : new ComplexMaterial(stateOffMaterial.getMaterial(), stateOffMaterial.getTexture()), // class
                    stateOffCustomModelData, // int primitive
                    stateOffItemModel, // String immutable
                    stateOffGlow, // boolean primitive
                    displayName,
                    new ArrayList<>(lore),
                    new ArrayList<>(actions)
            );
        }

        /**
         * Takes one state's material, customModelData, itemModel and glow and builds an
         * ItemConfiguration through its nine-argument constructor, so amount is always 1 and
         * hideAttributes stays false. The slot passed is slot.clone(), not the field itself. For
         * example, as(false) with stateOffItemModel "x" and stateOffGlow true gives an item with
         * itemModel "x", glow true and amount 1.
         */
        public ItemConfiguration as(boolean state) {
            if (state) {
                return new ItemConfiguration(slot.clone(), (stateOnMaterial == null ? null : new ComplexMaterial(stateOnMaterial.getMaterial(), stateOnMaterial.getTexture())), 1, stateOnCustomModelData, stateOnItemModel, stateOnGlow, displayName, new ArrayList<>(lore), new ArrayList<>(actions));
            } else {
                return new ItemConfiguration(slot.clone(), (stateOffMaterial == null ? null : new ComplexMaterial(stateOffMaterial.getMaterial(), stateOffMaterial.getTexture())), 1, stateOffCustomModelData, stateOffItemModel, stateOffGlow, displayName, new ArrayList<>(lore), new ArrayList<>(actions));
            }
        }
    }

    /**
     * Look, text and actions with no slot. The generated constructor takes seven fields including
     * itemModel and is what clone uses; the hand-written six-argument constructor leaves itemModel
     * null.
     */
    @Getter
    @Setter
    @NoArgsConstructor
    @AllArgsConstructor
    public static class NonSlotItemConfiguration extends ItemStyleConfiguration implements Cloneable {
        @ConfigField protected ComplexMaterial material			= new ComplexMaterial(XMaterial.ENDER_PEARL);
        @ConfigField protected int customModelData					= 0;
        @ConfigField protected String itemModel						= null;
        @ConfigField protected boolean glow							= false;
        @ConfigField protected	String	displayName					= "&aCustom Display Name";
        @ConfigField protected List<String> lore					= Lists.newArrayList("&7This is a custom lore");
        @ConfigField protected List<String> actions					= Lists.newArrayList("[MESSAGE] &7This is a custom action");

        /**
         * Lists are stored by reference, so the caller's lists become this item's lore and
         * actions.
         */
        public NonSlotItemConfiguration(ComplexMaterial material, int customModelData, boolean glow, String displayName, List<String> lore, List<String> actions) {
            this.material = material;
            this.customModelData = customModelData;
            this.glow = glow;
            this.displayName = displayName;
            this.lore = lore;
            this.actions = actions;
        }

        @Override
        public NonSlotItemConfiguration clone() {
            // Uses the seven-field generated constructor so itemModel is carried over, then passes
            // the copy through copyStyleTo because this type extends ItemStyleConfiguration.
            return copyStyleTo(new NonSlotItemConfiguration(
                    material == null ? null : new ComplexMaterial(material.getMaterial(), material.getTexture()),
                    customModelData,
                    itemModel,	// String immutable
                    glow, // boolean primitive
                    displayName, // String immutable
                    new ArrayList<>(lore), // list of String immutables
                    new ArrayList<>(actions) // list of String immutables
            ));
        }
    }

    /**
     * NonSlotItemConfiguration without the actions list; clone copies material and lore and passes
     * the other fields by value.
     */
    @Getter
    @Setter
    @NoArgsConstructor
    @AllArgsConstructor
    public static class NonSlotBasicItemConfiguration extends ItemStyleConfiguration implements Cloneable {
        @ConfigField protected ComplexMaterial material			= new ComplexMaterial(XMaterial.ENDER_PEARL);
        @ConfigField protected int customModelData					= 0;
        @ConfigField protected String itemModel						= null;
        @ConfigField protected boolean glow							= false;
        @ConfigField protected	String	displayName					= "&aCustom Display Name";
        @ConfigField protected List<String> lore					= Lists.newArrayList("&7This is a custom lore");

        @Override
        public NonSlotBasicItemConfiguration clone() {
            return copyStyleTo(new NonSlotBasicItemConfiguration(
                    material == null ? null : new ComplexMaterial(material.getMaterial(), material.getTexture()),
                    customModelData,
                    itemModel,	// String immutable
                    glow, // boolean primitive
                    displayName, // String immutable
                    new ArrayList<>(lore) // list of String immutables
            ));
        }
    }

    /**
     * Text and actions only: display name, lore and action list, with no slot, material or style.
     */
    @Getter
    @Setter
    @NoArgsConstructor
    @AllArgsConstructor
    public static class NonDisplayItemConfiguration implements Cloneable {
        @ConfigField protected	String	displayName					= "&aCustom Display Name";
        @ConfigField protected List<String> lore					= Lists.newArrayList("&7This is a custom lore");
        @ConfigField protected List<String> actions					= Lists.newArrayList("[MESSAGE] &7This is a custom action");

        @Override
        public NonDisplayItemConfiguration clone() {
            return new NonDisplayItemConfiguration(
                    displayName, // String immutable
                    new ArrayList<>(lore), // list of String immutables
                    new ArrayList<>(actions) // list of String immutables
            );
        }
    }

    /**
     * Display name and lore only; clone copies the lore list so edits to the copy's lore do not
     * reach the original.
     */
    @Getter
    @Setter
    @NoArgsConstructor
    @AllArgsConstructor
    public static class NonDisplayBasicItemConfiguration implements Cloneable {
        @ConfigField protected	String	displayName					= "&aCustom Display Name";
        @ConfigField protected List<String> lore					= Lists.newArrayList("&7This is a custom lore");

        @Override
        public NonDisplayBasicItemConfiguration clone() {
            return new NonDisplayBasicItemConfiguration(
                    displayName, // String immutable
                    new ArrayList<>(lore) // list of String immutables
            );
        }
    }

    /**
     * Named item entries of the menu. LinkedHashMap keeps keys in insertion order, so iteration
     * visits items in the order they were put in; putting a duplicate key replaces that entry's
     * value but keeps its first position.
     */
    @ConfigField
    protected LinkedHashMap<String, ItemConfiguration> items = new LinkedHashMap<>();
}
