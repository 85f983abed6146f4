// Stand-in for Minecraft's NodeEvaluator: holds the region and mob a path search is prepared for.
package net.minecraft.world.level.pathfinder;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.PathNavigationRegion;

public abstract class NodeEvaluator {
    protected PathNavigationRegion currentContext;
    protected Mob mob;
    protected boolean canOpenDoors;
    protected boolean canFloat;

    /**
     * This only stores both references; the game also clears cached nodes and records the mob's
     * size.
     */
    public void prepare(PathNavigationRegion region, Mob mob) {
        this.currentContext = region;
        this.mob = mob;
    }

    public void done() {
        this.currentContext = null;
        this.mob = null;
    }

    public void setCanOpenDoors(boolean canOpenDoors) {
        this.canOpenDoors = canOpenDoors;
    }

    public void setCanFloat(boolean canFloat) {
        this.canFloat = canFloat;
    }
}
