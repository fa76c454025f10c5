package com.norsavo.phoenixcrates.lib.common.utils.actions;

import com.norsavo.phoenixcrates.api.sdk.plugin.Plugin;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.actions.common.DelayAction;
import com.norsavo.phoenixcrates.lib.common.utils.actions.exceptions.ActionExecutionArgumentException;
import com.norsavo.phoenixcrates.lib.common.utils.actions.exceptions.ActionExecutionException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Runs lists of actions for a player.
 */
public class ActionsFacade {

    /**
     * Every entry is unserialized before the first action runs; they run in the collection's
     * order.
     */
    public static void executeSerializedActions(ActionsFactory factory, Plugin plugin, Collection<String> serializedActions, Player player) {
        List<Action> actions = new ArrayList<>();
        for (String rawAction : serializedActions) {
            actions.add(factory.unserialize(rawAction));
        }
        executeActions(plugin, actions, player);
    }

    /**
     * For callers that hold the Bukkit plugin: runs the actions for the running plugin.
     */
    public static void executeSerializedActions(ActionsFactory factory, JavaPlugin plugin, Collection<String> serializedActions, Player player) {
        executeSerializedActions(factory, (Plugin) Utilities.getPluginInstance(), serializedActions, player);
    }

    /**
     * A DELAY of n seconds runs the rest of the list n*20 ticks later (a delay under one tick is
     * skipped). An action with a missing argument is reported to the player and logged, and the
     * rest still run; any other failure ends the run.
     */
    public static void executeActions(Plugin plugin, Collection<Action> actions, Player player) {
        List<Action> remaining = new ArrayList<>(actions);
        for (Action action : actions) {
            remaining.remove(0);
            if (action instanceof DelayAction) {
                int delayTicks = (int) (((DelayAction) action).getDelaySeconds() * 20);
                if (delayTicks > 0) {
                    plugin.getScheduler().runSync(() -> executeActions(plugin, remaining, player), delayTicks);
                    return;
                }
                continue;
            }
            try {
                action.execute(new ActionExecutor(action, plugin, player));
            } catch (ActionExecutionArgumentException e) {
                player.sendMessage("§cAn error occurred while processing an action:");
                player.sendMessage("§7Invalid arguments for action \"" + action.getName() + "\". Expected syntax: " + action.getArgumentsSyntax());
                plugin.getLogger().warn("Invalid arguments for action \"" + action.getName() + "\". Expected syntax: " + action.getArgumentsSyntax());
            } catch (ActionExecutionException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
