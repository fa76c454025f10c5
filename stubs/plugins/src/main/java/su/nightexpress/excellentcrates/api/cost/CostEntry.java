// Stand-in for the ExcellentCrates API: one part of a cost.
package su.nightexpress.excellentcrates.api.cost;

public interface CostEntry {

    int getAmount();
}
