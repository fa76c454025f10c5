package com.norsavo.phoenixcrates.lib.common.nms.interfaces.teams;

/**
 * Scoreboard teams sent to players as packets only. Versions without support hand out
 * {@link #unsupported()}.
 */
public interface PacketTeams {

    /**
     * @return whether this version can send team packets
     */
    default boolean isSupported() {
        return true;
    }

    /**
     * The placeholder for versions that cannot send team packets.
     */
    static PacketTeams unsupported() {
        return new PacketTeams() {
            @Override
            public boolean isSupported() {
                return false;
            }
        };
    }
}
