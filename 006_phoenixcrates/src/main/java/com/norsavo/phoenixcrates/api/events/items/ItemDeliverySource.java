/*
 * Marks delivered items as coming from a key grant or a reward grant.
 */
package com.norsavo.phoenixcrates.api.events.items;

public enum ItemDeliverySource {
    KEY_GRANT,
    REWARD_GRANT
}
