package com.norsavo.phoenixcrates.internal;

import java.util.List;

import lombok.Getter;

/**
 * A problem that prevents the plugin from starting. Carries the lines to show
 * the admin; the exception message joins them with spaces.
 */
@Getter
public class StartupProblem extends Exception {

    private final List<String> lines;

    public StartupProblem(List<String> lines, Throwable cause) {
        // The lines ["Bad config.", "See log."] give the message "Bad config. See log."
        super(String.join(" ", lines), cause);
        this.lines = lines;
    }
}
