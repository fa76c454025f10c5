package com.norsavo.phoenixcrates.registries.rewards;

/**
 * A single stage in an ordered computation pipeline.
 *
 * <p>Each pipeline receives a {@link PipelineContext} describing the current target and a
 * {@code currentValue}: the output of the previous stage (or the initializer value for the first
 * stage). It must return the new accumulated value, which is then passed to the next stage.
 *
 * @param <T> the type of object the pipeline computes a value for (e.g. {@code BaseReward}).
 * @see PipelineContext
 * @see PipelineRegistry
 */
@FunctionalInterface
public interface Pipeline<T> {

    /**
     * Computes or adjusts the value for this pipeline stage.
     *
     * @param context the context describing the target and its metadata
     * @param currentValue the value produced by the previous stage, or the default initial value
     * @return the new accumulated value
     */
    double apply(PipelineContext<T> context, double currentValue);
}
