// Stand-in for Minecraft's FluidState: the fluid held at a position (empty for most blocks).
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid type;
    private final boolean empty;

    FluidState(Fluid type, boolean empty) {
        this.type = type;
        this.empty = empty;
    }

    public boolean isEmpty() {
        return empty;
    }

    public boolean isSource() {
        return !empty;
    }

    public BlockState createLegacyBlock() {
        return type.getLegacyBlock().defaultBlockState();
    }

    public boolean is(TagKey<Fluid> tag) {
        return type.is(tag);
    }
}
