/*
 * Names the three sources an ItemDeliveryEvent can report: key, crate and reward grants.
 */
package com.norsavo.phoenixcrates.api.events.items;

public enum ItemDeliverySource {

    KEY_GRANT,

    CRATE_GRANT,

    REWARD_GRANT

}
