// Stand-in for the Floodgate API: how a Bedrock player controls the game.
package org.geysermc.floodgate.util;

public enum InputMode {
    UNKNOWN, KEYBOARD_MOUSE, TOUCH, CONTROLLER, VR
}
