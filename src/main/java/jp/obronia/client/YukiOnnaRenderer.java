/*
 * Draws the yuki onna mob with its baked model, a fixed texture and a 0.35 shadow radius. Each
 * frame, the renderer fills a fresh state object with the base living-entity fields and then the
 * entity's windup.
 */
package jp.obronia.client;

import jp.obronia.Obronia;
import jp.obronia.YukiOnna;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public final class YukiOnnaRenderer extends MobRenderer<YukiOnna, YukiOnnaRenderState, YukiOnnaModel> {
	public YukiOnnaRenderer(EntityRendererProvider.Context context) {
		// .35F is the shadow radius that MobRenderer takes.
		super(context, new YukiOnnaModel(context.bakeLayer(YukiOnnaModel.LAYER)), .35F);
	}

	@Override
	public YukiOnnaRenderState createRenderState() {
		return new YukiOnnaRenderState();
	}

	@Override
	public void extractRenderState(YukiOnna entity, YukiOnnaRenderState state, float partialTick) {
		super.extractRenderState(entity, state, partialTick);
		// Runs after the base extraction, so drawing code reads windup from the state instead of
		// the live entity.
		state.windup = entity.windup();
	}

	@Override
	public Identifier getTextureLocation(YukiOnnaRenderState state) {
		return Obronia.id("textures/entity/yuki_onna.png");
	}
}
