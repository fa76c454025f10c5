// Stand-in for the AquaticCrates API: a crate.
package gg.aquatic.aquaticcrates.api.crate;

public abstract class Crate {

    public abstract String getIdentifier();

    public abstract String getDisplayName();
}
