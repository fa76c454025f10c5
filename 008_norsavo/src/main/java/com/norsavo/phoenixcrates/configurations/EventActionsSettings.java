/*
 * Holds four lists of action strings, one per event (open, win, close, denied), each bound to its
 * configuration path by ConfigField and exposed through Lombok getters and setters. copy produces
 * an instance whose lists can change without affecting the source.
 */
package com.norsavo.phoenixcrates.configurations;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class EventActionsSettings {
    @ConfigField(path = "open", compact = true)
    private List<String> open = new ArrayList<>();

    @ConfigField(path = "win", compact = true)
    private List<String> win = new ArrayList<>();

    @ConfigField(path = "close", compact = true)
    private List<String> close = new ArrayList<>();

    @ConfigField(path = "denied", compact = true)
    private List<String> denied = new ArrayList<>();

    /**
     * Each list is copied into a new ArrayList, so adding to or removing from the copy leaves this
     * instance unchanged; a list set to null becomes an empty list, so the copy never holds null
     * lists.
     */
    public EventActionsSettings copy() {
        EventActionsSettings copy = new EventActionsSettings();
        copy.open = open == null ? new ArrayList<>() : new ArrayList<>(open);
        copy.win = win == null ? new ArrayList<>() : new ArrayList<>(win);
        copy.close = close == null ? new ArrayList<>() : new ArrayList<>(close);
        copy.denied = denied == null ? new ArrayList<>() : new ArrayList<>(denied);
        return copy;
    }
}
