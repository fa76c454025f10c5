// Stand-in for the Minecraft 1.20.1 server internals (runtime, used by the plug-in's v1_20_R2 code): a head's block entity. Made for a position and\n// state it only builds the update packet; taken from a world it writes the profile into the head block there.
package net.minecraft.world.level.block.entity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import net.minecraft.core.BlockPosition;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutTileEntityData;
import net.minecraft.world.level.block.state.IBlockData;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Skull;
import org.bukkit.profile.PlayerProfile;

public class TileEntitySkull extends TileEntity {
    private final BlockPosition position;
    private final Block block;
    private GameProfile profile;

    public TileEntitySkull(BlockPosition position, IBlockData state) {
        this.position = position;
        this.block = null;
    }

    public TileEntitySkull(Block block) {
        this.position = new BlockPosition(block.getX(), block.getY(), block.getZ());
        this.block = block;
    }

    /**
     * Sets the owner profile (its "textures" property is the skin).
     */
    public void setGameProfile(GameProfile profile) {
        this.profile = profile;
        if (block == null) return;
        BlockState state = block.getState();
        if (state instanceof Skull skull) {
            skull.setOwnerProfile(toBukkit(profile));
            skull.update(true);
        }
    }

    public Packet<?> getUpdatePacket() {
        return new PacketPlayOutTileEntityData(position, "skull " + (profile == null ? "no profile" : skin(profile)));
    }

    private static PlayerProfile toBukkit(GameProfile profile) {
        PlayerProfile bukkit = Bukkit.createPlayerProfile(profile.getId(), profile.getName());
        String skin = skin(profile);
        if (skin != null) {
            try {
                bukkit.getTextures().setSkin(new URL(skin));
            } catch (MalformedURLException ignored) {
                // not a skin address: the head keeps no skin
            }
        }
        return bukkit;
    }

    /**
     * The skin address in the "textures" property (base64 of {"textures":{"SKIN":{"url":...}}}), or null.
     */
    private static String skin(GameProfile profile) {
        for (Property property : profile.getProperties().get("textures")) {
            try {
                String json = new String(Base64.getDecoder().decode(property.getValue()), StandardCharsets.UTF_8);
                JsonObject textures = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("textures");
                return textures.getAsJsonObject("SKIN").get("url").getAsString();
            } catch (RuntimeException e) {
                return null;
            }
        }
        return null;
    }
}
