/*
 * Draws hyakume mobs with HyakumeModel and a 0.3 shadow radius. extractRenderState copies the
 * entity's eye state and attack swing into a render state, and the texture is chosen from the eye
 * state alone.
 */
package jp.obronia.client;

import jp.obronia.Obronia;
import jp.obronia.Hyakume;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public final class HyakumeRenderer extends MobRenderer<Hyakume, HyakumeRenderState, HyakumeModel> {
    public HyakumeRenderer(EntityRendererProvider.Context context) {
        super(context, new HyakumeModel(context.bakeLayer(HyakumeModel.LAYER)), 0.3f);
    }

    @Override
    public HyakumeRenderState createRenderState() {
        return new HyakumeRenderState();
    }

    @Override
    public void extractRenderState(Hyakume entity, HyakumeRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.eyesOpen = entity.eyesOpen();
        // Swing progress is sampled at partialTick, so the attack animation stays smooth between
        // game ticks.
        state.attackProgress = entity.getSwingAnimation(partialTick);
    }

    @Override
    public Identifier getTextureLocation(HyakumeRenderState state) {
        // Only two textures exist for this mob: open-eyed when eyesOpen is true, closed otherwise.
        return Obronia.id(state.eyesOpen ? "textures/entity/hyakume_open.png" : "textures/entity/hyakume_closed.png");
    }
}
