/*
 * Names a kind of action and turns a raw argument array into an Action of that kind.
 */
package com.norsavo.phoenixcrates.sdk.core.actions;

import lombok.Getter;
import lombok.ToString;

@ToString
@Getter
public abstract class ActionType {
    protected final String name;

    public ActionType(String name) {
        this.name = name;
    }

    public abstract Action createAction(String[] arguments);
}
