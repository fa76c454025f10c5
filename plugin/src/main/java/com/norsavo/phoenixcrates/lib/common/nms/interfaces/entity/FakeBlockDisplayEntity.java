package com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity;

/**
 * A fake block display (1.19.4 and newer).
 */
public interface FakeBlockDisplayEntity extends FakeDisplayEntity {
}
