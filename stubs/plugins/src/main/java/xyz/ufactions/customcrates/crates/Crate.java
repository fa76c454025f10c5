// Stand-in for the CustomCrates API: a crate and its settings.
package xyz.ufactions.customcrates.crates;

public class Crate {

    private final CrateSettings settings;

    public Crate(CrateSettings settings) {
        this.settings = settings;
    }

    public CrateSettings getSettings() {
        return settings;
    }
}
