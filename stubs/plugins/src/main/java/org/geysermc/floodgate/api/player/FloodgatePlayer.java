// Stand-in for the Floodgate API: a player connected through Bedrock.
package org.geysermc.floodgate.api.player;

import org.geysermc.floodgate.util.InputMode;

public interface FloodgatePlayer {

    InputMode getInputMode();
}
