// Stand-in for Minecraft's InsideBlockEffectApplier: passed to blocks an entity is inside (the mod ignores it).
package net.minecraft.world.entity;

public interface InsideBlockEffectApplier {
    InsideBlockEffectApplier NOOP = new InsideBlockEffectApplier() { };
}
