// Stand-in for Minecraft's MoveControl: turns the mob toward a wanted position and walks it forward at the wanted speed.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class MoveControl {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    protected boolean hasWanted;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speedModifier) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        this.speedModifier = speedModifier;
        hasWanted = true;
    }

    public void tick() {
        if (!hasWanted) {
            mob.zza = 0.0F;
            return;
        }
        hasWanted = false;
        double dx = wantedX - mob.getX();
        double dz = wantedZ - mob.getZ();
        if (dx * dx + dz * dz < 1.0E-6) {
            mob.zza = 0.0F;
            return;
        }
        // The yaw is set at once in this stub, while Minecraft turns the mob at most 90 degrees
        // per tick toward the wanted spot.
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        mob.setYRot(yaw);
        mob.setYBodyRot(yaw);
        mob.setSpeed((float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED)));
        mob.zza = 1.0F;
        if (mob.horizontalCollision && mob.onGround() && wantedY > mob.getY() - 0.5) {
            Vec3 motion = mob.getDeltaMovement();
            mob.setDeltaMovement(motion.x, 0.42, motion.z);
        }
    }
}
