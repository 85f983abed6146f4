// Stand-in for Minecraft's NoiseColumn: one vertical column of blocks, here read from the level.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public final class NoiseColumn {
    private final BlockGetter level;
    private final int x;
    private final int z;

    public NoiseColumn(BlockGetter level, int x, int z) {
        this.level = level;
        this.x = x;
        this.z = z;
    }

    /**
     * Minecraft's column is a fixed array giving air out of range; this reads the level.
     */
    public BlockState getBlock(int y) { return level.getBlockState(new BlockPos(x, y, z)); }
}
