/*
 * Holds menu item settings as configuration objects: a LinkedHashMap of named item entries, plus
 * nested static classes that are variants of one item shape. Each variant keeps a different subset
 * of slot (a SlotCompound or a plain int), material, amount, custom model data, glow,
 * hideAttributes, display name, lore and actions. Every variant has a clone that copies its
 * material and lists, so the copy can be edited without touching the original. The two state
 * classes store separate on and off material, model data and glow, and as(boolean) flattens them
 * into a single-state item. Field defaults describe a sample ender pearl item with example lore
 * and actions.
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

/**
 * Container items configuration.
 */
public abstract class ContainerItemsConfiguration extends Configuration {

    /**
     * Puts the given map in place as is, without copying, so the configuration shares it with the
     * caller and keeps its entry order; passing null leaves the field null.
     */
    public void setItems(LinkedHashMap<String, ItemConfiguration> items) {
        this.items = items;
    }

    /**
     * Returns the live map, so puts or removes by a caller change this configuration's items
     * directly.
     */
    public LinkedHashMap<String, ItemConfiguration> getItems() {
        return items;
    }

    /**
     * Named entries in insertion order, since LinkedHashMap iterates in the order keys were first
     * put, and re-putting an existing key keeps its position. Starts as an empty map, so a fresh
     * instance has no items rather than null.
     */
    @ConfigField
    protected LinkedHashMap<String, ItemConfiguration> items = new LinkedHashMap<>();

    /**
     * Configuration for an item.
     */
    public static class ItemConfiguration implements Cloneable {
        /**
         * The default slot is built from two zero arguments; each instance gets its own
         * SlotCompound because field initializers run once per construction.
         */
        @ConfigField
        protected SlotCompound slot = new SlotCompound(0, 0);

        /**
         * Defaults to an ender pearl, so an instance made with the no-argument constructor always
         * has a material; the clone method below still accepts null here and keeps it null.
         */
        @ConfigField
        protected ComplexMaterial material = new ComplexMaterial(XMaterial.ENDER_PEARL);

        /**
         * The stack size defaults to one; nothing in this class checks its range, so zero or
         * negative values pass through unchanged.
         */
        @ConfigField
        protected int amount = 1;

        /**
         * The custom model data defaults to zero and is stored as given, with no range check.
         */
        @ConfigField
        protected int customModelData = 0;

        /**
         * Glow is on by default here and in NonActionsItemConfiguration, whereas the single-slot
         * and slot-less variants default it to false.
         */
        @ConfigField
        protected boolean glow = true;

        /**
         * This is not a parameter of the eight-argument constructor, so objects built through it
         * keep false; only the nine-argument constructor or setHideAttributes change it.
         */
        @ConfigField
        protected boolean hideAttributes = false;


        /**
         * The display text is kept raw, with its ampersand-prefixed codes untouched; nothing in
         * this file translates them.
         */
        @ConfigField
        protected String displayName = "&aCustom Item";

        /**
         * The default lore has four lines; the empty string is an entry of its own and counts in
         * the list size. A new ArrayList is built for every instance, so defaults are never shared
         * between objects.
         */
        @ConfigField
        protected List<String> lore = Lists.newArrayList(
                "&7This is a custom item",
                "&7click here to see something.",
                "",
                "&6Left-Click: &eSee something."
        );

        /**
         * These default action strings each start with a bracketed tag, and the [TITLE] entry
         * packs several parts separated by semicolons; nothing in this file parses them.
         */
        @ConfigField
        protected List<String> actions = Lists.newArrayList(
                "[CLOSE_INVENTORY]",
                "[MESSAGE] &7This menu through actions closed after you clicked on the item.",
                "[TITLE] &aCustom Action;&7This is a [TITLE] action.;10;20;10"
        );

        /**
         * Takes every value except hideAttributes, which keeps its field default of false. The
         * slot, material and lists are stored as references, not copies.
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

        /**
         * Returns an independent copy. The slot goes through its own clone, the material is
         * rebuilt from its material and texture, and lore and actions are copied into new
         * ArrayLists, so later edits to either object's lists don't reach the other.
         */
        @Override
        public ItemConfiguration clone() {
            // Uses the nine-argument constructor so hideAttributes carries over. A null material
            // stays null, but slot, lore and actions must be non-null, because calling clone on
            // null or copying a null list into an ArrayList throws NullPointerException.
            return new ItemConfiguration(slot.clone(), material == null ? null : new ComplexMaterial(material.getMaterial(), material.getTexture()), amount, customModelData, glow, hideAttributes, displayName, new ArrayList<>(lore), new ArrayList<>(actions));
        }

        /**
         * Like every setter in this file, stores the argument as is, with no copy and no null
         * check.
         */
        public void setSlot(SlotCompound slot) {
            this.slot = slot;
        }

        public void setMaterial(ComplexMaterial material) {
            this.material = material;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public void setCustomModelData(int customModelData) {
            this.customModelData = customModelData;
        }

        public void setGlow(boolean glow) {
            this.glow = glow;
        }

        public void setHideAttributes(boolean hideAttributes) {
            this.hideAttributes = hideAttributes;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        /**
         * Keeps the caller's list itself, so later changes to that list show up in this item's
         * lore.
         */
        public void setLore(List<String> lore) {
            this.lore = lore;
        }

        public void setActions(List<String> actions) {
            this.actions = actions;
        }

        /**
         * Like the other getters, returns the stored object, not a copy, so changing the result
         * changes this configuration.
         */
        public SlotCompound getSlot() {
            return slot;
        }

        public ComplexMaterial getMaterial() {
            return material;
        }

        public int getAmount() {
            return amount;
        }

        public int getCustomModelData() {
            return customModelData;
        }

        public boolean isGlow() {
            return glow;
        }

        public boolean isHideAttributes() {
            return hideAttributes;
        }

        public String getDisplayName() {
            return displayName;
        }

        public List<String> getLore() {
            return lore;
        }

        public List<String> getActions() {
            return actions;
        }

        /**
         * Keeps every field default, which gives the sample ender pearl item with its example lore
         * and actions.
         */
        public ItemConfiguration() {
        }

        /**
         * Sets all nine fields, including hideAttributes; clone relies on this overload to carry
         * that flag over.
         */
        public ItemConfiguration(SlotCompound slot, ComplexMaterial material, int amount, int customModelData, boolean glow, boolean hideAttributes, String displayName, List<String> lore, List<String> actions) {
            this.slot = slot;
            this.material = material;
            this.amount = amount;
            this.customModelData = customModelData;
            this.glow = glow;
            this.hideAttributes = hideAttributes;
            this.displayName = displayName;
            this.lore = lore;
            this.actions = actions;
        }
    }

    /**
     * Configuration for an item without actions.
     */
    public static class NonActionsItemConfiguration implements Cloneable {
        /**
         * Has the same defaults as ItemConfiguration but no actions list; the slot again comes
         * from two zero arguments.
         */
        @ConfigField
        protected SlotCompound slot = new SlotCompound(0, 0);

        @ConfigField
        protected ComplexMaterial material = new ComplexMaterial(XMaterial.ENDER_PEARL);

        @ConfigField
        protected int amount = 1;

        @ConfigField
        protected int customModelData = 0;

        /**
         * Glow defaults to true, matching ItemConfiguration.
         */
        @ConfigField
        protected boolean glow = true;

        /**
         * This is left out of the seven-argument constructor, so it stays false there unless it is
         * set afterwards.
         */
        @ConfigField
        protected boolean hideAttributes = false;


        @ConfigField
        protected String displayName = "&aCustom Item";

        /**
         * Uses the same four-line default lore as ItemConfiguration, built fresh for each
         * instance.
         */
        @ConfigField
        protected List<String> lore = Lists.newArrayList(
                "&7This is a custom item",
                "&7click here to see something.",
                "",
                "&6Left-Click: &eSee something."
        );

        /**
         * Takes seven values, without hideAttributes, and stores the references as passed.
         */
        public NonActionsItemConfiguration(SlotCompound slot, ComplexMaterial material, int amount, int customModelData, boolean glow, String displayName, List<String> lore) {
            this.slot = slot;
            this.material = material;
            this.amount = amount;
            this.customModelData = customModelData;
            this.glow = glow;
            this.displayName = displayName;
            this.lore = lore;
        }

        /**
         * Copies the slot, rebuilds the material from its material and texture when present, and
         * copies lore into a new ArrayList. hideAttributes passes through the eight-argument
         * constructor.
         */
        @Override
        public NonActionsItemConfiguration clone() {
            // Slot and lore must be non-null here; a null material is copied as null.
            return new NonActionsItemConfiguration(slot.clone(), material == null ? null : new ComplexMaterial(material.getMaterial(), material.getTexture()), amount, customModelData, glow, hideAttributes, displayName, new ArrayList<>(lore));
        }

        public void setSlot(SlotCompound slot) {
            this.slot = slot;
        }

        public void setMaterial(ComplexMaterial material) {
            this.material = material;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public void setCustomModelData(int customModelData) {
            this.customModelData = customModelData;
        }

        public void setGlow(boolean glow) {
            this.glow = glow;
        }

        public void setHideAttributes(boolean hideAttributes) {
            this.hideAttributes = hideAttributes;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        /**
         * Stores the list reference, so the caller and this object share one list.
         */
        public void setLore(List<String> lore) {
            this.lore = lore;
        }

        public SlotCompound getSlot() {
            return slot;
        }

        public ComplexMaterial getMaterial() {
            return material;
        }

        public int getAmount() {
            return amount;
        }

        public int getCustomModelData() {
            return customModelData;
        }

        public boolean isGlow() {
            return glow;
        }

        public boolean isHideAttributes() {
            return hideAttributes;
        }

        public String getDisplayName() {
            return displayName;
        }

        public List<String> getLore() {
            return lore;
        }


        /**
         * Leaves every field at its default.
         */
        public NonActionsItemConfiguration() {
        }

        /**
         * The full constructor, including hideAttributes; clone depends on it.
         */
        public NonActionsItemConfiguration(SlotCompound slot, ComplexMaterial material, int amount, int customModelData, boolean glow, boolean hideAttributes, String displayName, List<String> lore) {
            this.slot = slot;
            this.material = material;
            this.amount = amount;
            this.customModelData = customModelData;
            this.glow = glow;
            this.hideAttributes = hideAttributes;
            this.displayName = displayName;
            this.lore = lore;
        }
    }

    /**
     * Configuration for a single slot item without actions.
     */
    public static class NonActionsSingleSlotItemConfiguration implements Cloneable {
        /**
         * The slot is a plain int here rather than a SlotCompound. It defaults to 0 and has no
         * bounds check.
         */
        @ConfigField
        protected int slot = 0;

        @ConfigField
        protected ComplexMaterial material = new ComplexMaterial(XMaterial.ENDER_PEARL);

        @ConfigField
        protected int customModelData = 0;

        /**
         * Glow is off by default in this variant.
         */
        @ConfigField
        protected boolean glow = false;

        @ConfigField
        protected String displayName = "&aCustom Display Name";

        /**
         * The default lore is a single line, built fresh for each instance.
         */
        @ConfigField
        protected List<String> lore = Lists.newArrayList(
                "&7This is a custom lore"
        );

        /**
         * The copy keeps the int slot by value, rebuilds a non-null material from its material and
         * texture, and copies lore into a new ArrayList. This variant has no amount or
         * hideAttributes to carry.
         */
        @Override
        public NonActionsSingleSlotItemConfiguration clone() {
            // lore must be non-null, since the ArrayList copy constructor throws
            // NullPointerException on null.
            return new NonActionsSingleSlotItemConfiguration(slot, material == null ? null : new ComplexMaterial(material.getMaterial(), material.getTexture()), customModelData, glow, displayName, new ArrayList<>(lore));
        }

        public void setSlot(int slot) {
            this.slot = slot;
        }

        public void setMaterial(ComplexMaterial material) {
            this.material = material;
        }

        public void setCustomModelData(int customModelData) {
            this.customModelData = customModelData;
        }

        public void setGlow(boolean glow) {
            this.glow = glow;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        /**
         * Shares the given list rather than copying it.
         */
        public void setLore(List<String> lore) {
            this.lore = lore;
        }

        public int getSlot() {
            return slot;
        }

        public ComplexMaterial getMaterial() {
            return material;
        }

        public int getCustomModelData() {
            return customModelData;
        }

        public boolean isGlow() {
            return glow;
        }

        public String getDisplayName() {
            return displayName;
        }

        public List<String> getLore() {
            return lore;
        }

        /**
         * Gives a default instance: slot 0, ender pearl, no glow and one lore line.
         */
        public NonActionsSingleSlotItemConfiguration() {
        }

        /**
         * Stores each value as passed, including the list reference.
         */
        public NonActionsSingleSlotItemConfiguration(int slot, ComplexMaterial material, int customModelData, boolean glow, String displayName, List<String> lore) {
            this.slot = slot;
            this.material = material;
            this.customModelData = customModelData;
            this.glow = glow;
            this.displayName = displayName;
            this.lore = lore;
        }
    }

    /**
     * Configuration for an item without material settings.
     */
    public static class NonMaterialItemConfiguration implements Cloneable {
        /**
         * The default slot is built from a single zero argument, unlike the two-argument default
         * in ItemConfiguration.
         */
        @ConfigField
        protected SlotCompound slot = new SlotCompound(0);

        @ConfigField
        protected String displayName = "&aCustom Display Name";

        @ConfigField
        protected List<String> lore = Lists.newArrayList(
                "&7This is a custom lore"
        );

        /**
         * Uses the same three sample action strings as ItemConfiguration, built fresh for each
         * instance.
         */
        @ConfigField
        protected List<String> actions = Lists.newArrayList(
                "[CLOSE_INVENTORY]",
                "[MESSAGE] &7This menu through actions closed after you clicked on the item.",
                "[TITLE] &aCustom Action;&7This is a [TITLE] action.;10;20;10"
        );

        /**
         * Copies the slot through its own clone and the lore and actions lists into new
         * ArrayLists. The display name String is passed along as is, since a Java String cannot be
         * modified.
         */
        @Override
        public NonMaterialItemConfiguration clone() {
            // slot, lore and actions must all be non-null, or this line throws
            // NullPointerException.
            return new NonMaterialItemConfiguration(slot.clone(), displayName, new ArrayList<>(lore), new ArrayList<>(actions));
        }

        public void setSlot(SlotCompound slot) {
            this.slot = slot;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setLore(List<String> lore) {
            this.lore = lore;
        }

        public void setActions(List<String> actions) {
            this.actions = actions;
        }

        public SlotCompound getSlot() {
            return slot;
        }

        public String getDisplayName() {
            return displayName;
        }

        public List<String> getLore() {
            return lore;
        }

        public List<String> getActions() {
            return actions;
        }

        /**
         * Keeps the defaults: a single-argument slot, the sample name, one lore line and three
         * actions.
         */
        public NonMaterialItemConfiguration() {
        }

        /**
         * Stores all four values by reference, without copying.
         */
        public NonMaterialItemConfiguration(SlotCompound slot, String displayName, List<String> lore, List<String> actions) {
            this.slot = slot;
            this.displayName = displayName;
            this.lore = lore;
            this.actions = actions;
        }
    }

    /**
     * Configuration for a single slot item.
     */
    public static class SingleSlotItemConfiguration implements Cloneable {
        /**
         * The int slot defaults to 0, as in NonActionsSingleSlotItemConfiguration. This is the
         * type that SingleSlotItemStateConfiguration.as returns.
         */
        @ConfigField
        protected int slot = 0;

        @ConfigField
        protected ComplexMaterial material = new ComplexMaterial(XMaterial.ENDER_PEARL);

        @ConfigField
        protected int customModelData = 0;

        /**
         * Glow is off by default.
         */
        @ConfigField
        protected boolean glow = false;

        @ConfigField
        protected String displayName = "&aCustom Display Name";

        @ConfigField
        protected List<String> lore = Lists.newArrayList(
                "&7This is a custom lore"
        );

        /**
         * Holds one sample action by default. Guava's Lists.newArrayList returns a mutable
         * ArrayList, so entries can be added to or removed from it.
         */
        @ConfigField
        protected List<String> actions = Lists.newArrayList(
                "[MESSAGE] &7This is a custom action"
        );

        /**
         * The copy keeps the int slot by value, rebuilds the material from its material and
         * texture when non-null, and puts lore and actions into new ArrayLists.
         */
        @Override
        public SingleSlotItemConfiguration clone() {
            // Both lists must be non-null here, or the ArrayList copy throws NullPointerException.
            return new SingleSlotItemConfiguration(slot, material == null ? null : new ComplexMaterial(material.getMaterial(), material.getTexture()), customModelData, glow, displayName, new ArrayList<>(lore), new ArrayList<>(actions));
        }

        public void setSlot(int slot) {
            this.slot = slot;
        }

        public void setMaterial(ComplexMaterial material) {
            this.material = material;
        }

        public void setCustomModelData(int customModelData) {
            this.customModelData = customModelData;
        }

        public void setGlow(boolean glow) {
            this.glow = glow;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setLore(List<String> lore) {
            this.lore = lore;
        }

        public void setActions(List<String> actions) {
            this.actions = actions;
        }

        public int getSlot() {
            return slot;
        }

        public ComplexMaterial getMaterial() {
            return material;
        }

        public int getCustomModelData() {
            return customModelData;
        }

        public boolean isGlow() {
            return glow;
        }

        public String getDisplayName() {
            return displayName;
        }

        public List<String> getLore() {
            return lore;
        }

        public List<String> getActions() {
            return actions;
        }

        public SingleSlotItemConfiguration() {
        }

        /**
         * Sets all seven fields from the arguments without copying; as() in
         * SingleSlotItemStateConfiguration passes in a freshly copied material and lists.
         */
        public SingleSlotItemConfiguration(int slot, ComplexMaterial material, int customModelData, boolean glow, String displayName, List<String> lore, List<String> actions) {
            this.slot = slot;
            this.material = material;
            this.customModelData = customModelData;
            this.glow = glow;
            this.displayName = displayName;
            this.lore = lore;
            this.actions = actions;
        }
    }


    /**
     * Configuration for an item without a slot or actions.
     */
    public static class NonSlotBasicItemConfiguration implements Cloneable {
        /**
         * The material defaults to an ender pearl; this variant has no slot, amount or actions.
         */
        @ConfigField
        protected ComplexMaterial material = new ComplexMaterial(XMaterial.ENDER_PEARL);

        @ConfigField
        protected int customModelData = 0;

        /**
         * Glow is off by default.
         */
        @ConfigField
        protected boolean glow = false;

        @ConfigField
        protected String displayName = "&aCustom Display Name";

        @ConfigField
        protected List<String> lore = Lists.newArrayList(
                "&7This is a custom lore"
        );

        /**
         * Rebuilds the material when present and copies lore; the other fields are primitives or a
         * String and are passed along as they are.
         */
        @Override
        public NonSlotBasicItemConfiguration clone() {
            // A null lore throws NullPointerException in the ArrayList copy.
            return new NonSlotBasicItemConfiguration(material == null ? null : new ComplexMaterial(material.getMaterial(), material.getTexture()), customModelData, glow, displayName, new ArrayList<>(lore));
        }

        public void setMaterial(ComplexMaterial material) {
            this.material = material;
        }

        public void setCustomModelData(int customModelData) {
            this.customModelData = customModelData;
        }

        public void setGlow(boolean glow) {
            this.glow = glow;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setLore(List<String> lore) {
            this.lore = lore;
        }

        public ComplexMaterial getMaterial() {
            return material;
        }

        public int getCustomModelData() {
            return customModelData;
        }

        public boolean isGlow() {
            return glow;
        }

        public String getDisplayName() {
            return displayName;
        }

        public List<String> getLore() {
            return lore;
        }

        /**
         * Keeps all defaults: an ender pearl, model data 0, no glow and one lore line.
         */
        public NonSlotBasicItemConfiguration() {
        }

        /**
         * Stores the material and lore references as passed.
         */
        public NonSlotBasicItemConfiguration(ComplexMaterial material, int customModelData, boolean glow, String displayName, List<String> lore) {
            this.material = material;
            this.customModelData = customModelData;
            this.glow = glow;
            this.displayName = displayName;
            this.lore = lore;
        }
    }

    /**
     * Configuration for an item without a slot.
     */
    public static class NonSlotItemConfiguration implements Cloneable {
        /**
         * Has the same fields as NonSlotBasicItemConfiguration plus an actions list.
         */
        @ConfigField
        protected ComplexMaterial material = new ComplexMaterial(XMaterial.ENDER_PEARL);

        @ConfigField
        protected int customModelData = 0;

        @ConfigField
        protected boolean glow = false;

        @ConfigField
        protected String displayName = "&aCustom Display Name";

        @ConfigField
        protected List<String> lore = Lists.newArrayList(
                "&7This is a custom lore"
        );

        /**
         * Holds one sample action by default.
         */
        @ConfigField
        protected List<String> actions = Lists.newArrayList(
                "[MESSAGE] &7This is a custom action"
        );

        /**
         * Copies the material, lore and actions as the other clone methods do, so the copy's lists
         * are its own.
         */
        @Override
        public NonSlotItemConfiguration clone() {
            // lore and actions must be non-null; material may be null.
            return new NonSlotItemConfiguration(material == null ? null : new ComplexMaterial(material.getMaterial(), material.getTexture()), customModelData, glow, displayName, new ArrayList<>(lore), new ArrayList<>(actions));
        }

        public void setMaterial(ComplexMaterial material) {
            this.material = material;
        }

        public void setCustomModelData(int customModelData) {
            this.customModelData = customModelData;
        }

        public void setGlow(boolean glow) {
            this.glow = glow;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setLore(List<String> lore) {
            this.lore = lore;
        }

        public void setActions(List<String> actions) {
            this.actions = actions;
        }

        public ComplexMaterial getMaterial() {
            return material;
        }

        public int getCustomModelData() {
            return customModelData;
        }

        public boolean isGlow() {
            return glow;
        }

        public String getDisplayName() {
            return displayName;
        }

        public List<String> getLore() {
            return lore;
        }

        public List<String> getActions() {
            return actions;
        }

        public NonSlotItemConfiguration() {
        }

        /**
         * Stores all six values without copying the lists.
         */
        public NonSlotItemConfiguration(ComplexMaterial material, int customModelData, boolean glow, String displayName, List<String> lore, List<String> actions) {
            this.material = material;
            this.customModelData = customModelData;
            this.glow = glow;
            this.displayName = displayName;
            this.lore = lore;
            this.actions = actions;
        }
    }

    /**
     * Configuration holding only a display name, lore and actions.
     */
    public static class NonDisplayItemConfiguration implements Cloneable {
        /**
         * Holds only text: a display name, lore and actions, with no slot or material.
         */
        @ConfigField
        protected String displayName = "&aCustom Display Name";

        @ConfigField
        protected List<String> lore = Lists.newArrayList(
                "&7This is a custom lore"
        );

        @ConfigField
        protected List<String> actions = Lists.newArrayList(
                "[MESSAGE] &7This is a custom action"
        );

        /**
         * Copies both lists into new ArrayLists and passes the display name along as is.
         */
        @Override
        public NonDisplayItemConfiguration clone() {
            // Throws NullPointerException if lore or actions is null.
            return new NonDisplayItemConfiguration(displayName, new ArrayList<>(lore), new ArrayList<>(actions));
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setLore(List<String> lore) {
            this.lore = lore;
        }

        public void setActions(List<String> actions) {
            this.actions = actions;
        }

        public String getDisplayName() {
            return displayName;
        }

        public List<String> getLore() {
            return lore;
        }

        public List<String> getActions() {
            return actions;
        }

        public NonDisplayItemConfiguration() {
        }

        /**
         * Keeps the given list references rather than copies.
         */
        public NonDisplayItemConfiguration(String displayName, List<String> lore, List<String> actions) {
            this.displayName = displayName;
            this.lore = lore;
            this.actions = actions;
        }
    }

    /**
     * Configuration holding only a display name and lore.
     */
    public static class NonDisplayBasicItemConfiguration implements Cloneable {
        /**
         * Holds only a display name and lore, with no actions.
         */
        @ConfigField
        protected String displayName = "&aCustom Display Name";

        @ConfigField
        protected List<String> lore = Lists.newArrayList(
                "&7This is a custom lore"
        );

        /**
         * Builds a new ArrayList for lore, so edits to the copy's lore stay local.
         */
        @Override
        public NonDisplayBasicItemConfiguration clone() {
            return new NonDisplayBasicItemConfiguration(displayName, new ArrayList<>(lore));
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setLore(List<String> lore) {
            this.lore = lore;
        }

        public String getDisplayName() {
            return displayName;
        }

        public List<String> getLore() {
            return lore;
        }

        public NonDisplayBasicItemConfiguration() {
        }

        /**
         * Stores the lore reference as passed.
         */
        public NonDisplayBasicItemConfiguration(String displayName, List<String> lore) {
            this.displayName = displayName;
            this.lore = lore;
        }
    }

    /**
     * Configuration for a single slot item with separate on and off states.
     */
    public static class SingleSlotItemStateConfiguration implements Cloneable {
        /**
         * A single int slot serves both states; only the material, custom model data and glow
         * differ between on and off.
         */
        @ConfigField
        protected int slot = 0;

        /**
         * Declared with the explicit path states.on.material; the three on fields and three off
         * fields all use paths under states.on and states.off.
         */
        @ConfigField(path = "states.on.material")
        protected ComplexMaterial stateOnMaterial = new ComplexMaterial(XMaterial.ENDER_PEARL);

        @ConfigField(path = "states.on.custom-model-data")
        protected int stateOnCustomModelData = 0;

        @ConfigField(path = "states.on.glow")
        protected boolean stateOnGlow = false;

        /**
         * The off-state material is also an ender pearl by default, so both states look the same
         * until they are configured.
         */
        @ConfigField(path = "states.off.material")
        protected ComplexMaterial stateOffMaterial = new ComplexMaterial(XMaterial.ENDER_PEARL);

        @ConfigField(path = "states.off.custom-model-data")
        protected int stateOffCustomModelData = 0;

        @ConfigField(path = "states.off.glow")
        protected boolean stateOffGlow = false;

        /**
         * The display name, lore and actions are shared by both states and copied unchanged into
         * either result of as.
         */
        @ConfigField
        protected String displayName = "&aCustom Display Name";

        @ConfigField
        protected List<String> lore = Lists.newArrayList(
                "&7This is a custom lore"
        );

        @ConfigField
        protected List<String> actions = Lists.newArrayList(
                "[MESSAGE] &7This is a custom action"
        );

        /**
         * Copies the slot by value, rebuilds each state's material separately when non-null, and
         * puts lore and actions into new ArrayLists.
         */
        @Override
        public SingleSlotItemStateConfiguration clone() {
            // Each material is null-checked on its own, so one state can have a null material
            // while the other is copied.
            return new SingleSlotItemStateConfiguration(slot, stateOnMaterial == null ? null : new ComplexMaterial(stateOnMaterial.getMaterial(), stateOnMaterial.getTexture()), stateOnCustomModelData, stateOnGlow, stateOffMaterial == null ? null : new ComplexMaterial(stateOffMaterial.getMaterial(), stateOffMaterial.getTexture()), stateOffCustomModelData, stateOffGlow, displayName, new ArrayList<>(lore), new ArrayList<>(actions));
        }

        /**
         * Flattens this object into one SingleSlotItemConfiguration. true takes the on-state
         * material, custom model data and glow, and false takes the off-state ones; slot, display
         * name, lore and actions come from the shared fields. Example: with stateOnGlow true and
         * stateOffGlow false, as(true).isGlow() is true and as(false).isGlow() is false.
         */
        public SingleSlotItemConfiguration as(boolean state) {
            if (state) {
                // Each call builds fresh material and list objects, so editing the returned item's
                // material or lists leaves this configuration unchanged.
                return new SingleSlotItemConfiguration(slot, stateOnMaterial == null ? null : new ComplexMaterial(stateOnMaterial.getMaterial(), stateOnMaterial.getTexture()), stateOnCustomModelData, stateOnGlow, displayName, new ArrayList<>(lore), new ArrayList<>(actions));
            } else {
                // Builds the same way from the off-state values; a null lore or actions list
                // throws NullPointerException here as it does in clone.
                return new SingleSlotItemConfiguration(slot, stateOffMaterial == null ? null : new ComplexMaterial(stateOffMaterial.getMaterial(), stateOffMaterial.getTexture()), stateOffCustomModelData, stateOffGlow, displayName, new ArrayList<>(lore), new ArrayList<>(actions));
            }
        }

        public void setSlot(int slot) {
            this.slot = slot;
        }

        public void setStateOnMaterial(ComplexMaterial stateOnMaterial) {
            this.stateOnMaterial = stateOnMaterial;
        }

        public void setStateOnCustomModelData(int stateOnCustomModelData) {
            this.stateOnCustomModelData = stateOnCustomModelData;
        }

        public void setStateOnGlow(boolean stateOnGlow) {
            this.stateOnGlow = stateOnGlow;
        }

        public void setStateOffMaterial(ComplexMaterial stateOffMaterial) {
            this.stateOffMaterial = stateOffMaterial;
        }

        public void setStateOffCustomModelData(int stateOffCustomModelData) {
            this.stateOffCustomModelData = stateOffCustomModelData;
        }

        public void setStateOffGlow(boolean stateOffGlow) {
            this.stateOffGlow = stateOffGlow;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setLore(List<String> lore) {
            this.lore = lore;
        }

        public void setActions(List<String> actions) {
            this.actions = actions;
        }

        public int getSlot() {
            return slot;
        }

        public ComplexMaterial getStateOnMaterial() {
            return stateOnMaterial;
        }

        public int getStateOnCustomModelData() {
            return stateOnCustomModelData;
        }

        public boolean isStateOnGlow() {
            return stateOnGlow;
        }

        public ComplexMaterial getStateOffMaterial() {
            return stateOffMaterial;
        }

        public int getStateOffCustomModelData() {
            return stateOffCustomModelData;
        }

        public boolean isStateOffGlow() {
            return stateOffGlow;
        }

        public String getDisplayName() {
            return displayName;
        }

        public List<String> getLore() {
            return lore;
        }

        public List<String> getActions() {
            return actions;
        }

        /**
         * Keeps the defaults: slot 0, ender pearl for both states with no glow and model data 0.
         */
        public SingleSlotItemStateConfiguration() {
        }

        /**
         * Stores all ten values as passed; clone supplies it with copied materials and lists.
         */
        public SingleSlotItemStateConfiguration(int slot, ComplexMaterial stateOnMaterial, int stateOnCustomModelData, boolean stateOnGlow, ComplexMaterial stateOffMaterial, int stateOffCustomModelData, boolean stateOffGlow, String displayName, List<String> lore, List<String> actions) {
            this.slot = slot;
            this.stateOnMaterial = stateOnMaterial;
            this.stateOnCustomModelData = stateOnCustomModelData;
            this.stateOnGlow = stateOnGlow;
            this.stateOffMaterial = stateOffMaterial;
            this.stateOffCustomModelData = stateOffCustomModelData;
            this.stateOffGlow = stateOffGlow;
            this.displayName = displayName;
            this.lore = lore;
            this.actions = actions;
        }
    }

    /**
     * Configuration for an item with separate on and off states.
     */
    public static class ItemStateConfiguration implements Cloneable {
        /**
         * The default slot comes from the no-argument SlotCompound constructor, unlike the
         * defaults built from zeros in ItemConfiguration.
         */
        @ConfigField
        protected SlotCompound slot = new SlotCompound();

        /**
         * The on-state and off-state settings use the same states.on and states.off paths as in
         * SingleSlotItemStateConfiguration.
         */
        @ConfigField(path = "states.on.material")
        protected ComplexMaterial stateOnMaterial = new ComplexMaterial(XMaterial.ENDER_PEARL);

        @ConfigField(path = "states.on.custom-model-data")
        protected int stateOnCustomModelData = 0;

        @ConfigField(path = "states.on.glow")
        protected boolean stateOnGlow = false;

        @ConfigField(path = "states.off.material")
        protected ComplexMaterial stateOffMaterial = new ComplexMaterial(XMaterial.ENDER_PEARL);

        @ConfigField(path = "states.off.custom-model-data")
        protected int stateOffCustomModelData = 0;

        @ConfigField(path = "states.off.glow")
        protected boolean stateOffGlow = false;

        /**
         * The display name, lore and actions are shared by both states.
         */
        @ConfigField
        protected String displayName = "&aCustom Display Name";

        @ConfigField
        protected List<String> lore = Lists.newArrayList(
                "&7This is a custom lore"
        );

        @ConfigField
        protected List<String> actions = Lists.newArrayList(
                "[MESSAGE] &7This is a custom action"
        );

        /**
         * Rebuilds each non-null state material and copies lore and actions into new ArrayLists;
         * the other values are primitives or a String.
         */
        @Override
        public ItemStateConfiguration clone() {
            return new ItemStateConfiguration(slot, stateOnMaterial == null ? null : new ComplexMaterial(stateOnMaterial.getMaterial(), stateOnMaterial.getTexture()), stateOnCustomModelData, stateOnGlow, stateOffMaterial == null ? null : new ComplexMaterial(stateOffMaterial.getMaterial(), stateOffMaterial.getTexture()), stateOffCustomModelData, stateOffGlow, displayName, new ArrayList<>(lore), new ArrayList<>(actions));
        }

        /**
         * Turns the state pair into one ItemConfiguration. true picks the on-state material,
         * custom model data and glow, and false picks the off-state ones. Amount is fixed at 1,
         * and hideAttributes is false because the eight-argument constructor is used. Example:
         * as(false) with stateOffCustomModelData 5 gives getCustomModelData() 5 and getAmount() 1.
         */
        public ItemConfiguration as(boolean state) {
            if (state) {
                // The slot is cloned and the lists copied, so the result can be changed freely;
                // slot must be non-null here, since clone is called on it.
                return new ItemConfiguration(slot.clone(), stateOnMaterial == null ? null : new ComplexMaterial(stateOnMaterial.getMaterial(), stateOnMaterial.getTexture()), 1, stateOnCustomModelData, stateOnGlow, displayName, new ArrayList<>(lore), new ArrayList<>(actions));
            } else {
                // The off-state branch, built the same way from the off-state values.
                return new ItemConfiguration(slot.clone(), stateOffMaterial == null ? null : new ComplexMaterial(stateOffMaterial.getMaterial(), stateOffMaterial.getTexture()), 1, stateOffCustomModelData, stateOffGlow, displayName, new ArrayList<>(lore), new ArrayList<>(actions));
            }
        }

        public void setSlot(SlotCompound slot) {
            this.slot = slot;
        }

        public void setStateOnMaterial(ComplexMaterial stateOnMaterial) {
            this.stateOnMaterial = stateOnMaterial;
        }

        public void setStateOnCustomModelData(int stateOnCustomModelData) {
            this.stateOnCustomModelData = stateOnCustomModelData;
        }

        public void setStateOnGlow(boolean stateOnGlow) {
            this.stateOnGlow = stateOnGlow;
        }

        public void setStateOffMaterial(ComplexMaterial stateOffMaterial) {
            this.stateOffMaterial = stateOffMaterial;
        }

        public void setStateOffCustomModelData(int stateOffCustomModelData) {
            this.stateOffCustomModelData = stateOffCustomModelData;
        }

        public void setStateOffGlow(boolean stateOffGlow) {
            this.stateOffGlow = stateOffGlow;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setLore(List<String> lore) {
            this.lore = lore;
        }

        public void setActions(List<String> actions) {
            this.actions = actions;
        }

        public SlotCompound getSlot() {
            return slot;
        }

        public ComplexMaterial getStateOnMaterial() {
            return stateOnMaterial;
        }

        public int getStateOnCustomModelData() {
            return stateOnCustomModelData;
        }

        public boolean isStateOnGlow() {
            return stateOnGlow;
        }

        public ComplexMaterial getStateOffMaterial() {
            return stateOffMaterial;
        }

        public int getStateOffCustomModelData() {
            return stateOffCustomModelData;
        }

        public boolean isStateOffGlow() {
            return stateOffGlow;
        }

        public String getDisplayName() {
            return displayName;
        }

        public List<String> getLore() {
            return lore;
        }

        public List<String> getActions() {
            return actions;
        }

        /**
         * Keeps every default, including the no-argument slot.
         */
        public ItemStateConfiguration() {
        }

        /**
         * Stores all ten values by reference, without copying.
         */
        public ItemStateConfiguration(SlotCompound slot, ComplexMaterial stateOnMaterial, int stateOnCustomModelData, boolean stateOnGlow, ComplexMaterial stateOffMaterial, int stateOffCustomModelData, boolean stateOffGlow, String displayName, List<String> lore, List<String> actions) {
            this.slot = slot;
            this.stateOnMaterial = stateOnMaterial;
            this.stateOnCustomModelData = stateOnCustomModelData;
            this.stateOnGlow = stateOnGlow;
            this.stateOffMaterial = stateOffMaterial;
            this.stateOffCustomModelData = stateOffCustomModelData;
            this.stateOffGlow = stateOffGlow;
            this.displayName = displayName;
            this.lore = lore;
            this.actions = actions;
        }
    }
}
