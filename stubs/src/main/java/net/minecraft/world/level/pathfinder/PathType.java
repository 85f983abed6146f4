// Stand-in for Minecraft's PathType: the kinds of ground a mob can be given a pathfinding malus for, with default maluses.
package net.minecraft.world.level.pathfinder;

public enum PathType {
    BLOCKED(-1.0F), OPEN(0.0F), WALKABLE(0.0F), WATER(8.0F), LAVA(-1.0F), POWDER_SNOW(-1.0F),
    DANGER_FIRE(8.0F), DAMAGE_FIRE(16.0F), DOOR_WOOD_CLOSED(-1.0F);

    private final float malus;

    PathType(float malus) {
        this.malus = malus;
    }

    public float getMalus() {
        return malus;
    }
}
