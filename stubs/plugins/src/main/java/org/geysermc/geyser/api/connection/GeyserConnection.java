// Stand-in for the Geyser API: one Bedrock connection.
package org.geysermc.geyser.api.connection;

import org.geysermc.api.util.InputMode;

public interface GeyserConnection {

    InputMode inputMode();
}
