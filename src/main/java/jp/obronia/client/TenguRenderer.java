/*
 * Links the Tengu entity to TenguModel: each frame it copies the entity's flight flag and attack
 * swing into a TenguRenderState, which the model reads to animate.
 */
package jp.obronia.client;

import jp.obronia.Obronia;
import jp.obronia.Tengu;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public final class TenguRenderer extends MobRenderer<Tengu, TenguRenderState, TenguModel> {
    public TenguRenderer(EntityRendererProvider.Context context) {
        // The 0.6 argument is the shadow radius.
        super(context, new TenguModel(context.bakeLayer(TenguModel.LAYER)), 0.6f);
    }

    @Override
    public TenguRenderState createRenderState() {
        return new TenguRenderState();
    }

    @Override
    public void extractRenderState(Tengu entity, TenguRenderState state, float partialTick) {
        // The superclass fills the base fields such as head angles and walk animation first; the
        // two tengu fields are added after it.
        super.extractRenderState(entity, state, partialTick);
        state.flying = entity.flying();
        // The partial tick is passed so the swing value is interpolated between game ticks.
        state.attackProgress = entity.getSwingAnimation(partialTick);
    }

    @Override
    public Identifier getTextureLocation(TenguRenderState state) {
        return Obronia.id("textures/entity/tengu.png");
    }
}
