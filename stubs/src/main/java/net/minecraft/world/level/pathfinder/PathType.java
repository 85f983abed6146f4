// Stand-in for Minecraft's PathType: the kinds of ground a mob can be given a pathfinding malus for, with default maluses.
package net.minecraft.world.level.pathfinder;

public enum PathType {
    WALKABLE(0.0F), WATER(8.0F), LAVA(-1.0F), POWDER_SNOW(-1.0F);

    private final float malus;

    PathType(float malus) {
        this.malus = malus;
    }
}
