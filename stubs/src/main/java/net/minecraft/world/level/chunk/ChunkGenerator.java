// Stand-in for Minecraft's ChunkGenerator: answers heights and columns from the level's stored blocks.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public class ChunkGenerator {
    private final Level level;
    private final int seaLevel = 63;

    public ChunkGenerator(Level level) { this.level = level; }

    /**
     * Reads heights from placed blocks; in the game this method is abstract and each generator
     * computes it.
     */
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor height, RandomState random) {
        return level.getHeight(type, x, z);
    }

    public int getFirstFreeHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor height, RandomState random) {
        return getBaseHeight(x, z, type, height, random);
    }

    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor height, RandomState random) {
        return new NoiseColumn(level, x, z);
    }

    public int getSeaLevel() { return seaLevel; }
}
