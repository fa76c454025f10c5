// Stand-in for the Geyser API: how a Bedrock player controls the game.
package org.geysermc.api.util;

public enum InputMode {
    UNKNOWN, KEYBOARD_MOUSE, TOUCH, CONTROLLER, VR
}
