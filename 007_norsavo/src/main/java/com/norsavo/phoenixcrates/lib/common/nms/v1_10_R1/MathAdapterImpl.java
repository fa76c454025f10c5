/*
 * Sends sine and cosine through the server's MathHelper. The double argument is narrowed to float,
 * so precision is lost before the result is widened back to double.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_10_R1;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.MathAdapter;

import net.minecraft.server.v1_10_R1.MathHelper;

public class MathAdapterImpl implements MathAdapter {
    @Override
    public double sin(double value) {
        return MathHelper.sin((float) value);
    }

    @Override
    public double cos(double value) {
        return MathHelper.cos((float) value);
    }
}
