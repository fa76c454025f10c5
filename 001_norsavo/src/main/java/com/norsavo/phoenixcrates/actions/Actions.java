/*
 * Holds one shared ActionsFactory and registers ten named action constructors on it when the class
 * is first loaded. The static serialize and unserialize methods delegate to that same instance.
 * Each registered name maps to a lambda that builds the matching executor from an argument array.
 */
package com.norsavo.phoenixcrates.actions;

import com.norsavo.phoenixcrates.actions.executors.ActionBarAction;
import com.norsavo.phoenixcrates.actions.executors.CloseInventoryAction;
import com.norsavo.phoenixcrates.actions.executors.CommandAction;
import com.norsavo.phoenixcrates.actions.executors.GamemodeAction;
import com.norsavo.phoenixcrates.actions.executors.GoBackAction;
import com.norsavo.phoenixcrates.actions.executors.MessageAction;
import com.norsavo.phoenixcrates.actions.executors.OpenCrateAction;
import com.norsavo.phoenixcrates.actions.executors.PotionEffectAction;
import com.norsavo.phoenixcrates.actions.executors.SoundAction;
import com.norsavo.phoenixcrates.actions.executors.TitleAction;
import com.norsavo.phoenixcrates.lib.common.utils.actions.Action;
import com.norsavo.phoenixcrates.lib.common.utils.actions.ActionsFactory;

public final class Actions {

    /**
     * Created and filled in the static initializer, so every registration is in place before any
     * static method here can return it or delegate to it.
     */
    private static final ActionsFactory INSTANCE;

    static {
        INSTANCE = new ActionsFactory();

        INSTANCE.registerAction("ACTION_BAR", arguments -> new ActionBarAction(arguments));
        // CLOSE_INVENTORY, OPEN and GOBACK discard the arguments array instead of passing it to
        // their constructors.
        INSTANCE.registerAction("CLOSE_INVENTORY", arguments -> new CloseInventoryAction());
        INSTANCE.registerAction("COMMAND", arguments -> new CommandAction(arguments));
        INSTANCE.registerAction("GAMEMODE", arguments -> new GamemodeAction(arguments));
        INSTANCE.registerAction("MESSAGE", arguments -> new MessageAction(arguments));
        INSTANCE.registerAction("POTION_EFFECT", arguments -> new PotionEffectAction(arguments));
        INSTANCE.registerAction("SOUND", arguments -> new SoundAction(arguments));
        INSTANCE.registerAction("TITLE", arguments -> new TitleAction(arguments));
        INSTANCE.registerAction("OPEN", arguments -> new OpenCrateAction());
        INSTANCE.registerAction("GOBACK", arguments -> new GoBackAction());
    }

    public static ActionsFactory getFactory() {
        return INSTANCE;
    }

    /**
     * Delegates the parsing of a formatted action string to the shared factory.
     */
    public static Action unserialize(final String format) {
        return INSTANCE.unserialize(format);
    }

    public static String serialize(final Action action) {
        return INSTANCE.serialize(action);
    }

}
