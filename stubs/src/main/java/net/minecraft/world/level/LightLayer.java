// Stand-in for Minecraft's LightLayer: sky or block light.
package net.minecraft.world.level;

public enum LightLayer {
    /**
     * Minecraft also has SKY; this stub has only BLOCK.
     */
    BLOCK
}
