package com.norsavo.phoenixcrates.registries.rewards;

import com.norsavo.phoenixcrates.api.reward.BaseReward;

/**
 * Pipeline that transforms the raw weight of a {@link BaseReward} into a normalized selection
 * probability.
 *
 * <p>A built-in default pipeline computes:
 * <pre>{@code
 * chance = rewardWeight / sum(allRewardsWeights) * 100
 * }</pre>
 *
 * <p>Additional {@code RewardChancePipeline}s can be registered via
 * {@link PipelineRegistry#register(Class, String, Pipeline)} or
 * {@link PipelineRegistry#registerAfter(Class, String, String, Pipeline)} to modify or replace this
 * behavior.
 *
 * <p>The metadata keys that pipelines can read from the context are declared in
 * {@link RewardChanceMetadataKeys}.</p>
 *
 * @see PipelineRegistry
 * @see RewardChanceContext
 */
@FunctionalInterface
@Deprecated
public interface RewardChancePipeline extends Pipeline<BaseReward> {
    // The contract is identical to Pipeline<BaseReward>.
}
