// Stand-in for Minecraft's Fluid: a kind of fluid with one default state, its block, and tags through the fluid registry.
package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public class Fluid {
    private final FluidState defaultState;
    private final Supplier<Block> block;

    public Fluid(boolean empty, Supplier<Block> block) {
        this.defaultState = new FluidState(this, empty);
        this.block = block;
    }

    public final FluidState defaultFluidState() {
        return defaultState;
    }

    public Block getLegacyBlock() {
        return block.get();
    }

    public boolean is(TagKey<Fluid> tag) {
        return tag.contains(BuiltInRegistries.FLUID.getKey(this));
    }
}
