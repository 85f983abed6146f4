// Stand-in for Minecraft's SkyRenderState: the moon's angle and phase extracted for a frame.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.level.MoonPhase;

public class SkyRenderState {
    public float moonAngle;
    public MoonPhase moonPhase;
}
