/*
 * Holds the vanilla block crate engine's settings: a single config-bound flag for the block
 * opening animation, which defaults to true. It reports its engine type by enum name and copies
 * itself through the all-args constructor.
 */
package com.norsavo.phoenixcrates.managers.crates.engine.vanilla_block;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineData;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineType;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class VanillaBlockEngineData extends EngineData implements Cloneable {

    @ConfigField
    private boolean blockOpeningAnimationEnabled = true;

    @Override
    public EngineType getType() {
        // The constant is looked up by name, so if it is absent the call throws
        // IllegalArgumentException when it runs, not when it compiles.
        return EngineType.valueOf("VANILLA_BLOCK");
    }

    @Override
    public EngineData clone() {
        return new VanillaBlockEngineData(blockOpeningAnimationEnabled);
    }
}
