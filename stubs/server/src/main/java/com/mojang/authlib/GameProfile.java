// Stand-in for Mojang's authlib: a player's id, name and signed properties.
package com.mojang.authlib;

import com.mojang.authlib.properties.PropertyMap;

import java.util.Objects;
import java.util.UUID;

public class GameProfile {
    private final UUID id;
    private final String name;
    private final PropertyMap properties = new PropertyMap();

    public GameProfile(UUID id, String name) {
        // This stub accepts a null id together with a null name, whereas authlib's GameProfile
        // throws when a profile has neither an id nor a name.
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public PropertyMap getProperties() {
        return properties;
    }

    public UUID id() {
        return id;
    }

    public String name() {
        return name;
    }

    public PropertyMap properties() {
        return properties;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GameProfile)) return false;
        GameProfile that = (GameProfile) o;
        return Objects.equals(id, that.id) && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }

    @Override
    public String toString() {
        return "GameProfile{id=" + id + ", name='" + name + "', properties=" + properties + '}';
    }
}
