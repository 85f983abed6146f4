// Stand-in for Minecraft's SkyRenderer: extracts the moon's angle and phase and records each moon it would draw.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.SkyRenderState;
import net.minecraft.world.level.MoonPhase;

import org.joml.Matrix4f;

public class SkyRenderer {
    private static final float MOON_SIZE = 20f;
    private static final float MOON_DISTANCE = 100f;
    public final List<Moon> moons = new ArrayList<>();
    private float celestialSize;

    public record Moon(MoonPhase phase, float alpha, float size, Matrix4f pose) {
    }

    public void extractRenderState(ClientLevel level, float partialTicks, Camera camera, SkyRenderState state) {
        double time = level.getGameTime() + partialTicks;
        state.moonAngle = (float) (time / 24000 % 1 * Math.PI * 2);
        state.moonPhase = MoonPhase.values()[(int) Math.floorMod(level.getGameTime() / 24000, 8L)];
    }

    public void renderSky(SkyRenderState state, RenderPass pass, PoseStack poses) {
        poses.pushPose();
        poses.mulPose(Axis.XP.rotation(state.moonAngle));
        renderMoon(pass, state.moonPhase, 1f, poses);
        poses.popPose();
    }

    public void renderMoon(RenderPass pass, MoonPhase phase, float alpha, PoseStack poses) {
        Matrix4f pose = applyCelestialBodyTransform(poses, MOON_DISTANCE, MOON_SIZE);
        // Nothing is drawn and the pass goes unused: each call only appends a Moon with a copy of
        // the current matrix to moons.
        moons.add(new Moon(phase, alpha, celestialSize, new Matrix4f(pose)));
    }

    private Matrix4f applyCelestialBodyTransform(PoseStack poses, float distance, float size) {
        celestialSize = size;
        return new Matrix4f(poses.last().pose()).translate(0f, -distance, 0f).scale(size, 1f, size);
    }
}
