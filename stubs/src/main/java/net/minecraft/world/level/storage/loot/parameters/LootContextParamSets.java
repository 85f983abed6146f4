// Stand-in for Minecraft's LootContextParamSets: the named sets of loot parameters.
package net.minecraft.world.level.storage.loot.parameters;

public enum LootContextParamSets {
    BLOCK, ENTITY, CHEST
}
