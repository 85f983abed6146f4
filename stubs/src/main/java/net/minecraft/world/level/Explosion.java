// Stand-in for Minecraft's Explosion: the explosion a block is exploded by.
package net.minecraft.world.level;

import net.minecraft.world.phys.Vec3;

public interface Explosion {
    Vec3 center();

    float radius();
}
