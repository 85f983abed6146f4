// Stand-in for Minecraft's LevelHeightAccessor: the vertical build limits.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelHeightAccessor {
    int getMinY();

    int getHeight();

    default int getMaxY() { return getMinY() + getHeight() - 1; }

    default boolean isOutsideBuildHeight(int y) { return y < getMinY() || y > getMaxY(); }

    default boolean isOutsideBuildHeight(BlockPos pos) { return isOutsideBuildHeight(pos.getY()); }

    default int getSectionsCount() { return getHeight() >> 4; }

    default int getMinSectionY() { return getMinY() >> 4; }
}
