// Stand-in for Minecraft's WorldGenLevel: the level as seen by features and structure pieces.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface WorldGenLevel extends ServerLevelAccessor {
    long getSeed();

    default boolean ensureCanWrite(BlockPos pos) { return !isOutsideBuildHeight(pos); }
}
