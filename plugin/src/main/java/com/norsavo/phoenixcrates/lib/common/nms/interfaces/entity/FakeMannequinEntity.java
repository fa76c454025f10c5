package com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity;

/**
 * A fake mannequin, a player-shaped entity (1.21.9 and newer).
 */
public interface FakeMannequinEntity extends FakeLivingEntity {
}
