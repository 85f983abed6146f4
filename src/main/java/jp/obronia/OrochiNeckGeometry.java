/*
 * Pure helpers for neck shape: scale gives a thickness factor from 2.1 at the root to 1.0 at the
 * tip, and point bends a line from root to (0, 1.6, 1) with sway and sag.
 */
package jp.obronia;

import net.minecraft.world.phys.Vec3;

// 首の太さと形を決める係数をまとめた場所。
public final class OrochiNeckGeometry {
    private OrochiNeckGeometry() {
    }

    // 根元ほど太く、先端へ向かって細くなる倍率。
    public static double scale(double outerProgress) {
        return 1.0 + 1.1 * Math.pow(1.0 - outerProgress, 1.35);
    }

    // 根元から先端へ progress の割合だけ補間し、首ごとに位相をずらした揺れを加える。
    public static Vec3 point(double age, int neck, int drinking, int windup, Vec3 root, double progress) {
        double phase = age * 0.026 + neck * 1.13;
        // arc is 0 at both ends and 1 at progress 0.5, so sway and sag vanish at root and tip.
        double arc = Math.sin(Math.PI * progress);
        double amplitude = drinking != 0 ? 0.0 : arc * (3.0 + 0.5 * Math.sin(phase * 0.47));
        // With windup 20, sag is sin(π/2) × 2.5 = 2.5; with windup 40 it is 0.
        double sag = drinking != 0 || windup <= 0 ? 0.0 : Math.sin((40 - windup) / 40d * Math.PI) * 2.5;
        Vec3 skeleton = root.lerp(new Vec3(0.0, 1.6, 1.0), progress);
        double outward = Math.sin(phase + progress * 7.2) * amplitude;
        double rise = Math.sin(progress * Math.PI) * 3.0 + Math.sin(phase * 0.73 + progress * 3.0)
                * amplitude * 0.7 + sag * arc;
        double tilt = Math.cos(phase * 0.83 + progress * 6.4) * amplitude * 0.85;
        return skeleton.add(outward, rise, tilt);
    }
}
