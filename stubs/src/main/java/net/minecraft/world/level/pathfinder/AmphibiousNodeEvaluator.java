// Stand-in for Minecraft's AmphibiousNodeEvaluator: the evaluator of mobs that walk and swim.
package net.minecraft.world.level.pathfinder;

public class AmphibiousNodeEvaluator extends WalkNodeEvaluator {
    private final boolean prefersShallowSwimming;

    public AmphibiousNodeEvaluator(boolean prefersShallowSwimming) {
        this.prefersShallowSwimming = prefersShallowSwimming;
    }
}
