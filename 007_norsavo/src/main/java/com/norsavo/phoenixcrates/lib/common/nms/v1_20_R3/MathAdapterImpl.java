/*
 * Supplies MathAdapter's sin and cos by delegating to MathHelper.a and MathHelper.b, narrowing
 * each double argument to float first.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R3;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.MathAdapter;

import net.minecraft.util.MathHelper;

public class MathAdapterImpl implements MathAdapter {

    @Override
    public double sin(double v) {
        // The cast loses precision beyond float: 0.1 becomes about 0.100000001 before the call.
        return MathHelper.a((float)v);
    }

    @Override
    public double cos(double v) {
        return MathHelper.b((float)v);
    }
}
