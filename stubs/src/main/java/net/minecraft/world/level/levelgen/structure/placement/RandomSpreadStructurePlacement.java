// Stand-in for Minecraft's RandomSpreadStructurePlacement: one candidate chunk per spacing-sized region, from the seed.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;

public class RandomSpreadStructurePlacement {
    private final int spacing;
    private final int separation;
    private final RandomSpreadType spreadType;
    private final int salt;

    public RandomSpreadStructurePlacement(int spacing, int separation, RandomSpreadType spreadType, int salt) {
        this.spacing = spacing;
        this.separation = separation;
        this.spreadType = spreadType;
        this.salt = salt;
    }

    public ChunkPos getPotentialStructureChunk(long seed, int chunkX, int chunkZ) {
        int regionX = Math.floorDiv(chunkX, spacing);
        int regionZ = Math.floorDiv(chunkZ, spacing);
        RandomSource random = RandomSource.create(regionX * 341873128712L + regionZ * 132897987541L + seed + salt);
        int limit = spacing - separation;
        return new ChunkPos(regionX * spacing + spreadType.evaluate(random, limit), regionZ * spacing + spreadType.evaluate(random, limit));
    }
}
