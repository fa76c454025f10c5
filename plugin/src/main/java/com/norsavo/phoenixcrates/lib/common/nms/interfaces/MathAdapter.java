package com.norsavo.phoenixcrates.lib.common.nms.interfaces;

/**
 * Trigonometry as the running server computes it.
 */
public interface MathAdapter {

    double sin(double value);

    double cos(double value);
}
