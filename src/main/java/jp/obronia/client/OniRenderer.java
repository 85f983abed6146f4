/*
 * Draws an oni using an OniModel baked from OniModel.LAYER, with a shadow radius of 1.0. Each
 * frame it copies the swing progress, color and drunk flag into the state, and it picks the skin
 * from the color.
 */
package jp.obronia.client;

import jp.obronia.Obronia;
import jp.obronia.Oni;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public final class OniRenderer extends MobRenderer<Oni, OniRenderState, OniModel> {
	public OniRenderer(EntityRendererProvider.Context context) {
		super(context, new OniModel(context.bakeLayer(OniModel.LAYER)), 1.0F);
	}

	@Override
	public OniRenderState createRenderState() {
		return new OniRenderState();
	}

	@Override
	public void extractRenderState(Oni oni, OniRenderState state, float tickProgress) {
		super.extractRenderState(oni, state, tickProgress);
		state.attackProgress = oni.getSwingAnimation(tickProgress);
		state.color = oni.color();
		state.drunk = oni.drunk();
	}

	@Override
	public Identifier getTextureLocation(OniRenderState state) {
		final String[] skins = {"oni", "oni_blue", "oni_yellow"};
		// color indexes skins: 0 is oni, 1 is oni_blue, 2 is oni_yellow. Any other value throws
		// ArrayIndexOutOfBoundsException.
		return Obronia.id("textures/entity/" + skins[state.color] + ".png");
	}
}
