// Stand-in for the CrazyCrates API: the loaded crates.
package com.badbones69.crazycrates.api.objects;

import java.util.Collections;
import java.util.List;

public class CrateManager {

    private final List<Crate> crates;

    public CrateManager(List<Crate> crates) {
        this.crates = crates;
    }

    public List<Crate> getCrates() {
        return Collections.unmodifiableList(crates);
    }
}
