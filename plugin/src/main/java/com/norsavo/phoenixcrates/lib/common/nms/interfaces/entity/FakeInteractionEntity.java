package com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity;

/**
 * A fake interaction entity: an invisible box that players can click (1.19.4 and newer).
 */
public interface FakeInteractionEntity extends FakeEntity {

    FakeInteractionEntity setInteractionWidth(float width);

    FakeInteractionEntity setInteractionHeight(float height);

    /**
     * Whether clicking it plays the click response (swing, sound).
     */
    FakeInteractionEntity setResponsive(boolean responsive);
}
