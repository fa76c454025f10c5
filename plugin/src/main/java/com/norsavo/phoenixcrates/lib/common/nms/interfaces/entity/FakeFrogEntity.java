package com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity;

/**
 * A fake frog (see FakeEntity.asFrog).
 */
public interface FakeFrogEntity extends FakeLivingEntity {
}
