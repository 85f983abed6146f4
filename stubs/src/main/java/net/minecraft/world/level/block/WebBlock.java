// Stand-in for Minecraft's WebBlock: cobweb that slows whatever is inside it.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class WebBlock extends Block {
    public WebBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effects,
                                boolean intersects) {
        // Scales motion directly; the game calls makeStuckInBlock with these factors instead.
        entity.setDeltaMovement(entity.getDeltaMovement().multiply(0.25, 0.05, 0.25));
    }
}
