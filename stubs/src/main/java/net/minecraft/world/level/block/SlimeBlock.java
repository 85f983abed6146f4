// Stand-in for Minecraft's SlimeBlock: a plain block of slime.
package net.minecraft.world.level.block;

public class SlimeBlock extends Block {
    public SlimeBlock(Properties properties) {
        super(properties);
    }
}
