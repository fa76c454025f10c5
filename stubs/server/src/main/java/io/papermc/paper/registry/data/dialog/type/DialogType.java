// Stand-in for the Paper API: the kind of a dialog; here, buttons in columns with an exit button.
package io.papermc.paper.registry.data.dialog.type;

import io.papermc.paper.registry.data.dialog.ActionButton;

import java.util.List;

public interface DialogType {
    static MultiActionType multiAction(List<ActionButton> actions, ActionButton exitAction, int columns) {
        return new MultiActionType(List.copyOf(actions), exitAction, columns);
    }

    /** Several buttons, an optional exit button and a column count. */
    final class MultiActionType implements DialogType {
        private final List<ActionButton> actions;
        private final ActionButton exitAction;
        private final int columns;

        MultiActionType(List<ActionButton> actions, ActionButton exitAction, int columns) {
            this.actions = actions;
            this.exitAction = exitAction;
            this.columns = columns;
        }

        public List<ActionButton> actions() {
            return actions;
        }

        public ActionButton exitAction() {
            return exitAction;
        }

        public int columns() {
            return columns;
        }
    }
}
