/*
 * Gives phase runners their opening context: the player, the session, the crate, and the ordered
 * phase runners with a current index and a way to advance.
 */
package com.norsavo.phoenixcrates.api.crate.animation;

import com.norsavo.phoenixcrates.api.crate.CrateInstance;
import com.norsavo.phoenixcrates.api.session.OpeningSession;

import java.util.List;

import org.bukkit.entity.Player;

public interface OpeningAnimationHandler {

    Player getPlayer();

    <T extends OpeningSession> T getSession();

    CrateInstance getCrate();

    int getCurrentPhaseIndex();

    PhaseRunner getCurrentPhase();

    List<PhaseRunner> getPhases();

    void nextPhase();
}
