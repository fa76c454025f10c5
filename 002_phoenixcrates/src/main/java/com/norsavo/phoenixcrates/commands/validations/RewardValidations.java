/*
 * Rejects a "reward" parameter that resolved to no CustomReward. It reports the typed identifier
 * under the same message key that RestartCooldownsCommand sends after its own reward lookup fails.
 */
package com.norsavo.phoenixcrates.commands.validations;

import com.norsavo.phoenixcrates.api.sdk.exceptions.ParameterValidationException;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.components.ParameterValidation;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.ParameterInvocationContext;

public class RewardValidations {
    public static ParameterValidation<ParameterInvocationContext, CustomReward> THROW_IF_ABSENT = (context, reward) -> {
        if (reward == null) {
            throw new ParameterValidationException(Translatable.key("crate-reward-dont-exist", "%identifier%", context.getParameterInput("reward")));
        }
    };
}
