package com.norsavo.phoenixcrates.commands.tabcompletes;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.type.reward.CrateReward;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.components.TabCompletion;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import java.util.Collections;
import java.util.stream.Collectors;

/**
 * Tab completion handlers for crate-related command arguments.
 */
public class CrateTabCompletes {

    /**
     * Provides tab completion for available crate identifiers.
     */
    public static final TabCompletion<NodeInvocationContext> CRATES = context -> Crates.getCratesManager().getRegisteredTypes().stream()
            .map(CrateType::getIdentifier)
            .collect(Collectors.toList());

    /**
     * Provides tab completion for rewards within a specific crate.
     */
    public static final TabCompletion<NodeInvocationContext> REWARDS = context -> {
        CrateType crate = context.getComputedParameter("crate", CrateType.class);

        // When the crate argument is missing or unknown, there is no reward list to offer.
        if (crate == null) return null;

        return crate.getRegisteredRewards().stream().map(CrateReward::getIdentifier).collect(Collectors.toList());
    };

    /**
     * Provides a random identifier suggestion for new crates.
     */
    public static final TabCompletion<NodeInvocationContext> RANDOM_IDENTIFIER = context -> {
        // Math.random() * 9000 gives [0, 9000). Truncating gives 0..8999, and adding 1000 gives
        // 1000..9999, so the suffix is always four digits, e.g. "crate_4821".
        String randomIdentifier = "crate_" + ((int) (Math.random() * 9000) + 1000);
        return Collections.singletonList(randomIdentifier);
    };
}
