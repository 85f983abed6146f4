// Stand-in for Minecraft's GoalSelector: runs the usable goals by priority, one goal per control flag.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
        goals.sort(Comparator.comparingInt(Entry::priority));
    }

    /**
     * No control flag can be disabled here, unlike the game's selector.
     */
    public void tick() {
        for (Entry entry : List.copyOf(goals)) {
            if (entry.running && !entry.goal.canContinueToUse()) {
                entry.running = false;
                entry.goal.stop();
            }
        }
        for (Entry entry : List.copyOf(goals)) {
            if (entry.running || !free(entry) || !entry.goal.canUse()) continue;
            for (Entry other : goals) {
                if (other.running && other != entry && overlaps(entry, other)) {
                    other.running = false;
                    other.goal.stop();
                }
            }
            entry.running = true;
            entry.goal.start();
        }
        // Every running goal ticks on each call here, and requiresUpdateEveryTick is never read,
        // while the game's mobs tick only those goals between their every-other-tick full updates.
        for (Entry entry : List.copyOf(goals)) {
            if (entry.running) entry.goal.tick();
        }
    }

    private boolean free(Entry entry) {
        for (Entry other : goals) {
            if (!other.running || other == entry || !overlaps(entry, other)) continue;
            if (other.priority <= entry.priority || !other.goal.isInterruptable()) return false;
        }
        return true;
    }

    private static boolean overlaps(Entry a, Entry b) {
        for (Goal.Flag flag : a.goal.getFlags()) {
            if (b.goal.getFlags().contains(flag)) return true;
        }
        return false;
    }

    private static final class Entry {
        private final int priority;
        private final Goal goal;
        private boolean running;

        private Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }

        private int priority() {
            return priority;
        }
    }
}
