// Stand-in for the Bukkit API: the skin and cape of a player profile.
package org.bukkit.profile;

import java.net.URL;

public interface PlayerTextures {
    boolean isEmpty();

    void clear();

    URL getSkin();

    void setSkin(URL skinUrl);

    URL getCape();

    void setCape(URL capeUrl);

    long getTimestamp();

    boolean isSigned();
}
