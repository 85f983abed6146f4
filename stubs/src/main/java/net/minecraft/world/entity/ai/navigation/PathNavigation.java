// Stand-in for Minecraft's PathNavigation: holds a straight-line path and steers the mob toward its next node each tick.
package net.minecraft.world.entity.ai.navigation;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;

public abstract class PathNavigation {
    private static final int MAX_VISITED_NODES = 512;
    protected final Mob mob;
    protected final Level level;
    protected NodeEvaluator nodeEvaluator;
    protected Path path;
    protected double speedModifier;
    private final PathFinder pathFinder;
    private float requiredPathLength = 16.0F;
    private float maxVisitedNodesMultiplier = 1.0F;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
        this.pathFinder = createPathFinder(MAX_VISITED_NODES);
    }

    protected abstract PathFinder createPathFinder(int maxVisitedNodes);

    public void setCanFloat(boolean canFloat) {
        nodeEvaluator.setCanFloat(canFloat);
    }

    public void setCanOpenDoors(boolean canOpenDoors) {
        nodeEvaluator.setCanOpenDoors(canOpenDoors);
    }

    public void setRequiredPathLength(float length) {
        requiredPathLength = length;
    }

    public void setMaxVisitedNodesMultiplier(float multiplier) {
        maxVisitedNodesMultiplier = multiplier;
    }

    public void resetMaxVisitedNodesMultiplier() {
        maxVisitedNodesMultiplier = 1.0F;
    }

    public void setSpeedModifier(double speedModifier) {
        this.speedModifier = speedModifier;
    }

    public Path createPath(double x, double y, double z, int accuracy) {
        return createPath(BlockPos.containing(x, y, z), accuracy);
    }

    public Path createPath(Entity entity, int accuracy) {
        return createPath(entity.blockPosition(), accuracy);
    }

    public Path createPath(BlockPos pos, int accuracy) {
        return createPath(Set.of(pos), accuracy);
    }

    public Path createPath(Set<BlockPos> targets, int accuracy) {
        // No earlier path is reused here, unlike Minecraft, which returns the current path when it
        // still leads to one of these targets.
        if (targets.isEmpty() || mob.isPassenger()) return null;
        float range = Math.max((float) mob.getAttributeValue(Attributes.FOLLOW_RANGE), requiredPathLength);
        BlockPos origin = mob.blockPosition();
        int r = (int) range + 8;
        PathNavigationRegion region = new PathNavigationRegion(level, origin.offset(-r, -r, -r), origin.offset(r, r, r));
        return pathFinder.findPath(region, mob, targets, range, accuracy, maxVisitedNodesMultiplier);
    }

    public boolean moveTo(double x, double y, double z, double speedModifier) {
        return moveTo(createPath(x, y, z, 1), speedModifier);
    }

    public boolean moveTo(Entity entity, double speedModifier) {
        return moveTo(createPath(entity, 1), speedModifier);
    }

    public boolean moveTo(Path path, double speedModifier) {
        // The path is used as given, while Minecraft also trims it and resets its stuck detection
        // here.
        this.path = path;
        if (path == null || path.isDone()) {
            this.path = null;
            return false;
        }
        this.speedModifier = speedModifier;
        return true;
    }

    public boolean isDone() {
        return path == null || path.isDone();
    }

    public void stop() {
        path = null;
    }

    public void tick() {
        if (isDone()) return;
        BlockPos node = path.getNodePos(path.getNextNodeIndex());
        double dx = node.getX() + 0.5 - mob.getX();
        double dz = node.getZ() + 0.5 - mob.getZ();
        // For example, a mob 0.6 wide reaches a node within 0.5 blocks horizontally, and there is
        // no height check, shortcutting or stuck detection as in Minecraft.
        if (dx * dx + dz * dz < Math.max(0.25, mob.getBbWidth() * mob.getBbWidth() / 4.0)) {
            path.advance();
            if (path.isDone()) return;
            node = path.getNodePos(path.getNextNodeIndex());
        }
        mob.getMoveControl().setWantedPosition(node.getX() + 0.5, node.getY(), node.getZ() + 0.5, speedModifier);
    }
}
