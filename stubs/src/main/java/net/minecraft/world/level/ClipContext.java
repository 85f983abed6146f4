// Stand-in for Minecraft's ClipContext: a ray from one point to another, with what it may hit.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    public Vec3 getFrom() { return from; }

    public Vec3 getTo() { return to; }

    /**
     * Vanilla tests the block's shape against the ray; here a non-air block is hit as a whole, and
     * COLLIDER needs only blocksMotion.
     */
    public boolean hitsBlock(BlockState state) {
        if (state.isAir()) return false;
        return switch (block) {
            case COLLIDER -> state.blocksMotion();
            case OUTLINE, VISUAL -> true;
        };
    }

    public boolean hitsFluid(FluidState state) {
        return switch (fluid) {
            case NONE -> false;
            case SOURCE_ONLY -> state.isSource();
            case ANY -> !state.isEmpty();
            case WATER -> state.is(net.minecraft.tags.FluidTags.WATER);
        };
    }

    public enum Block { COLLIDER, OUTLINE, VISUAL }

    public enum Fluid { NONE, SOURCE_ONLY, ANY, WATER }
}
