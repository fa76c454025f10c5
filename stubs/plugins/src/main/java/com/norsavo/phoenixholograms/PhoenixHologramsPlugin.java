// Stand-in for the holograms sibling plug-in (name "PhoenixHolograms"): holograms kept in holograms.yml of its data
// folder ({@code <id>: {world, x, y, z, lines, enabled, group, icon, linked-crate, linked-npc}}), published through
// PhoenixHologramsAPI. Nothing is drawn; each hologram remembers its lines, place and which players it is hidden from.
package com.norsavo.phoenixholograms;

import com.norsavo.phoenixholograms.api.HologramHandle;
import com.norsavo.phoenixholograms.api.HologramsService;
import com.norsavo.phoenixholograms.api.PhoenixHologramsAPI;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Holograms are loaded once on enable into an insertion-ordered map, and the whole holograms.yml
 * is rewritten after createPersistent and after each handle setter except setVisibleTo, which only
 * changes memory, so hidden players are lost on restart. A hologram whose world is not loaded at
 * enable keeps its world name but has no location, so isValid is false and getProblem names the
 * world until teleport gives it a location.
 */
public class PhoenixHologramsPlugin extends JavaPlugin implements HologramsService {

    private final Map<String, Hologram> holograms = new LinkedHashMap<>();
    private File file;

    @Override
    public void onEnable() {
        file = new File(getDataFolder(), "holograms.yml");
        YamlConfiguration yaml = file.isFile() ? YamlConfiguration.loadConfiguration(file) : new YamlConfiguration();
        for (String id : yaml.getKeys(false)) {
            ConfigurationSection section = yaml.getConfigurationSection(id);
            if (section != null) holograms.put(id, new Hologram(id, section));
        }
        PhoenixHologramsAPI.register(this);
    }

    @Override
    public void onDisable() {
        PhoenixHologramsAPI.register(null);
    }

    private synchronized void save() {
        YamlConfiguration yaml = new YamlConfiguration();
        holograms.values().forEach(hologram -> hologram.write(yaml.createSection(hologram.id)));
        try {
            file.getParentFile().mkdirs();
            yaml.save(file);
        } catch (IOException e) {
            getLogger().warning("Could not save holograms: " + e.getMessage());
        }
    }

    @Override
    public synchronized Collection<String> getIdentifiers() {
        return new ArrayList<>(holograms.keySet());
    }

    @Override
    public synchronized boolean exists(String identifier) {
        return holograms.containsKey(identifier);
    }

    @Override
    public synchronized Optional<HologramHandle> getHandle(String identifier) {
        return Optional.ofNullable(holograms.get(identifier));
    }

    @Override
    public synchronized HologramHandle createPersistent(String identifier, Location location) {
        if (holograms.containsKey(identifier)) {
            throw new IllegalArgumentException("A hologram named " + identifier + " already exists");
        }
        // An empty section gives the new hologram no lines, enabled true, an empty group and no
        // icon or links.
        YamlConfiguration blank = new YamlConfiguration();
        Hologram hologram = new Hologram(identifier, blank);
        hologram.location = location.clone();
        holograms.put(identifier, hologram);
        save();
        return hologram;
    }

    private final class Hologram implements HologramHandle {
        private final String id;
        private String worldName;
        private Location location;
        private List<String> lines;
        private final boolean enabled;
        private final String group;
        private final String icon;
        private String linkedCrate;
        private String linkedNpc;
        private final Set<UUID> hiddenFrom = new HashSet<>();

        Hologram(String id, ConfigurationSection section) {
            this.id = id;
            this.worldName = section.getString("world");
            World world = worldName == null ? null : Bukkit.getWorld(worldName);
            this.location = world == null ? null
                    : new Location(world, section.getDouble("x"), section.getDouble("y"), section.getDouble("z"));
            this.lines = new ArrayList<>(section.getStringList("lines"));
            this.enabled = section.getBoolean("enabled", true);
            this.group = section.getString("group", "");
            this.icon = section.getString("icon");
            this.linkedCrate = section.getString("linked-crate");
            this.linkedNpc = section.getString("linked-npc");
        }

        void write(ConfigurationSection section) {
            if (location != null && location.getWorld() != null) worldName = location.getWorld().getName();
            section.set("world", worldName);
            if (location != null) {
                section.set("x", location.getX());
                section.set("y", location.getY());
                section.set("z", location.getZ());
            }
            section.set("lines", lines);
            section.set("enabled", enabled);
            section.set("group", group);
            section.set("icon", icon);
            section.set("linked-crate", linkedCrate);
            section.set("linked-npc", linkedNpc);
        }

        @Override
        public String getIdentifier() {
            return id;
        }

        @Override
        public boolean isValid() {
            return holograms.get(id) == this && location != null;
        }

        @Override
        public boolean isTransient() {
            return false;
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public String getGroup() {
            return group;
        }

        @Override
        public String getProblem() {
            return location == null ? "World '" + worldName + "' is not loaded" : null;
        }

        @Override
        public Optional<Location> getLocation() {
            return Optional.ofNullable(location).map(Location::clone);
        }

        @Override
        public void teleport(Location location) {
            this.location = location.clone();
            save();
        }

        @Override
        public List<String> getLines() {
            return new ArrayList<>(lines);
        }

        @Override
        public void setLines(List<String> lines) {
            this.lines = new ArrayList<>(lines);
            save();
        }

        @Override
        public ItemStack getIcon() {
            Material material = icon == null ? null : Material.matchMaterial(icon);
            return material == null ? null : new ItemStack(material);
        }

        @Override
        public void setVisibleTo(Player player, boolean visible) {
            if (visible) hiddenFrom.remove(player.getUniqueId());
            else hiddenFrom.add(player.getUniqueId());
        }

        @Override
        public String getLinkedCrate() {
            return linkedCrate;
        }

        @Override
        public void setLinkedCrate(String crate) {
            this.linkedCrate = crate == null || crate.isEmpty() ? null : crate;
            save();
        }

        @Override
        public String getLinkedNpc() {
            return linkedNpc;
        }

        @Override
        public void unlinkNpc() {
            this.linkedNpc = null;
            save();
        }
    }
}
