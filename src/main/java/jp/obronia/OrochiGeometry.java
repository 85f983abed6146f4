/*
 * Pure helpers that give Orochi positions and sizes as Vec3 offsets or doubles, with the body
 * centered near z = 8.
 */
package jp.obronia;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

public final class OrochiGeometry {
   private OrochiGeometry() {
   }

   // 螺旋状に巻いた胴の位置（progress は 0〜1）
   public static Vec3 coil(double progress) {
      // The coil makes 1.9 turns with a radius that shrinks from 11.5 to 6.5 as it rises from 3.5
      // to 8. At progress 0.5, the angle is 1.9π, the radius 9 and y 5.75.
      double angle = progress * Math.PI * 3.8;
      double radius = 11.5 - 5.0 * progress;
      return new Vec3(Math.cos(angle) * radius, 3.5 + 4.5 * progress, 8.0 + Math.sin(angle) * radius);
   }

   // 尾 index の、根元からの割合 progress における位置
   public static Vec3 tail(int index, double progress) {
      // Subtracting 3.5 spreads eight tails (index 0 to 7) symmetrically around x = 0.
      double x = (index - 3.5) * 1.6 * (0.8 + 2.0 * progress) + Math.sin(progress * 4.0 + index * 0.55) * 1.6 * progress;
      return new Vec3(x, 2.4 - 1.6 * progress, 19.0 + progress * 33.0);
   }

   public static double roofTop(double x, double z) {
      // The roof top is 10.8 above z = 8 and slopes down to 10 at a horizontal distance of 9 or
      // more.
      return 10.0 + 0.8 * (1.0 - Math.min(1.0, Math.hypot(x, z - 8.0) / 9.0));
   }

   public static List<Vec3> forest() {
      ArrayList positions = new ArrayList();

      // The grid is x ∈ {-7, -4, -1, 2, 5} by z ∈ {1, 4, 7, 10, 13}, keeping only the points
      // within 8.8 of (0, 8), each raised to the rounded-up roof height.
      for(int x = -7; x <= 7; x += 3) {
         for(int z = 1; z <= 15; z += 3) {
            if (Math.hypot(x, z - 8) < 8.8) {
               positions.add(new Vec3(x, Math.ceil(roofTop(x, z)), z));
            }
         }
      }

      return positions;
   }

   public static double tailRadius(double progress) {
      // The radius shrinks from 2.6 at the root to 0.3 at the tip.
      return 2.3 * (1.0 - progress) + 0.3;
   }
}
