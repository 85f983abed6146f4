/*
 * Renders Otakemaru with the oni model and the blue oni texture, hiding the club under the right
 * arm. Each frame the render state is filled with shuten set, seated cleared, the windup and the
 * swing progress, and block light is also sampled one block above the entity.
 */
package jp.obronia.client;

import jp.obronia.Obronia;
import jp.obronia.Otakemaru;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.LightLayer;

/** 大嶽丸の描画。鬼のモデルを流用し、右腕の棍棒だけを隠す。 */
public final class OtakemaruRenderer extends MobRenderer<Otakemaru, OniRenderState, OniModel> {
	public static final ModelLayerLocation LAYER = new ModelLayerLocation(Obronia.id("otakemaru"), "main");

	/**
	 * The club is hidden on the baked part before the model is built, so it stays hidden on every
	 * frame.
	 */
	private static OniModel model(EntityRendererProvider.Context context) {
		ModelPart root = context.bakeLayer(LAYER);
		root.getChild("right_arm").getChild("club").visible = false;
		return new OniModel(root);
	}

	public OtakemaruRenderer(EntityRendererProvider.Context context) {
		super(context, model(context), 3.0F);
	}

	@Override
	public OniRenderState createRenderState() {
		return new OniRenderState();
	}

	@Override
	public void extractRenderState(Otakemaru otakemaru, OniRenderState state, float partialTicks) {
		super.extractRenderState(otakemaru, state, partialTicks);
		// Turns on the shuten pose path while leaving drunk at its default; seated is forced off
		// each frame.
		state.shuten = true;
		state.seated = false;
		state.windup = otakemaru.windup();
		state.attackProgress = otakemaru.getSwingAnimation(partialTicks);
	}

	@Override
	protected int getBlockLightLevel(Otakemaru otakemaru, BlockPos pos) {
		// Takes the brighter of the usual block light and the light one block above the feet, e.g.
		// 3 and 10 give 10.
		return Math.max(super.getBlockLightLevel(otakemaru, pos),
				otakemaru.level().getBrightness(LightLayer.BLOCK, otakemaru.blockPosition().above()));
	}

	@Override
	public Identifier getTextureLocation(OniRenderState state) {
		return Obronia.id("textures/entity/oni_blue.png");
	}

}
