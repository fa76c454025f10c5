/*
 * Holds a single parameter check that fails when the reward argument resolved to no CrateReward.
 */
package com.norsavo.phoenixcrates.commands.validations;

import com.norsavo.phoenixcrates.managers.crates.type.reward.CrateReward;
import com.norsavo.phoenixcrates.api.sdk.exceptions.ParameterValidationException;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.components.ParameterValidation;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.ParameterInvocationContext;

public class RewardValidations {
    /**
     * Throws ParameterValidationException with the raw reward input, so the message names exactly
     * what the user typed.
     */
    public static ParameterValidation<ParameterInvocationContext, CrateReward> THROW_IF_ABSENT = (context, reward) -> {
        if (reward == null) {
            throw new ParameterValidationException(Translatable.key(
                    "crate-reward-dont-exist",
                    "%identifier%", context.getParameterInput("reward")
            ));
        }
    };
}
