// Stand-in for Minecraft's Abilities: a player's creative-style permissions as plain fields.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean flying;
    public boolean instabuild;
    public boolean mayBuild = true;
}
