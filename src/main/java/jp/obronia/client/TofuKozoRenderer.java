/*
 * Draws the tofu kozo with TofuKozoModel, baking its layer in the constructor and always returning
 * one fixed texture.
 */
package jp.obronia.client;

import jp.obronia.Obronia;
import jp.obronia.TofuKozo;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

public final class TofuKozoRenderer extends MobRenderer<TofuKozo, LivingEntityRenderState, TofuKozoModel> {
    public TofuKozoRenderer(EntityRendererProvider.Context context) {
        // The 0.35 argument is the shadow radius.
        super(context, new TofuKozoModel(context.bakeLayer(TofuKozoModel.LAYER)), 0.35f);
    }

    @Override
    public LivingEntityRenderState createRenderState() {
        // A plain LivingEntityRenderState is enough, because TofuKozoModel reads only its base
        // rotation and walk fields.
        return new LivingEntityRenderState();
    }

    @Override
    public Identifier getTextureLocation(LivingEntityRenderState state) {
        return Obronia.id("textures/entity/tofu_kozo.png");
    }
}
