/*
 * Renders Shuten Doji with the oni model and texture, copying its drunk, seated and windup flags
 * and its swing progress into the render state each frame.
 */
package jp.obronia.client;

import jp.obronia.Obronia;
import jp.obronia.ShutenDoji;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.LightLayer;

/** 酒呑童子の描画。酔い・着座・予備動作を描画状態へ写す。 */
public final class ShutenRenderer extends MobRenderer<ShutenDoji, OniRenderState, OniModel> {
	public static final ModelLayerLocation LAYER = new ModelLayerLocation(Obronia.id("shuten_doji"), "main");

	public ShutenRenderer(EntityRendererProvider.Context context) {
		super(context, new OniModel(context.bakeLayer(LAYER)), 3.0F);
	}

	@Override
	public OniRenderState createRenderState() {
		return new OniRenderState();
	}

	@Override
	public void extractRenderState(ShutenDoji doji, OniRenderState state, float partialTicks) {
		super.extractRenderState(doji, state, partialTicks);
		state.shuten = true;
		state.drunk = doji.drunk();
		state.seated = doji.seated();
		state.windup = doji.windup();
		// Swing progress is interpolated with partialTicks for smooth motion between ticks.
		state.attackProgress = doji.getSwingAnimation(partialTicks);
	}

	@Override
	protected int getBlockLightLevel(ShutenDoji doji, BlockPos pos) {
		// Using the larger of the normal light and the light one block up keeps the tall body from
		// being lit only at foot level.
		return Math.max(super.getBlockLightLevel(doji, pos),
				doji.level().getBrightness(LightLayer.BLOCK, doji.blockPosition().above()));
	}

	@Override
	public Identifier getTextureLocation(OniRenderState state) {
		return Obronia.id("textures/entity/oni.png");
	}

}
