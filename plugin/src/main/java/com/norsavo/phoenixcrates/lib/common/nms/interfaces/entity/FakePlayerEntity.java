package com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity;

/**
 * A fake player with a name and a skin (see NMSFactory.createFakePlayer).
 */
public interface FakePlayerEntity extends FakeLivingEntity {
}
