/*
 * Draws the creature with KyubiModel, with a shadow radius of 0.65. Each frame extractRenderState
 * copies the entity's form and windup into the state, and the model's setupAnim reads them back.
 * The culling box is widened in fox form, and one texture serves both forms.
 */
package jp.obronia.client;

import jp.obronia.Obronia;
import jp.obronia.Kyubi;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

public final class KyubiRenderer extends MobRenderer<Kyubi, KyubiRenderState, KyubiModel> {
    public KyubiRenderer(EntityRendererProvider.Context context) {
        super(context, new KyubiModel(context.bakeLayer(KyubiModel.LAYER)), 0.65F);
    }

    @Override
    public KyubiRenderState createRenderState() {
        return new KyubiRenderState();
    }

    @Override
    public void extractRenderState(Kyubi entity, KyubiRenderState state, float delta) {
        super.extractRenderState(entity, state, delta);
        state.fox = entity.fox();
        state.windup = entity.windup();
    }

    @Override
    protected AABB getBoundingBoxForCulling(Kyubi entity, float partialTicks) {
        AABB box = super.getBoundingBoxForCulling(entity, partialTicks);
        // Fox form grows the box by 3 on X and Z and by 1 on Y, while human form grows it only by
        // 1 on Y. This makes the large fox parts less likely to be culled while partly on screen.
        return box.inflate(entity.fox() ? 3 : 0, 1, entity.fox() ? 3 : 0);
    }

    @Override
    public Identifier getTextureLocation(KyubiRenderState state) {
        // The state is not consulted, so the fox and human forms share this texture.
        return Obronia.id("textures/entity/fox_villager_0.png");
    }
}
