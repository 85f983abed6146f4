/*
 * Renders the Kamaitachi mob with KamaitachiModel, a 0.55 shadow radius and one fixed texture.
 * Each frame the game gets a state from createRenderState and fills it in extractRenderState, and
 * the model then poses itself from that state.
 */
package jp.obronia.client;

import jp.obronia.Obronia;
import jp.obronia.Kamaitachi;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public final class KamaitachiRenderer extends MobRenderer<Kamaitachi, KamaitachiRenderState, KamaitachiModel> {
    public KamaitachiRenderer(EntityRendererProvider.Context context) {
        super(context, new KamaitachiModel(context.bakeLayer(KamaitachiModel.LAYER)), 0.55f);
    }

    @Override
    public KamaitachiRenderState createRenderState() {
        return new KamaitachiRenderState();
    }

    @Override
    public void extractRenderState(Kamaitachi entity, KamaitachiRenderState state, float partialTicks) {
        // The base call fills the shared living-entity fields first, and only then are phase and
        // the partial-tick swing progress copied on top.
        super.extractRenderState(entity, state, partialTicks);
        state.phase = entity.phase();
        state.attackProgress = entity.getSwingAnimation(partialTicks);
    }

    @Override
    public Identifier getTextureLocation(KamaitachiRenderState state) {
        return Obronia.id("textures/entity/kamaitachi.png");
    }
}
