// Stand-in for Minecraft's EntitySpawnReason: why an entity was created.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    NATURAL,
    STRUCTURE,
    TRIGGERED,
    MOB_SUMMONED,
    SPAWN_ITEM_USE,
    LOAD
}
