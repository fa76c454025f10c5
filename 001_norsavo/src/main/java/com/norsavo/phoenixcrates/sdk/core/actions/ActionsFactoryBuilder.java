/*
 * Registers actions on an existing factory from callbacks, so an action can be defined by a lambda
 * instead of an Action subclass. Each action call registers immediately, and build only returns
 * that same factory.
 */
package com.norsavo.phoenixcrates.sdk.core.actions;

import com.norsavo.phoenixcrates.api.sdk.exceptions.ActionExecutionArgumentException;
import com.norsavo.phoenixcrates.api.sdk.exceptions.ActionExecutionException;

public class ActionsFactoryBuilder {
    private final ActionsFactory factory;

    public ActionsFactoryBuilder(ActionsFactory factory) {
        this.factory = factory;
    }

    public ActionsFactoryBuilder action(String name, ActionBuilderInterface executor) {
        // Each created action wraps its argument array in ActionArguments and forwards execution
        // to the callback.
        this.factory.registerAction(name, arguments -> new Action(name, arguments) {
            @Override
            public void execute(ActionExecutor ex) throws ActionExecutionException {
                executor.execute(ex, new ActionArguments(arguments));
            }

            @Override
            public String getArgumentsSyntax() {
                // Because the syntax is empty, argument errors from these actions show no expected
                // syntax in ActionsFacade's message.
                return "";
            }
        });

        return this;
    }

    public ActionsFactory build() {
        return this.factory;
    }

    public interface ActionBuilderInterface {
        void execute(ActionExecutor context, ActionArguments arguments) throws ActionExecutionException;
    }

    public static class ActionArguments {
        private final String[] arguments;

        public ActionArguments(String[] arguments) {
            this.arguments = arguments;
        }

        /**
         * Uses the same bounds rule as Action.getArgument: an out-of-range index throws here,
         * while the two-argument get returns the default instead.
         */
        public String get(int index) throws ActionExecutionArgumentException {
            if (index < 0 || index >= arguments.length) {
                throw new ActionExecutionArgumentException();
            }
            return arguments[index];
        }

        public String get(int index, String defaultValue) {
            return index < 0 || index >= arguments.length ? defaultValue : arguments[index];
        }
    }
}
