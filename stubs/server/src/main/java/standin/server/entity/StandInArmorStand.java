// Stand-in server: an armor stand (poses, size, arms, base plate, marker, visibility).
package standin.server.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.util.EulerAngle;

public class StandInArmorStand extends StandInLivingEntity implements ArmorStand {
    private EulerAngle headPose = EulerAngle.ZERO;
    private EulerAngle bodyPose = EulerAngle.ZERO;
    private EulerAngle leftArmPose = new EulerAngle(Math.toRadians(-10), 0, Math.toRadians(-10));
    private EulerAngle rightArmPose = new EulerAngle(Math.toRadians(-15), 0, Math.toRadians(10));
    private EulerAngle leftLegPose = new EulerAngle(Math.toRadians(-1), 0, Math.toRadians(-1));
    private EulerAngle rightLegPose = new EulerAngle(Math.toRadians(1), 0, Math.toRadians(1));
    private boolean visible = true;
    private boolean small;
    private boolean marker;
    private boolean arms;
    private boolean basePlate = true;

    public StandInArmorStand(World world, Location location, EntityType type) {
        super(world, location, type);
        this.height = 1.975;
        this.width = 0.5;
        this.eyeHeight = 1.7775;
    }

    @Override
    public EulerAngle getHeadPose() {
        return headPose;
    }

    @Override
    public void setHeadPose(EulerAngle pose) {
        this.headPose = pose;
    }

    @Override
    public EulerAngle getBodyPose() {
        return bodyPose;
    }

    @Override
    public void setBodyPose(EulerAngle pose) {
        this.bodyPose = pose;
    }

    @Override
    public EulerAngle getLeftArmPose() {
        return leftArmPose;
    }

    @Override
    public void setLeftArmPose(EulerAngle pose) {
        this.leftArmPose = pose;
    }

    @Override
    public EulerAngle getRightArmPose() {
        return rightArmPose;
    }

    @Override
    public void setRightArmPose(EulerAngle pose) {
        this.rightArmPose = pose;
    }

    @Override
    public EulerAngle getLeftLegPose() {
        return leftLegPose;
    }

    @Override
    public void setLeftLegPose(EulerAngle pose) {
        this.leftLegPose = pose;
    }

    @Override
    public EulerAngle getRightLegPose() {
        return rightLegPose;
    }

    @Override
    public void setRightLegPose(EulerAngle pose) {
        this.rightLegPose = pose;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean isSmall() {
        return small;
    }

    @Override
    public void setSmall(boolean small) {
        this.small = small;
    }

    @Override
    public boolean isMarker() {
        return marker;
    }

    @Override
    public void setMarker(boolean marker) {
        this.marker = marker;
    }

    @Override
    public boolean hasArms() {
        return arms;
    }

    @Override
    public void setArms(boolean arms) {
        this.arms = arms;
    }

    @Override
    public boolean hasBasePlate() {
        return basePlate;
    }

    @Override
    public void setBasePlate(boolean basePlate) {
        this.basePlate = basePlate;
    }
}
