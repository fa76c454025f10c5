// Stand-in for the ExcellentCrates API: how often one player may win a reward (-1: no limit).
package su.nightexpress.excellentcrates.crate.impl;

public class RewardLimit {

    private final int amount;

    public RewardLimit(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
