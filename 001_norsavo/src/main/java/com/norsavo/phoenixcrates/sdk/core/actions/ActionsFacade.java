/*
 * Runs actions in order for an actor, first parsing serialized text when given strings. A delay
 * action pauses the run by scheduling the remaining actions on the plugin's scheduler and
 * returning. Argument errors are reported to the actor and the log, and the loop goes on to the
 * next action.
 */
package com.norsavo.phoenixcrates.sdk.core.actions;

import com.norsavo.phoenixcrates.api.sdk.exceptions.ActionExecutionArgumentException;
import com.norsavo.phoenixcrates.api.sdk.exceptions.ActionExecutionException;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.plugin.Plugin;
import com.norsavo.phoenixcrates.sdk.core.actions.internal.DelayAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ActionsFacade {
    public static void executeSerializedActions(ActionsFactory factory, Plugin plugin, Collection<String> serializedActions, Actor actor) {
        List<Action> actions = new ArrayList<>();
        for (String rawAction : serializedActions) {
            actions.add(factory.unserialize(rawAction));
        }

        executeActions(plugin, actions, actor);
    }

    public static void executeActions(Plugin plugin, Collection<Action> actions, Actor actor) {
        List<Action> copy = new ArrayList<>(actions);
        for (Action action : actions) {
            // After this removal, copy holds only the actions after the current one, so a delay
            // hands exactly the remainder to the scheduled re-run.
            copy.remove(action);

            if (action instanceof DelayAction) {
                double delay = ((DelayAction) action).getDelaySeconds();
                // 20 ticks per second; the remaining actions are scheduled after the delay
                int delayTicks = (int) (delay * 20);
                // Delays under one tick truncate to zero: 0.04 s gives 0, so the delay is skipped
                // and the run carries on at once, while 0.5 s gives 10 ticks.
                if (delayTicks > 0) {
                    plugin.getScheduler().runSync(() -> executeActions(plugin, copy, actor), delayTicks);
                    return;
                }
                continue;
            }

            try {
                action.execute(new ActionExecutor(action, plugin, actor));
            } catch (ActionExecutionArgumentException e) {
                actor.sendMessage("§cAn error occurred while processing an action:");
                actor.sendMessage("§7Invalid arguments for action \"" + action.getName() + "\". Expected syntax: " + action.getArgumentsSyntax());
                plugin.getLogger().warn("Invalid arguments for action \"" + action.getName() + "\". Expected syntax: " + action.getArgumentsSyntax());
            } catch (ActionExecutionException e) {
                // Any other execution failure is rethrown unchecked, which ends this run, so later
                // actions do not execute.
                throw new RuntimeException(e);
            }
        }
    }
}
