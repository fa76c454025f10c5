// Stand-in for the AdvancedCrates API: the loaded crates.
package me.PM2.AdvancedCrates.cratesHandler;

import java.util.Collections;
import java.util.Set;

public class CratesHandler {

    private final Set<Crate> crates;

    public CratesHandler(Set<Crate> crates) {
        this.crates = crates;
    }

    public Set<Crate> getCratesSet() {
        return Collections.unmodifiableSet(crates);
    }
}
