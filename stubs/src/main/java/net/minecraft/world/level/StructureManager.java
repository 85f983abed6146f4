// Stand-in for Minecraft's StructureManager: the level's structure access handed to pieces (pieces here read the level directly).
package net.minecraft.world.level;

public class StructureManager {
    private final Level level;

    public StructureManager(Level level) { this.level = level; }
}
