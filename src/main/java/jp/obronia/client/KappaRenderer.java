/*
 * Renders the Kappa mob with KappaModel, a 0.35 shadow radius and one fixed texture. Each frame it
 * copies the dish, bow and swing values into KappaRenderState for the model to read.
 */
package jp.obronia.client;

import jp.obronia.Obronia;
import jp.obronia.Kappa;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public final class KappaRenderer extends MobRenderer<Kappa, KappaRenderState, KappaModel> {
    public KappaRenderer(EntityRendererProvider.Context context) {
        super(context, new KappaModel(context.bakeLayer(KappaModel.LAYER)), 0.35f);
    }

    @Override
    public KappaRenderState createRenderState() {
        return new KappaRenderState();
    }

    @Override
    public void extractRenderState(Kappa entity, KappaRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.dishDry = entity.dishDry();
        // Subtracting partialTicks and clamping at zero keeps the value non-negative: bowTicks 3
        // with partialTicks 0.4 gives 2.6, while 0 gives 0 instead of -0.4.
        state.bowTicks = Math.max(0f, entity.bowTicks() - partialTicks);
        state.attackProgress = entity.getSwingAnimation(partialTicks);
    }

    @Override
    public Identifier getTextureLocation(KappaRenderState state) {
        return Obronia.id("textures/entity/kappa.png");
    }
}
