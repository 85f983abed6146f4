// Stand-in for Minecraft's PathNavigationRegion: the block area a path is searched in.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class PathNavigationRegion implements BlockGetter {
    private final Level level;

    /**
     * Ignores min and max; Minecraft reads only chunks inside that box.
     */
    public PathNavigationRegion(Level level, BlockPos min, BlockPos max) { this.level = level; }

    @Override public BlockState getBlockState(BlockPos pos) { return level.getBlockState(pos); }

    @Override public BlockEntity getBlockEntity(BlockPos pos) { return level.getBlockEntity(pos); }

    @Override public int getMinY() { return level.getMinY(); }

    @Override public int getHeight() { return level.getHeight(); }
}
