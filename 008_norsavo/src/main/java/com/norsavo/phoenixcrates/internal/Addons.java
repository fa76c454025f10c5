/*
 * Constant holder: each feature key is built once by Key.of from its string id, and the
 * linked-addon ids are plain dotted strings; nothing here holds state or runs logic beyond these
 * initializers.
 */
package com.norsavo.phoenixcrates.internal;

/**
 * Keys of the PhoenixCrates addon features, and the ids of the linked addons.
 */
public final class Addons {
    /**
     * The private constructor stops the class from being instantiated, so the constants can only
     * be reached statically.
     */
    private Addons() {}

    public static final Key CLAIM = Key.of("CRATE_CLAIM");
    public static final Key MASS_OPENING = Key.of("CRATE_MASS_OPENING");
    public static final Key MASS_OPENING_SETTINGS = Key.of("CRATE_MASS_OPENING_SETTINGS");
    public static final Key MASS_OPENING_PAID = Key.of("CRATE_MASS_OPENING_PAID");
    public static final Key RARITIES = Key.of("CRATE_RARITIES");
    public static final Key LOOTBOX = Key.of("CRATE_LOOTBOX");
    public static final Key LAST_WINNER = Key.of("CRATE_LAST_WINNER");
    /**
     * IP_LIMIT and REWARD_ON_LOOP pass ids without the CRATE_ prefix that most other keys use; the
     * id is the string given to Key.of, not the field name.
     */
    public static final Key IP_LIMIT = Key.of("IP_LIMIT");
    public static final Key REWARD_ON_LOOP = Key.of("REWARD_ON_LOOP");
    public static final Key MILESTONES = Key.of("CRATE_MILESTONES");

    public static final Key ACTION_GIVE_KEY_ALL = Key.of("ACTION_GIVE_KEY_ALL");
    public static final Key ACTION_GIVE_CRATE_ALL = Key.of("ACTION_GIVE_CRATE_ALL");
    public static final Key ACTION_SHARE_PLAYERS_ONLINE = Key.of("ACTION_SHARE_PLAYERS_ONLINE");
    /**
     * Its id ACTION_REWARD_ON_LOOP differs from the REWARD_ON_LOOP id above, so the two keys stay
     * separate.
     */
    public static final Key ACTION_REWARD_ON_LOOP = Key.of("ACTION_REWARD_ON_LOOP");

    public static final Key RARITY_REWARD_DISPLAY = Key.of("CRATE_RARITY_REWARD_DISPLAY");
    public static final Key RARITY_REQUIRED_KEYS = Key.of("CRATE_RARITY_REQUIRED_KEYS");
    public static final Key RARITY_GROUP_REWARDS = Key.of("CRATE_RARITY_GROUP_REWARDS");
    public static final Key RARITY_DISPLAY_ITEM = Key.of("CRATE_RARITY_DISPLAY_ITEM");
    public static final Key RARITY_DISPLAY_NAME = Key.of("CRATE_RARITY_DISPLAY_NAME");
    public static final Key RARITY_PREVIEW_MENU = Key.of("CRATE_RARITY_PREVIEW_MENU");
    /**
     * Here the field name and its id put their words in a different order:
     * REWARD_RARITY_IDENTIFIER carries CRATE_RARITY_REWARD_IDENTIFIER, so renaming the field
     * leaves the id unchanged.
     */
    public static final Key REWARD_RARITY_IDENTIFIER = Key.of("CRATE_RARITY_REWARD_IDENTIFIER");
    public static final Key KEY_RARITY_IDENTIFIERS = Key.of("CRATE_KEY_RARITY_IDENTIFIERS");
    public static final Key REWARD_RARITY_OPENING_PHASE = Key.of("CRATE_RARITY_REWARD_OPENING_PHASE");
    public static final Key REWARD_RARITY_WIN_ACTIONS = Key.of("CRATE_RARITY_REWARD_WIN_ACTIONS");

    /** Linked-addon ids. */
    public static final String LINKED_LOOTBOX_TOGGLE = "crate.lootbox.enabled";
    /**
     * These ids are lowercase and dot-separated, unlike the uppercase underscore ids of the keys
     * above.
     */
    public static final String LINKED_REWARD_RARITY_EDITOR = "crate.reward.rarity.editor";
    public static final String LINKED_KEY_RARITY_EDITOR = "crate.key.rarity.editor";
    public static final String LINKED_RARITIES_EDITOR = "rarities.editor";
    public static final String LINKED_RARITY_DISPLAY_ITEM = "rarity.group.display-item";
    public static final String LINKED_RARITY_PREVIEW_MENU = "rarity.group.preview-menu";
}
