/*
 * Exposes one crate opening: the crate instance, the opening context, the rewards generator and
 * the animation handler. The context and generator getters return whatever subtype the caller asks
 * for.
 */
package com.norsavo.phoenixcrates.api.session;

import com.norsavo.phoenixcrates.api.crate.CrateInstance;
import com.norsavo.phoenixcrates.api.crate.animation.OpeningAnimationHandler;
import com.norsavo.phoenixcrates.api.reward.RewardsGenerator;

public interface OpeningSession {

    CrateInstance getCrate();

    <T extends OpeningContext> T getContext();

    <T extends RewardsGenerator> T getRewardsGenerator();

    OpeningAnimationHandler getAnimationHandler();
}
