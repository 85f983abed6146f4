/*
 * Renders the Orochi entity through the standard mob pipeline: extractRenderState copies entity
 * data into an OrochiRenderState each frame, then submit draws the model while routing node
 * submissions through OrochiSurface.wrap. The culling box is widely inflated so the large body is
 * not culled while still on screen, and block light is clamped to at least 9.
 */
package jp.obronia.client;

import com.mojang.blaze3d.vertex.PoseStack;

import jp.obronia.Obronia;
import jp.obronia.Orochi;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

/**
 * Draws the Orochi body with a widely inflated culling box.
 */
public final class OrochiRenderer extends MobRenderer<Orochi, OrochiRenderState, OrochiModel> {
    public OrochiRenderer(EntityRendererProvider.Context context) {
        // 20f is the shadow radius handed to MobRenderer.
        super(context, new OrochiModel(context.bakeLayer(OrochiModel.BODY), false), 20f);
    }

    @Override
    public void submit(OrochiRenderState state, PoseStack pose, SubmitNodeCollector nodes, CameraRenderState camera) {
        // Every node the parent renderer submits reaches the wrapper rather than the raw
        // collector.
        super.submit(state, pose, OrochiSurface.wrap(nodes), camera);
    }

    @Override
    public OrochiRenderState createRenderState() {
        return new OrochiRenderState();
    }

    @Override
    public void extractRenderState(Orochi orochi, OrochiRenderState state, float partialTicks) {
        // The parent fills the shared living-entity fields first; the Orochi fields are then added
        // on top.
        super.extractRenderState(orochi, state, partialTicks);
        state.bodyPhase = orochi.bodyPhase();
        state.windup = orochi.windup();
    }

    @Override
    protected AABB getBoundingBoxForCulling(Orochi orochi, float partialTicks) {
        // Grows the box by 55 on each X side, 28 on Y and 60 on Z, so a box 4 wide becomes 114
        // wide.
        return super.getBoundingBoxForCulling(orochi, partialTicks).inflate(55, 28, 60);
    }

    @Override
    public Identifier getTextureLocation(OrochiRenderState state) {
        return Obronia.id("textures/entity/orochi.png");
    }

    @Override
    protected int getBlockLightLevel(Orochi entity, BlockPos pos) {
        // In darkness the parent returns 0 and 9 is used; a lit level of 14 passes through
        // unchanged.
        return Math.max(9, super.getBlockLightLevel(entity, pos));
    }
}
