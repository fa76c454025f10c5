// Stand-in for the CrazyCrates API: the hologram over a crate.
package com.badbones69.crazycrates.api.objects;

import java.util.List;

public class CrateHologram {

    private final List<String> messages;
    private final double height;

    public CrateHologram(List<String> messages, double height) {
        this.messages = messages;
        this.height = height;
    }

    public List<String> getMessages() {
        return messages;
    }

    public double getHeight() {
        return height;
    }
}
