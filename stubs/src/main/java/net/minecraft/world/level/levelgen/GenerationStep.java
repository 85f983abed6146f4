// Stand-in for Minecraft's GenerationStep: the decoration steps features are added at.
package net.minecraft.world.level.levelgen;

public final class GenerationStep {
    private GenerationStep() {}

    public enum Decoration {
        SURFACE_STRUCTURES, VEGETAL_DECORATION
    }
}
