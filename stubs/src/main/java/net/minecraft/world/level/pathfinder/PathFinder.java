// Stand-in for Minecraft's PathFinder: no search; a path is the straight line to the nearest target within range.
package net.minecraft.world.level.pathfinder;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.PathNavigationRegion;

public class PathFinder {
    private final NodeEvaluator nodeEvaluator;
    private final int maxVisitedNodes;

    public PathFinder(NodeEvaluator nodeEvaluator, int maxVisitedNodes) {
        this.nodeEvaluator = nodeEvaluator;
        this.maxVisitedNodes = maxVisitedNodes;
    }

    public Path findPath(PathNavigationRegion region, Mob mob, Set<BlockPos> targets, float maxRange, int accuracy, float searchDepthMultiplier) {
        if (targets.isEmpty()) return null;
        nodeEvaluator.prepare(region, mob);
        try {
            BlockPos start = mob.blockPosition();
            // Unlike the game's A* node search, the path here is one node at the nearest target,
            // with no check of terrain.
            BlockPos target = targets.stream().min(Comparator.comparingDouble(p -> p.distSqr(start))).orElseThrow();
            double reach = Math.min(maxRange, maxVisitedNodes * searchDepthMultiplier / 8.0) + accuracy + 1.0;
            boolean reached = Math.sqrt(target.distSqr(start)) <= reach;
            return new Path(List.of(target), target, reached);
        } finally {
            nodeEvaluator.done();
        }
    }
}
