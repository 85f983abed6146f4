// Stand-in for Minecraft's RandomState: the seeded noise state of a generator (nothing is generated here).
package net.minecraft.world.level.levelgen;

public final class RandomState {
    private final long seed;

    public RandomState(long seed) { this.seed = seed; }
}
