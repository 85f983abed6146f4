/*
 * Adds phase-shifted sine and cosine waves to OrochiGeometry's static body curve, cross-section
 * and tail points, driven by progress along the body or by age, so the shape can move. Tail points
 * get a small age-driven yaw and pitch about a pivot at height 1.5, with a much larger sway while
 * dragging.
 */
package jp.obronia;

import net.minecraft.world.phys.Vec3;

/** Animated variant of the shared OrochiGeometry body shape. */
public final class OrochiLivingGeometry {
    public static final float X = 2.2f, Y = 1.35f, Z = 1.6f;

    private OrochiLivingGeometry() {}

    /**
     * The x coordinate varies by up to 10% and z's distance from 8 by up to 12%, so points at z =
     * 8 stay put. The y coordinate shifts by at most 1.5.
     */
    public static Vec3 coil(double progress) {
        double wave = progress * Math.PI * 3.8;
        Vec3 base = OrochiGeometry.coil(progress);
        return new Vec3(base.x * (1 + .1 * Math.sin(wave * 1.25 + 1)),
                base.y + 1.1 * Math.sin(wave * 1.7 + .3) + .4 * Math.cos(wave * 3.1),
                8 + (base.z - 8) * (1 + .12 * Math.cos(wave * .8 + .6)));
    }
    public static double width(double progress) {
        // Tapers from 7.6 to 6.4 over progress 0 to 1, with a 10% ripple; progress 0 gives about
        // 7.6 × 1.02 ≈ 7.75.
        return (7.6 - 1.2 * progress) * (1 + .1 * Math.sin(progress * Math.PI * 3.8 * 1.8 + .2));
    }
    public static double depth(double progress) {
        return (7.2 - progress) * (1 + .08 * Math.cos(progress * Math.PI * 3.8 * 1.5));
    }

    public static float tailYaw(int index, double age, boolean dragging) {
        // Each index shifts the phase by 0.7 so segments sway out of step.
        return (float) Math.sin(age * .045 + index * .7) * (dragging ? .26f : .015f);
    }
    public static float tailPitch(int index, double age) { return (float) Math.sin(age * .03 + index) * .012f; }
    public static Vec3 tailPoint(int index, double progress, double age, boolean dragging) {
        return tailRotate(OrochiGeometry.tail(index, progress), tailYaw(index, age, dragging), tailPitch(index, age));
    }
    public static Vec3 tailRotate(Vec3 local, double yaw, double pitch) {
        // Mirrors x and measures y downward from the pivot, applies pitch and then yaw, and maps
        // the result back.
        double x = -local.x, y = 1.5 - local.y, z = local.z;
        double cp = Math.cos(pitch), sp = Math.sin(pitch), cy = Math.cos(yaw), sy = Math.sin(yaw);
        double ry = cp * y - sp * z, rz = sp * y + cp * z;
        return new Vec3(-(cy * x + sy * rz), 1.5 - ry, -sy * x + cy * rz);
    }
    /**
     * Applies yaw and then pitch with negated angles, which exactly reverses tailRotate.
     */
    public static Vec3 tailUnrotate(Vec3 world, double yaw, double pitch) {
        double x = -world.x, y = 1.5 - world.y, z = world.z;
        double cy = Math.cos(yaw), sy = Math.sin(yaw), cp = Math.cos(pitch), sp = Math.sin(pitch);
        double rx = cy * x - sy * z, rz = sy * x + cy * z;
        return new Vec3(-rx, 1.5 - (cp * y + sp * rz), -sp * y + cp * rz);
    }
}
