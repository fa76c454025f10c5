// Stand-in for the ExcellentCrates API: the loaded crates.
package su.nightexpress.excellentcrates.crate;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import su.nightexpress.excellentcrates.crate.impl.Crate;

public class CrateManager {

    private final List<Crate> crates;

    public CrateManager(List<Crate> crates) {
        this.crates = crates;
    }

    public Collection<Crate> getCrates() {
        return Collections.unmodifiableList(crates);
    }
}
