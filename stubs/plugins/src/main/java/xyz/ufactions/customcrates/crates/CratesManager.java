// Stand-in for the CustomCrates API: the loaded crates.
package xyz.ufactions.customcrates.crates;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CratesManager {

    private final List<Crate> crates;

    public CratesManager(List<Crate> crates) {
        this.crates = crates;
    }

    public Collection<Crate> getCrates() {
        return Collections.unmodifiableList(crates);
    }
}
