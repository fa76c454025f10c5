/*
 * Plays the first phase of a crate opening: a key slides into the crate, turns, and then smoke
 * rises before the crate opens. load places an invisible fake armor stand holding the key beside
 * the crate and registers it with the watcher service. tick then runs a three-step state machine
 * kept in step, alpha, delta and stepStarted, and sends teleport and metadata packets for the
 * stand to the phase audience. Step 0 pushes the key along z into the hole, step 1 orbits and
 * rolls it through half a turn, and step 2 emits smoke. nextPhase opens the crate before handing
 * over to the base runner.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.first;

import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.facades.KeyFacade;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeArmorStandEntity;
import com.norsavo.phoenixcrates.lib.common.services.Services;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.utility.BukkitUtil;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningAnimationHandlerImpl;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.KeybasedOpeningPhaseData;
import com.norsavo.phoenixcrates.registries.animation.AnimationPhaseImpl;
import com.norsavo.phoenixcrates.registries.animation.PhaseRunnerImpl;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class FirstPhaseKeyOpenerAnimation extends PhaseRunnerImpl {

    private static final ItemStack KEY_ITEM = new ItemStack(Material.TRIPWIRE_HOOK);

    /**
     * Current step of the tick state machine, 0 to 2, and advanced only by nextStep.
     */
    private int step;
    /**
     * Per-step tick counter: step 1 uses it for a 10-tick pause and step 2 for 40 smoke ticks, and
     * nextStep resets it.
     */
    private int alpha;
    /**
     * Step 0 uses it as the key's z offset, falling from 0.5 toward offsetHole; step 1 uses it as
     * the turning angle in radians.
     */
    private double delta;

    private FakeArmorStandEntity keyStand;
    private Location baseLocation;
    private boolean stepStarted;
    /**
     * Z offset at which the key counts as inserted, and where it stays for the whole turn.
     */
    private double offsetHole;

    /**
     * Angle from the previous step-1 tick, which lerp uses with delta to derive the arm roll.
     */
    private double oldDelta;

    public FirstPhaseKeyOpenerAnimation(OpeningAnimationHandlerImpl animationHandler, AnimationPhaseImpl animation, AnimationProperties gifProperties) {
        super(animationHandler, animation, gifProperties);
    }

    @Override
    public void load() {

        Vector offset = null;

        // Head blocks get their own hole depth and model offset, and every other block material
        // shares the second pair.
        if (crate.getType().getBlockMaterial().equals(Material.PLAYER_HEAD)) {
            offsetHole = -0.35;
            offset = new Vector(0.455, -1.59, 0.5);
        } else {
            offsetHole = -0.2;
            offset = new Vector(0.31, -1.29, 0.5);
        }

        baseLocation = centerLocation.clone()
                .add(getKeyOffsetX(), getKeyOffsetY(), getKeyOffsetZ())
                .add(offset);

        // sin(-PI/2) is -1 and cos(-PI/2) is 0, so the stand spawns 0.5625 toward negative x of
        // baseLocation; its z is minus delta, which is still 0 here.
        keyStand = Utilities.getNMSFactory().createFakeArmorStand(PhoenixCrates.getLegacyInstance(), r(baseLocation.clone().add(sin(-Math.PI / 2) * 0.5625, cos(-Math.PI / 2) * 0.5625, -delta)));
        keyStand.setInvisible(true);
        // The crate's first linked key is shown only when useKeyAsModel is on and at least one key
        // is linked; otherwise the stand holds the tripwire hook.
        keyStand.setItemInHand(isUseKeyAsModel() && !crate.getType().getLinkedKeysIds().isEmpty() ? KeyFacade.getFirstKey(crate.getType()).getPlainItem().build() : KEY_ITEM);
        keyStand.setAudience(getAudience());
        Services.getWatcherService().startWatching(keyStand, false);
    }

    @Override
    public void tick() {
        switch (step) {
            // Step 0: push the key into the hole
            case 0: {
                if (!stepStarted) {
                    delta = 0.5;
                    stepStarted = true;
                }
                // Starting at 0.5 and falling 0.05 per tick, delta passes an offsetHole of -0.2
                // after roughly 15 ticks.
                delta -= 0.05;
                if (delta < offsetHole) {
                    playSound(animationLocation, "BLOCK_STONE_STEP", 2, 0.5f);
                    nextStep();
                    // nextStep zeroes delta, so delta is set afterwards; the position sent below
                    // on this tick then shows the key at the hole depth, not at 0.
                    delta = offsetHole;
                }

                // Horizontal keys shift both the orbit angle and the arm roll by -PI/2;
                // offsetAngle, mirrored for inverted keys, nudges the x/y position around
                // baseLocation.
                double deltaOffset = getKeyAlignment().isHorizontal() ? -Math.PI / 2 : 0;
                double offsetAngle = 0.11065387457644;

                if (getKeyAlignment().isInverted()) {
                    offsetAngle *= -1;
                }

                double wrappedDelta = deltaOffset + offsetAngle;

                keyStand.setPositionAndRotation(
                        r(baseLocation.clone().add(sin(wrappedDelta) * 0.5625, cos(wrappedDelta) * 0.5625, delta)));
                keyStand.setRightArmPose(BukkitUtil.createEulerAngleFromRad(0, getKeyAlignment().isInverted() ? Math.PI : 0, deltaOffset));

                keyStand.setPositionChanged(false);
                keyStand.setMetadataChanged(false);

                keyStand.prepareTeleportPacket().sendPacket(getAudience());
                keyStand.prepareMetadataPacket().sendPacket(getAudience());
                break;
            }
            // Step 1: after a short pause, turn the key
            case 1: {
                alpha++;
                // The first 10 ticks of step 1 send nothing, so the key rests in the hole as a
                // pause.
                if (alpha <= 10) {
                    break;
                }
                // Runs once, on the 11th tick, and starts both angles at -PI/2 for horizontal keys
                // or at 0 otherwise.
                if (!stepStarted) {
                    delta = getKeyAlignment().isHorizontal() ? -Math.PI / 2 : 0;
                    oldDelta = getKeyAlignment().isHorizontal() ? -Math.PI / 2 : 0;
                    stepStarted = true;
                }
                boolean finished = false;
                delta += 0.1;
                // Both alignments sweep PI at 0.1 per tick, so the end is passed on the 32nd
                // turning tick (3.1 < PI < 3.2).
                if (delta > (getKeyAlignment().isHorizontal() ? Math.PI / 2 : Math.PI)) {
                    playSound(animationLocation, "BLOCK_LEVER_CLICK", 2, 1f);
                    nextStep();
                    // nextStep zeroed delta, so both angles are clamped to the exact end angle and
                    // the last frame shows the key fully turned.
                    delta = getKeyAlignment().isHorizontal() ? Math.PI / 2 : Math.PI;
                    oldDelta = getKeyAlignment().isHorizontal() ? Math.PI / 2 : Math.PI;
                    finished = true;
                }
                double offsetAngle = 0.11065387457644;

                if (getKeyAlignment().isInverted()) {
                    offsetAngle *= -1;
                }

                double wrappedDelta = delta + offsetAngle;

                keyStand.setPositionAndRotation(
                        r(baseLocation.clone().add(sin(wrappedDelta) * 0.5625, cos(wrappedDelta) * 0.5625, offsetHole)));
                // With f = -1.33, lerp extrapolates backwards: oldDelta 1.0 and delta 1.1 give
                // 2.33 - 1.463 = 0.867, so the roll trails the angle by 0.133; on the finishing
                // tick, f = 1 yields the end angle.
                keyStand.setRightArmPose(BukkitUtil.createEulerAngleFromRad(0, getKeyAlignment().isInverted() ? Math.PI : 0,
                        lerp(oldDelta, delta, finished ? 1 : -1.33)));

                keyStand.setPositionChanged(false);
                keyStand.setMetadataChanged(false);

                keyStand.prepareTeleportPacket().sendPacket(getAudience());
                keyStand.prepareMetadataPacket().sendPacket(getAudience());

                // Saved after sending so the next tick's lerp sees this tick's angle.
                oldDelta = delta;
                break;
            }
            // Step 2: smoke for a while, then open the crate
            case 2:
                alpha++;

                // Smoke plays for alpha 1 to 40, and the 41st tick of step 2 opens the crate.
                if (alpha <= 40) {
                    ParticleEffect.SMOKE_NORMAL.display(animationLocation, 0.2f, 0.2f, 0.2f, 0.1f, 2, null, getAudience());
                    break;
                }
                nextPhase();
                break;
        }
    }

    /**
     * Returns a at f = 0 and b at f = 1; values of f outside 0..1 extrapolate past the endpoints.
     */
    public static double lerp(double a, double b, double f) {
        return a * (1.0 - f) + (b * f);
    }

    @Override
    public void unload() {
        // Releases the stand registered in load.
        Services.getWatcherService().stopWatching(keyStand);
    }

    @Override
    public void nextPhase() {
        openCrate();
        super.nextPhase();
    }

    private KeybasedOpeningPhaseData.KeyAlignment getKeyAlignment() {
        return properties.getEnumOrDefault("alignment", KeybasedOpeningPhaseData.KeyAlignment.VERTICAL);
    }

    private boolean isUseKeyAsModel() {
        return properties.getPropertyOrDefault("useKeyAsModel", false);
    }

    /**
     * Extra offsets added to centerLocation in load, each 0 when unset.
     */
    private double getKeyOffsetX() {
        return properties.getPropertyOrDefault("offsetX", 0);
    }

    private double getKeyOffsetY() {
        return properties.getPropertyOrDefault("offsetY", 0);
    }

    private double getKeyOffsetZ() {
        return properties.getPropertyOrDefault("offsetZ", 0);
    }

    /**
     * Resets the per-step state and advances step; a caller that needs a particular delta for the
     * current tick's render sets it after this call.
     */
    private void nextStep() {
        alpha = 0;
        delta = 0;
        stepStarted = false;
        step++;
    }
}
