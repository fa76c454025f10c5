package com.norsavo.phoenixcrates.menus;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixcrates.testsupport.ConsoleRun;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The virtual keys menu of Premium (in its limited mode here: keys and /virtualkeys stay
 * available), opened by the alternative command the default config.yml registers.
 */
class VirtualKeysMenuIT {

    private static ConsoleRun.Output out;

    @BeforeAll
    static void openTheMenu() throws Exception {
        ConsoleRun run = new ConsoleRun("PhoenixCrates");
        Path keys = Files.createDirectories(run.data().resolve("keys"));
        Files.writeString(keys.resolve("vkey.yml"), "identifier: vkey\nvirtual: true\n");
        out = run.run("@join Steve", "@op Steve", "@cmd Steve crates giveKey vkey Steve 3",
                "@cmd Steve virtualkeys", "@wait 400", "@menu Steve");
    }

    @Test
    void virtualKeysMenuListsTheKeysThePlayerHolds() {
        String menu = out.after("@menu Steve");
        assertTrue(menu.contains("Menu \"Your Virtual Keys\"") && menu.contains("TRIPWIRE_HOOK x3") && menu.contains("Amount: 3"), out.toString());
    }
}
