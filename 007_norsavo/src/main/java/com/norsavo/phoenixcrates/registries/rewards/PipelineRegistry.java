package com.norsavo.phoenixcrates.registries.rewards;

import com.norsavo.phoenixcrates.api.reward.BaseReward;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Global registry that holds ordered pipelines for any target type, keyed by pipeline ID within each
 * logical pipeline id.
 *
 * <p>A default pipeline is registered for
 * {@link BaseReward} named by {@code "main"} (see {@link #getMainPipelineId()}) that computes the
 * normalized chance of a reward within a given pool of rewards:
 * <pre>
 *     {@code chance = rewardWeight / sum(allRewardsWeight) * 100}</pre>
 *
 * <p>Additional pipelines can be registered using
 * {@link #register(Class, String, Pipeline)} or
 * {@link #registerAfter(Class, String, String, Pipeline)}.
 *
 * <p>Thread safety: {@link #register}, {@link #registerAfter}, {@link #unregister} and
 * {@link #calculate} are synchronized.
 *
 * @see Pipeline
 * @see PipelineContext
 */
public final class PipelineRegistry {

    /**
     * Pipeline id for the built-in default pipeline. Additional pipelines can be chained after this using
     * {@link #registerAfter(Class, String, String, Pipeline)}.
     */
    private static final String MAIN_PIPELINE_ID = "main";

    /**
     * Used by the deprecated overloads that take no targetId. Pipelines registered there go to a
     * different bucket and never run for REWARD_CHANCE_TARGET_ID.
     */
    private static final String DEFAULT_TARGET_ID = "default";
    private static final String REWARD_CHANCE_TARGET_ID = "reward:calculate-chance";

    /** Per-target map: target class -> target id -> ordered pipelines. */
    private static final Map<Class<?>, Map<String, PipelineBucket<?>>> BUCKETS =
            new LinkedHashMap<Class<?>, Map<String, PipelineBucket<?>>>();

    static {
        // Register the built-in default pipeline for reward chance calculation.
        register(
                BaseReward.class,
                REWARD_CHANCE_TARGET_ID,
                MAIN_PIPELINE_ID,
                (context, currentValue) -> {
                    // This stage ignores currentValue and overwrites whatever earlier stages
                    // produced. Stages after it still run, starting from this result.
                    if (context == null || context.getTarget() == null) return 0.0D;

                    final BaseReward reward = context.getTarget();
                    // This throws IllegalStateException if the key is absent or null, or if its
                    // value is not a List. The literal must match
                    // RewardChanceMetadataKeys.AVAILABLE_REWARDS. A non-BaseReward element throws
                    // ClassCastException in the loop below.
                    final List<BaseReward> rewards = context.get("availableRewards", List.class);
                    if (rewards.isEmpty()) return 0.0D;

                    double totalWeight = 0.0D;
                    // Negative weights count as 0, so they neither shrink the total nor give a
                    // negative chance. Example: weights 2, 6 and -3 give a total of 8.
                    for (final BaseReward r : rewards) totalWeight += Math.max(0.0D, r.getWeight());
                    // This avoids dividing by zero when every weight is 0 or negative.
                    if (totalWeight <= 0.0D) return 0.0D;

                    // The target is weighed against the list total whether or not it is in the
                    // list. Example: weight 2 against a total of 8 gives 2 / 8 * 100 = 25.0.
                    return (Math.max(0.0D, reward.getWeight()) / totalWeight) * 100.0D;
                });
    }

    /**
     * Static registry only; it is never instantiated.
     */
    private PipelineRegistry() {
        // no-op
    }

    /**
     * Returns the ID used by the built-in default pipeline.
     *
     * <p>External pipelines should be chained after this pipeline using
     * {@link #registerAfter(Class, String, String, Pipeline)}.
     *
     * @return {@code "main"}, the ID of the built-in default pipeline
     */
    public static String getMainPipelineId() {
        return MAIN_PIPELINE_ID;
    }

    /**
     * Returns the default target id used when callers do not provide one.
     *
     * @return {@code "default"}
     */
    public static String getDefaultTargetId() {
        return DEFAULT_TARGET_ID;
    }

    /**
     * Returns the built-in target id used for normalized reward-chance pipelines.
     *
     * @return {@code "reward:calculate-chance"}
     */
    public static String getRewardChanceTargetId() {
        return REWARD_CHANCE_TARGET_ID;
    }

    // -----------------------------------------------------------------------
    // Registration
    // -----------------------------------------------------------------------

    /**
     * Registers a pipeline using the default target id.
     *
     * <p>Prefer {@link #register(Class, String, String, Pipeline)} and provide an appropriate target id
     * for new code.
     *
     * @param targetClass the class this pipeline operates on (e.g. {@code BaseReward.class})
     * @param id the unique pipeline ID within this class
     * @param pipeline the pipeline implementation
     * @param <T> the computation target type
     * @see #register(Class, String, String, Pipeline)
     */
    @Deprecated
    public static synchronized <T> void register(Class<T> targetClass, String id, Pipeline<T> pipeline) {
        register(targetClass, DEFAULT_TARGET_ID, id, pipeline);
    }

    /**
     * Registers a pipeline for a specific logical pipeline id.
     *
     * <p>Use this when a plugin or feature needs to add steps beyond the default reward weight
     * calculation.
     *
     * <p>Example:
     * <pre>{@code
     * PipelineRegistry.register(BaseReward.class, "reward:calculate-chance", "main", (ctx, value) -> ...);
     * }</pre>
     *
     * @param targetClass the class this pipeline operates on
     * @param targetId the logical pipeline id
     * @param id the unique pipeline name within this target
     * @param pipeline the pipeline implementation
     * @param <T> the computation target type
     */
    public static synchronized <T> void register(
            Class<T> targetClass, String targetId, String id, Pipeline<T> pipeline) {
        final Class<T> checkedTargetClass = Objects.requireNonNull(targetClass, "targetClass");
        // targetId is trimmed, so "reward:calculate-chance " names the same bucket as the
        // untrimmed id. The id itself is used exactly as given and case-sensitively.
        final String checkedTargetId = requireTargetId(targetId);
        final String checkedId = Objects.requireNonNull(id, "id");
        final Pipeline<T> checkedPipeline = Objects.requireNonNull(pipeline, "pipeline");

        // getBucket creates missing buckets, so registration never fails for an unknown class or
        // targetId.
        final PipelineBucket<T> bucket = getBucket(checkedTargetClass, checkedTargetId);
        // Removing the old order entry first keeps each id in the order once; otherwise the stage
        // would run twice. Re-registering therefore replaces the pipeline and moves it to the end.
        // Re-registering "main" moves the built-in stage after the others.
        if (bucket.pipelines.containsKey(checkedId)) {
            bucket.order.remove(checkedId);
        }
        bucket.pipelines.put(checkedId, checkedPipeline);
        bucket.order.add(checkedId);
    }

    /**
     * Registers a pipeline to run immediately after {@code afterId} in the same pipeline.
     *
     * <p>If {@code afterId} does not exist yet, the pipeline is appended at the end of the chain.
     *
     * @param targetClass the class this pipeline operates on
     * @param id the unique pipeline name to insert
     * @param afterId the pipeline name that should run just before {@code id}
     * @param pipeline the pipeline implementation
     * @param <T> the computation target type
     */
    @Deprecated
    public static synchronized <T> void registerAfter(
            Class<T> targetClass, String id, String afterId, Pipeline<T> pipeline) {
        registerAfter(targetClass, DEFAULT_TARGET_ID, id, afterId, pipeline);
    }

    /**
     * Registers a pipeline to run immediately after {@code afterId} in the same pipeline.
     *
     * <p>If {@code afterId} does not exist yet, the pipeline is appended at the end of the chain.
     *
     * @param targetClass the class this pipeline operates on
     * @param targetId the logical pipeline id
     * @param id the unique pipeline name to insert
     * @param afterId the pipeline name that should run just before {@code id}
     * @param pipeline the pipeline implementation
     * @param <T> the computation target type
     */
    public static synchronized <T> void registerAfter(
            Class<T> targetClass, String targetId, String id, String afterId, Pipeline<T> pipeline) {
        final Class<T> checkedTargetClass = Objects.requireNonNull(targetClass, "targetClass");
        final String checkedTargetId = requireTargetId(targetId);
        final String checkedId = Objects.requireNonNull(id, "id");
        final String checkedAfterId = Objects.requireNonNull(afterId, "afterId");
        final Pipeline<T> checkedPipeline = Objects.requireNonNull(pipeline, "pipeline");

        final PipelineBucket<T> bucket = getBucket(checkedTargetClass, checkedTargetId);
        // With an unknown afterId this behaves exactly like register: the pipeline is appended, or
        // moved to the end if id already exists.
        if (!bucket.pipelines.containsKey(checkedAfterId)) {
            register(checkedTargetClass, checkedTargetId, checkedId, checkedPipeline);
            return;
        }

        // Replace any existing entry and move it right after afterId.
        bucket.pipelines.put(checkedId, checkedPipeline);
        // Removing id before indexOf keeps the list free of duplicates and makes the index refer
        // to the list without it. If id equals afterId, indexOf then returns -1 and the pipeline
        // goes to the end.
        bucket.order.remove(checkedId);
        final int index = bucket.order.indexOf(checkedAfterId);
        // When afterId is last, index + 1 equals size and appending gives the same position.
        if (index >= 0 && index + 1 < bucket.order.size()) {
            bucket.order.add(index + 1, checkedId);
        } else {
            bucket.order.add(checkedId);
        }
    }

    /**
     * Removes a registered pipeline from the given class's pool.
     *
     * <p>Does nothing if no pipeline with {@code id} exists for this class.
     *
     * @param targetClass the class this pipeline operates on
     * @param id the pipeline ID to remove
     */
    @Deprecated
    public static synchronized void unregister(Class<?> targetClass, String id) {
        unregister(targetClass, DEFAULT_TARGET_ID, id);
    }

    /**
     * Removes a registered pipeline from the given class's pipeline.
     *
     * <p>Does nothing if {@code id} is {@code null}, is the main pipeline id, or no pipeline with
     * {@code id} exists for this pipeline.
     *
     * @param targetClass the class this pipeline operates on
     * @param targetId the logical pipeline id
     * @param id the pipeline name to remove
     */
    public static synchronized void unregister(Class<?> targetClass, String targetId, String id) {
        final Class<?> checkedTargetClass = Objects.requireNonNull(targetClass, "targetClass");
        final String checkedTargetId = requireTargetId(targetId);
        // "main" is protected in every bucket and matched case-insensitively, so "MAIN" is ignored
        // here too, although register treats ids case-sensitively.
        if (id == null || MAIN_PIPELINE_ID.equalsIgnoreCase(id)) {
            return;
        }

        final Map<String, PipelineBucket<?>> targetBuckets = BUCKETS.get(checkedTargetClass);
        if (targetBuckets == null) {
            return;
        }

        final PipelineBucket<?> bucket = targetBuckets.get(checkedTargetId);
        if (bucket == null) {
            return;
        }

        // The id is removed from both the lookup map and the order, so calculate no longer visits
        // it.
        bucket.pipelines.remove(id);
        bucket.order.remove(id);
        // Empty buckets and empty class maps are pruned. A later register or calculate recreates
        // them through getBucket.
        if (bucket.pipelines.isEmpty()) {
            targetBuckets.remove(checkedTargetId);
        }
        if (targetBuckets.isEmpty()) {
            BUCKETS.remove(checkedTargetClass);
        }
    }

    // -----------------------------------------------------------------------
    // Calculation
    // -----------------------------------------------------------------------

    /**
     * Runs the full pipeline chain for {@code context}, starting with an initial value of 0.
     *
     * <p>Each pipeline stage receives the previous stage's output as its {@code currentValue}
     * argument.
     *
     * @param targetClass the class whose pipeline should be used
     * @param context the context carrying the target and any required metadata
     * @param <T> the computation target type
     * @return the final computed value after all pipelines have been applied
     * @see PipelineContext
     * @see Pipeline#apply(PipelineContext, double)
     */
    @Deprecated
    public static synchronized <T> double calculate(Class<T> targetClass, PipelineContext<T> context) {
        return calculate(targetClass, DEFAULT_TARGET_ID, context);
    }

    /**
     * Runs a specific logical pipeline chain for {@code context}, starting with an initial value of {@code 0}.
     *
     * @param targetClass the class whose pipeline should be used
     * @param targetId the logical pipeline id
     * @param context the context carrying the target and any required metadata
     * @param <T> the computation target type
     * @return the final computed value after all pipelines have been applied
     */
    public static synchronized <T> double calculate(Class<T> targetClass, String targetId, PipelineContext<T> context) {
        final Class<T> checkedTargetClass = Objects.requireNonNull(targetClass, "targetClass");
        final String checkedTargetId = requireTargetId(targetId);
        // getBucket creates the bucket, so calculating for an unknown class or targetId leaves an
        // empty bucket and returns 0.
        final PipelineBucket<T> bucket = getBucket(checkedTargetClass, checkedTargetId);

        // With no stages registered the result is 0.
        double current = 0;
        for (String pipelineId : bucket.order) {
            final Pipeline<T> pipeline = bucket.pipelines.get(pipelineId);
            if (pipeline == null) continue;
            // context is passed as given and may be null; the built-in stage returns 0 for it.
            current = pipeline.apply(context, current);
        }
        return current;
    }

    /**
     * This takes the same class lock the public methods already hold.
     */
    private static synchronized <T> PipelineBucket<T> getBucket(Class<T> targetClass, String targetId) {
        final Map<String, PipelineBucket<?>> targetBuckets =
                BUCKETS.computeIfAbsent(targetClass, k -> new LinkedHashMap<String, PipelineBucket<?>>());

        // The cast holds because each bucket is reached through its Class<T> key and filled only
        // by methods typed with the same T.
        @SuppressWarnings("unchecked")
        final PipelineBucket<T> bucket = (PipelineBucket<T>) targetBuckets.computeIfAbsent(targetId, k -> new PipelineBucket<T>());
        return bucket;
    }

    private static String requireTargetId(String targetId) {
        // The trimmed form is the key actually stored and looked up.
        final String checkedTargetId = Objects.requireNonNull(targetId, "targetId").trim();
        if (checkedTargetId.isEmpty()) {
            throw new IllegalArgumentException("targetId cannot be blank");
        }
        return checkedTargetId;
    }

    private static final class PipelineBucket<T> {
        private final Map<String, Pipeline<T>> pipelines = new LinkedHashMap<String, Pipeline<T>>();
        /**
         * order decides the run sequence; pipelines is only used for lookup by id.
         */
        private final List<String> order = new LinkedList<String>();
    }
}
