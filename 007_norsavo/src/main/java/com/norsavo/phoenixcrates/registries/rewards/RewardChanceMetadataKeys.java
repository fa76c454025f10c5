package com.norsavo.phoenixcrates.registries.rewards;

/**
 * String constants for the metadata keys that {@link RewardChancePipeline} implementations can
 * retrieve from
 * {@link PipelineContext PipelineContext<BaseReward>}.
 *
 * <p>Using them in third-party or custom reward chance pipelines avoids magic-string usage.
 *
 * <pre>{@code
 * // Inside a Pipeline, read the available rewards to compute normalized chance:
 * final List<?> rewards = context.get(RewardChanceMetadataKeys.AVAILABLE_REWARDS, List.class);
 * }</pre>
 *
 * @see RewardChanceContext
 * @see PipelineContext
 */
public final class RewardChanceMetadataKeys {

    /**
     * Metadata key holding the full {@code List<? extends BaseReward>} used to normalize the
     * current reward's weight. Value type: {@code List<? extends BaseReward>}.
     */
    public static final String AVAILABLE_REWARDS = "availableRewards";

    /**
     * Metadata key holding the {@link org.bukkit.entity.Player} who opened the crate. Value type:
     * {@link org.bukkit.entity.Player}. May be {@code null}.
     */
    public static final String VIEWER = "viewer";

    /**
     * Constant holder only. The built-in stage uses the literal "availableRewards", not this
     * constant, so both must change together.
     */
    private RewardChanceMetadataKeys() {}
}
