/*
 * Renders the Karakasa mob with KarakasaModel, a 0.45 shadow radius and one fixed texture. It uses
 * the plain LivingEntityRenderState and keeps the inherited extraction, because the model reads
 * only base fields such as age and walk animation.
 */
package jp.obronia.client;

import jp.obronia.Obronia;
import jp.obronia.Karakasa;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

public final class KarakasaRenderer extends MobRenderer<Karakasa, LivingEntityRenderState, KarakasaModel> {
    public KarakasaRenderer(EntityRendererProvider.Context context) {
        super(context, new KarakasaModel(context.bakeLayer(KarakasaModel.LAYER)), 0.45f);
    }

    @Override
    public LivingEntityRenderState createRenderState() {
        return new LivingEntityRenderState();
    }

    @Override
    public Identifier getTextureLocation(LivingEntityRenderState state) {
        return Obronia.id("textures/entity/karakasa.png");
    }
}
