package com.norsavo.phoenixcrates.registries.rewards;

import com.norsavo.phoenixcrates.api.reward.BaseReward;

import java.util.List;

import org.bukkit.entity.Player;

/**
 * Convenience wrapper around {@link PipelineContext PipelineContext<BaseReward>} that pre-populates
 * the metadata keys expected by reward chance pipelines ({@link RewardChanceMetadataKeys}).
 *
 * <p>Plugin developers writing new {@link RewardChancePipeline} stages can rely on
 * {@code availableRewards} and {@code viewer} being present in contexts created here.
 *
 * @see RewardChancePipeline
 * @see RewardChanceMetadataKeys
 * @see PipelineContext
 */
@Deprecated
public final class RewardChanceContext {

    /**
     * The only state; this class adds nothing beyond pre-filling the context.
     */
    private final PipelineContext<BaseReward> value;

    /**
     * Creates a new {@link RewardChanceContext} pre-populated with all metadata needed by the default
     * and custom pipelines.
     *
     * @param basereward the {@link BaseReward} whose chance is being calculated
     * @param allRewards all rewards in the same pool, used to normalize the weight
     * @param viewer the player opening the crate; may be {@code null} (though the default pipeline
     *     does not use it, custom pipelines may)
     */
    public RewardChanceContext(
            BaseReward basereward, List<? extends BaseReward> allRewards, Player viewer) {
        // The list reference is stored as given, so stages see later changes to it. A null list is
        // stored too and makes the built-in stage throw IllegalStateException. A null viewer is
        // allowed, but get(VIEWER, Player.class) throws on it, so read it with the one-argument
        // get.
        this.value =
                PipelineContext.<BaseReward>of(basereward)
                        .put(RewardChanceMetadataKeys.AVAILABLE_REWARDS, allRewards)
                        .put(RewardChanceMetadataKeys.VIEWER, viewer);
    }

    /**
     * Returns the underlying {@link PipelineContext} storing the target reward and its metadata.
     *
     * @return the populated {@link PipelineContext PipelineContext<BaseReward>}
     */
    public PipelineContext<BaseReward> getValue() {
        return this.value;
    }
}
