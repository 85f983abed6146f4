/*
 * Renders the Kooni mob with KooniModel and a 0.3 shadow radius. It copies the color index and
 * swing progress into KooniRenderState and uses the color to pick one of three textures.
 */
package jp.obronia.client;

import jp.obronia.Obronia;
import jp.obronia.Kooni;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public final class KooniRenderer extends MobRenderer<Kooni, KooniRenderState, KooniModel> {
    public KooniRenderer(EntityRendererProvider.Context context) {
        super(context, new KooniModel(context.bakeLayer(KooniModel.LAYER)), 0.3f);
    }

    @Override
    public KooniRenderState createRenderState() {
        return new KooniRenderState();
    }

    @Override
    public void extractRenderState(Kooni entity, KooniRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.color = entity.color();
        state.attackProgress = entity.getSwingAnimation(partialTicks);
    }

    @Override
    public Identifier getTextureLocation(KooniRenderState state) {
        String[] names = {"red", "blue", "yellow"};
        // color must be 0, 1 or 2, where 1 selects kooni_blue.png; any other value throws
        // ArrayIndexOutOfBoundsException.
        return Obronia.id("textures/entity/kooni_" + names[state.color] + ".png");
    }
}
