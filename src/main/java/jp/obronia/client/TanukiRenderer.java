/*
 * Renders the tanuki with its own model, layer and texture, copying its disguise, revealed flag
 * and a smoothed reaction countdown into the render state each frame.
 */
package jp.obronia.client;

import jp.obronia.Obronia;
import jp.obronia.Tanuki;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

/**
 * 狸の描画。化け姿、正体の露見、反応の残り時間を状態へ写す。
 */
public final class TanukiRenderer extends MobRenderer<Tanuki, TanukiRenderState, TanukiModel> {
	public TanukiRenderer(EntityRendererProvider.Context context) {
		super(context, new TanukiModel(context.bakeLayer(TanukiModel.LAYER)), 0.4F);
	}

	@Override
	public TanukiRenderState createRenderState() {
		return new TanukiRenderState();
	}

	@Override
	public void extractRenderState(Tanuki tanuki, TanukiRenderState state, float partialTicks) {
		super.extractRenderState(tanuki, state, partialTicks);
		state.disguise = tanuki.disguise();
		state.revealed = tanuki.revealed();
		// Subtracts the partial tick for a smooth countdown and clamps at zero, e.g. 1 tick with
		// 0.5 partial gives 0.5, and 0 ticks gives 0 instead of -0.5.
		state.reaction = Math.max(0.0F, tanuki.reactionTicks() - partialTicks);
	}

	@Override
	public Identifier getTextureLocation(TanukiRenderState state) {
		return Obronia.id("textures/entity/tanuki.png");
	}

}
