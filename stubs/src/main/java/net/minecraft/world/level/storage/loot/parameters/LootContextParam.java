// Stand-in for Minecraft's loot context key: a named, typed slot in loot parameters.
package net.minecraft.world.level.storage.loot.parameters;

public record LootContextParam<T>(String name) {
}
