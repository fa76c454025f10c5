/*
 * Builds the plugin's action registry once, in a static initializer. It registers each action type
 * name with a lambda that builds the action from its parsed arguments and an inventory icon, then
 * maps those names to builder layouts or marks them as argument-free. DELAY is not registered here
 * and only gets its icon, so the factory must already know that type. Serialize and unserialize
 * simply delegate to the shared factory, which is why every action string goes through the same
 * set of names.
 */
package com.norsavo.phoenixcrates.actions;

import com.norsavo.phoenixcrates.actions.executors.CommandAction;
import com.norsavo.phoenixcrates.actions.executors.GoBackAction;
import com.norsavo.phoenixcrates.actions.executors.MessageAction;
import com.norsavo.phoenixcrates.actions.executors.OpenCrateAction;
import com.norsavo.phoenixcrates.actions.executors.PotionEffectAction;
import com.norsavo.phoenixcrates.actions.executors.SoundAction;
import com.norsavo.phoenixcrates.internal.Placeholders;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.builder.ActionBuilderRegistry;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.builder.types.CommandActionBuilderLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.builder.types.DelayActionBuilderLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.builder.types.GamemodeActionBuilderLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.builder.types.MessageActionBuilderLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.builder.types.PotionEffectActionBuilderLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.builder.types.SoundActionBuilderLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.builder.types.TitleActionBuilderLayout;
import com.norsavo.phoenixcrates.lib.common.utils.actions.Action;
import com.norsavo.phoenixcrates.lib.common.utils.actions.ActionsFactory;
import com.norsavo.phoenixcrates.lib.common.utils.actions.common.ActionBarAction;
import com.norsavo.phoenixcrates.lib.common.utils.actions.common.ActionPlaceholders;
import com.norsavo.phoenixcrates.lib.common.utils.actions.common.CloseInventoryAction;
import com.norsavo.phoenixcrates.lib.common.utils.actions.common.GamemodeAction;
import com.norsavo.phoenixcrates.lib.common.utils.actions.common.TitleAction;

import org.bukkit.Material;

public final class Actions {

    /**
     * Adapts Placeholders::setPlaceholders to the ActionPlaceholders interface, and only the
     * ACTION_BAR and TITLE actions receive it for placeholder substitution.
     */
    private static final ActionPlaceholders PLACEHOLDERS = Placeholders::setPlaceholders;
    private static final ActionsFactory INSTANCE;
    private static final ActionBuilderRegistry BUILDERS;

    static {
        // The factory is filled before the builder registry is made, because that registry is
        // constructed from it.
        INSTANCE = new ActionsFactory();
        // Each lambda builds a fresh action from the arguments of one parsed entry, and icon() is
        // chained on the type object that registerAction returns.
        INSTANCE.registerAction("ACTION_BAR", arguments -> new ActionBarAction(arguments, PLACEHOLDERS))
                .icon(Material.NAME_TAG);
        INSTANCE.registerAction("CLOSE_INVENTORY", arguments -> new CloseInventoryAction())
                .icon(Material.BARRIER);
        INSTANCE.registerAction("COMMAND", arguments -> new CommandAction(arguments))
                .icon(Material.COMMAND_BLOCK);
        INSTANCE.registerAction("GAMEMODE", arguments -> new GamemodeAction(arguments))
                .icon(Material.DIAMOND_PICKAXE);
        INSTANCE.registerAction("MESSAGE", arguments -> new MessageAction(arguments))
                .icon(Material.PAPER);
        INSTANCE.registerAction("POTION_EFFECT", arguments -> new PotionEffectAction(arguments))
                .icon(Material.POTION);
        INSTANCE.registerAction("SOUND", arguments -> new SoundAction(arguments))
                .icon(Material.NOTE_BLOCK);
        INSTANCE.registerAction("TITLE", arguments -> new TitleAction(arguments, PLACEHOLDERS))
                .icon(Material.OAK_SIGN);
        // OPEN, GOBACK and CLOSE_INVENTORY ignore their arguments and always build an action with
        // no settings.
        INSTANCE.registerAction("OPEN", arguments -> new OpenCrateAction())
                .icon(Material.ENDER_CHEST);
        INSTANCE.registerAction("GOBACK", arguments -> new GoBackAction())
                .icon(Material.ARROW);
        // Looks up the existing DELAY type only to give it an icon, and this relies on the factory
        // already defining it.
        INSTANCE.getTypeByNameOrNull("DELAY").icon(Material.CLOCK);

        BUILDERS = new ActionBuilderRegistry(INSTANCE);
        // ACTION_BAR and MESSAGE share the message layout, since both carry a single text
        // argument.
        BUILDERS.register("ACTION_BAR", MessageActionBuilderLayout::new);
        BUILDERS.register("MESSAGE", MessageActionBuilderLayout::new);
        BUILDERS.register("COMMAND", CommandActionBuilderLayout::new);
        BUILDERS.register("GAMEMODE", GamemodeActionBuilderLayout::new);
        BUILDERS.register("POTION_EFFECT", PotionEffectActionBuilderLayout::new);
        BUILDERS.register("SOUND", SoundActionBuilderLayout::new);
        BUILDERS.register("TITLE", TitleActionBuilderLayout::new);
        BUILDERS.register("DELAY", DelayActionBuilderLayout::new);
        // The three instant types are the ones whose constructors take no arguments, so they need
        // no layout to fill in.
        BUILDERS.registerInstant("CLOSE_INVENTORY");
        BUILDERS.registerInstant("OPEN");
        BUILDERS.registerInstant("GOBACK");
    }

    /**
     * Get the actions factory
     */
    public static ActionsFactory getFactory() {
        return INSTANCE;
    }

    public static ActionBuilderRegistry getBuilders() {
        return BUILDERS;
    }

    /**
     * Unserialize an action
     */
    public static Action unserialize(String format) {
        // The string must start with a type name registered above for the factory to resolve it.
        return INSTANCE.unserialize(format);
    }

    /**
     * Serialize an action
     */
    public static String serialize(Action action) {
        return INSTANCE.serialize(action);
    }
}
