// Stand-in server: a player profile (id, name, skin URL); nothing is fetched from the network.
package standin.server;

import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

import java.net.URL;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public class StandInPlayerProfile implements PlayerProfile {
    private final UUID id;
    private final String name;
    private Textures textures = new Textures();

    public StandInPlayerProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public PlayerTextures getTextures() {
        return textures;
    }

    @Override
    public void setTextures(PlayerTextures textures) {
        Textures copy = new Textures();
        if (textures != null) {
            copy.skin = textures.getSkin();
            copy.cape = textures.getCape();
        }
        this.textures = copy;
    }

    @Override
    public boolean isComplete() {
        return id != null && name != null && !name.isEmpty();
    }

    @Override
    public CompletableFuture<PlayerProfile> update() {
        // Completes at once with a copy of this profile; CraftBukkit completes the future only
        // after looking the profile up.
        return CompletableFuture.completedFuture(clone());
    }

    @Override
    public PlayerProfile clone() {
        StandInPlayerProfile copy = new StandInPlayerProfile(id, name);
        copy.setTextures(textures);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StandInPlayerProfile)) return false;
        StandInPlayerProfile that = (StandInPlayerProfile) o;
        return Objects.equals(id, that.id) && Objects.equals(name, that.name)
                && Objects.equals(textures.skin, that.textures.skin) && Objects.equals(textures.cape, that.textures.cape);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }

    @Override
    public String toString() {
        return "PlayerProfile{id=" + id + ", name=" + name + ", skin=" + textures.skin + "}";
    }

    private static final class Textures implements PlayerTextures {
        private URL skin;
        private URL cape;

        @Override
        public boolean isEmpty() {
            return skin == null && cape == null;
        }

        @Override
        public void clear() {
            skin = null;
            cape = null;
        }

        @Override
        public URL getSkin() {
            return skin;
        }

        @Override
        public void setSkin(URL skinUrl) {
            this.skin = skinUrl;
        }

        @Override
        public URL getCape() {
            return cape;
        }

        @Override
        public void setCape(URL capeUrl) {
            this.cape = capeUrl;
        }

        @Override
        public long getTimestamp() {
            return 0;
        }

        @Override
        public boolean isSigned() {
            // Always false here because these textures never carry a signature; CraftBukkit
            // reports whether the textures came with a valid one.
            return false;
        }
    }
}
