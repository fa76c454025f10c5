// Stand-in server: a living entity (health, potion effects, attributes, line of sight to blocks).
package standin.server.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class StandInLivingEntity extends StandInEntity implements LivingEntity {
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private static final Map<String, Double> DEFAULTS = Map.ofEntries(Map.entry("max_health", 20.0), Map.entry("movement_speed", 0.1),
            Map.entry("attack_damage", 1.0), Map.entry("attack_speed", 4.0), Map.entry("follow_range", 32.0), Map.entry("scale", 1.0),
            Map.entry("gravity", 0.08), Map.entry("step_height", 0.6), Map.entry("block_interaction_range", 4.5),
            Map.entry("entity_interaction_range", 3.0), Map.entry("safe_fall_distance", 3.0), Map.entry("fall_damage_multiplier", 1.0),
            Map.entry("block_break_speed", 1.0), Map.entry("jump_strength", 0.42));
    private final Map<String, AttributeInstance> attributes = new LinkedHashMap<>();
    private double health = 20;
    private double absorption;
    private int remainingAir = 300;
    private int maximumAir = 300;
    private int arrowsInBody;
    private int noDamageTicks;
    private boolean removeWhenFarAway = true;
    private boolean canPickupItems;
    private boolean gliding;
    private boolean swimming;
    private boolean ai = true;
    private boolean collidable = true;
    /**
     * One fixed eye height serves every type here, while the server's eye height depends on the
     * entity type and its pose.
     */
    protected double eyeHeight = 1.62;

    public StandInLivingEntity(World world, Location location, EntityType type) {
        super(world, location, type);
        this.height = 1.8;
        this.width = 0.6;
    }

    protected StandInLivingEntity(World world, Location location, EntityType type, UUID uniqueId) {
        super(world, location, type, uniqueId);
        this.height = 1.8;
        this.width = 0.6;
    }

    @Override
    public double getEyeHeight() {
        return eyeHeight;
    }

    @Override
    public Location getEyeLocation() {
        return getLocation().add(0, eyeHeight, 0);
    }

    /** The first non-air block along the line of sight, within the distance; null when there is none. */
    @Override
    public Block getTargetBlockExact(int maxDistance) {
        Location eye = getEyeLocation();
        Vector step = eye.getDirection().multiply(0.05);
        Location point = eye.clone();
        for (double travelled = 0; travelled <= maxDistance; travelled += 0.05) {
            Block block = getWorld().getBlockAt(point);
            if (!block.getType().isAir()) return block;
            point.add(step);
        }
        return null;
    }

    @Override
    public int getRemainingAir() {
        return remainingAir;
    }

    @Override
    public void setRemainingAir(int ticks) {
        this.remainingAir = ticks;
    }

    @Override
    public int getMaximumAir() {
        return maximumAir;
    }

    @Override
    public void setMaximumAir(int ticks) {
        this.maximumAir = ticks;
    }

    @Override
    public int getArrowsInBody() {
        return arrowsInBody;
    }

    @Override
    public void setArrowsInBody(int count) {
        if (count < 0) throw new IllegalArgumentException("New arrow amount must be >= 0");
        this.arrowsInBody = count;
    }

    @Override
    public int getNoDamageTicks() {
        return noDamageTicks;
    }

    @Override
    public void setNoDamageTicks(int ticks) {
        this.noDamageTicks = ticks;
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        // This always replaces the stored effect and returns true, while the server only lets a
        // new effect override a stronger or longer one it already holds.
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override
    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    @Override
    public PotionEffect getPotionEffect(PotionEffectType type) {
        return effects.get(type);
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    @Override
    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }

    @Override
    public boolean getRemoveWhenFarAway() {
        return removeWhenFarAway;
    }

    @Override
    public void setRemoveWhenFarAway(boolean remove) {
        this.removeWhenFarAway = remove;
    }

    @Override
    public void setCanPickupItems(boolean pickup) {
        this.canPickupItems = pickup;
    }

    @Override
    public boolean getCanPickupItems() {
        return canPickupItems;
    }

    @Override
    public boolean isGliding() {
        return gliding;
    }

    @Override
    public void setGliding(boolean gliding) {
        this.gliding = gliding;
    }

    @Override
    public boolean isSwimming() {
        return swimming;
    }

    @Override
    public void setSwimming(boolean swimming) {
        this.swimming = swimming;
    }

    @Override
    public void setAI(boolean ai) {
        this.ai = ai;
    }

    @Override
    public boolean hasAI() {
        return ai;
    }

    @Override
    public void setCollidable(boolean collidable) {
        this.collidable = collidable;
    }

    @Override
    public boolean isCollidable() {
        return collidable;
    }

    /** Every attribute is present, starting at its vanilla default; an older and a current name share one value. */
    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        String path = attribute.getKey().getKey();
        String name = path.substring(path.indexOf('.') + 1);
        // The server returns null for an attribute the entity type lacks; this stub creates one
        // instead.
        return attributes.computeIfAbsent(name, n -> new StandInAttributeInstance(attribute, DEFAULTS.getOrDefault(n, 0.0)));
    }

    @Override
    public void damage(double amount) {
        damage(amount, null);
    }

    @Override
    public void damage(double amount, Entity source) {
        if (isInvulnerable()) return;
        // Health falls by the raw amount here, skipping the absorption, armour, damage events and
        // no-damage ticks the server applies.
        setHealth(Math.max(0, health - amount));
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public void setHealth(double health) {
        if (health < 0 || health > getMaxHealth()) {
            throw new IllegalArgumentException("Health value (" + health + ") must be between 0 and " + getMaxHealth());
        }
        this.health = health;
    }

    @Override
    public double getAbsorptionAmount() {
        return absorption;
    }

    @Override
    public void setAbsorptionAmount(double amount) {
        this.absorption = amount;
    }

    @Override
    public double getMaxHealth() {
        return getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
    }

    @Override
    public void setMaxHealth(double health) {
        getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(health);
        if (this.health > health) this.health = health;
    }
}
