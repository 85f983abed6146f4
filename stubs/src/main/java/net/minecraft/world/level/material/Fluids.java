// Stand-in for Minecraft's Fluids: the empty fluid and water, registered under minecraft: ids.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Blocks;

/**
 * Only empty and water exist here; the game also registers lava and the flowing fluids.
 */
public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid(true, () -> Blocks.AIR));
    public static final Fluid WATER = register("water", new Fluid(false, () -> Blocks.WATER));

    private Fluids() {
    }

    private static Fluid register(String name, Fluid fluid) {
        return Registry.register(BuiltInRegistries.FLUID, Identifier.withDefaultNamespace(name), fluid);
    }
}
