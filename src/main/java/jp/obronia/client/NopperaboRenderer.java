/*
 * Draws the humanoid with NopperaboModel from the plain living-entity state, with a shadow radius
 * of 0.3 and one fixed texture. The model reads only the look angles and walk values that this
 * base state already carries.
 */
package jp.obronia.client;

import jp.obronia.Obronia;
import jp.obronia.Nopperabo;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

public final class NopperaboRenderer extends MobRenderer<Nopperabo, LivingEntityRenderState, NopperaboModel> {
    public NopperaboRenderer(EntityRendererProvider.Context context) {
        super(context, new NopperaboModel(context.bakeLayer(NopperaboModel.LAYER)), 0.3F);
    }

    @Override
    public LivingEntityRenderState createRenderState() {
        // No subclass is needed because setupAnim uses only fields of the base state.
        return new LivingEntityRenderState();
    }

    @Override
    public Identifier getTextureLocation(LivingEntityRenderState state) {
        return Obronia.id("textures/entity/nopperabo.png");
    }
}
