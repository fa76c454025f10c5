// Stand-in for the AquaticCrates API: the loaded crates by identifier.
package gg.aquatic.aquaticcrates.api.crate;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CrateHandler {

    public static final CrateHandler INSTANCE = new CrateHandler();

    private final Map<String, Crate> crates = new LinkedHashMap<>();

    private CrateHandler() {
    }

    public Map<String, Crate> getCrates() {
        return crates;
    }
}
