// Stand-in for Minecraft's WalkNodeEvaluator: the evaluator of walking mobs.
package net.minecraft.world.level.pathfinder;

public class WalkNodeEvaluator extends NodeEvaluator {
}
