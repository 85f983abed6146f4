/*
 * Changes how SkyRenderer draws the moon when the level is the OrochiArena.DIM dimension. After
 * render state extraction, a per-renderer flag records whether that dimension is active, and
 * OrochiSky.configure adjusts the state. When renderMoon runs with the flag set, it gets an extra
 * pose transform, and its size argument always passes through OrochiSky.size. The flag is read
 * from the last extraction, so the result depends on extraction running before renderMoon.
 */
package jp.obronia.mixin;

import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.vertex.PoseStack;

import jp.obronia.OrochiArena;
import jp.obronia.client.OrochiSky;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SkyRenderer;
import net.minecraft.client.renderer.state.level.SkyRenderState;
import net.minecraft.world.level.MoonPhase;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SkyRenderer.class)
public class OrochiSkyMixin {
	@Unique private boolean obronia$arenaSky;

	@Inject(method = "extractRenderState", at = @At("RETURN"))
	private void obronia$moonState(ClientLevel level, float partialTicks, Camera camera, SkyRenderState state, CallbackInfo ci) {
		obronia$arenaSky = level.dimension().equals(OrochiArena.DIM);
		OrochiSky.configure(state, obronia$arenaSky);
	}

	@Inject(method = "renderMoon", at = @At("HEAD"))
	private void obronia$moonPosition(RenderPass pass, MoonPhase phase, float alpha, PoseStack poses, CallbackInfo ci) {
		// The matching pop at RETURN tests the same flag, which keeps push and pop balanced as
		// long as nothing changes the flag in between.
		if (obronia$arenaSky) {
			poses.pushPose();
			OrochiSky.pose(poses);
		}
	}

	@Inject(method = "renderMoon", at = @At("RETURN"))
	private void obronia$moonRestore(RenderPass pass, MoonPhase phase, float alpha, PoseStack poses, CallbackInfo ci) {
		if (obronia$arenaSky) {
			poses.popPose();
		}
	}

	/**
	 * Index 2 is the second float argument of applyCelestialBodyTransform. This replacement runs
	 * in both dimensions, with the flag passed along.
	 */
	@ModifyArg(method = "renderMoon", at = @At(value = "INVOKE",
			target = "Lnet/minecraft/client/renderer/SkyRenderer;applyCelestialBodyTransform(Lcom/mojang/blaze3d/vertex/PoseStack;FF)Lorg/joml/Matrix4f;"), index = 2)
	private float obronia$largeMoon(float size) {
		return OrochiSky.size(size, obronia$arenaSky);
	}
}
