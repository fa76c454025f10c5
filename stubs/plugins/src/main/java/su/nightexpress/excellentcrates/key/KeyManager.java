// Stand-in for the ExcellentCrates API: the loaded keys.
package su.nightexpress.excellentcrates.key;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class KeyManager {

    private final List<CrateKey> keys;

    public KeyManager(List<CrateKey> keys) {
        this.keys = keys;
    }

    public Collection<CrateKey> getKeys() {
        return Collections.unmodifiableList(keys);
    }
}
