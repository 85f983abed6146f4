// Stand-in for Minecraft's LivingEntityRenderer: poses a living entity's model and submits it with its layers.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState,
        M extends EntityModel<? super S>> extends EntityRenderer<T, S> implements RenderLayerParent<S, M> {
    public static final int NO_OVERLAY = 10 << 16;
    protected M model;
    protected final List<RenderLayer<S, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    @Override
    public M getModel() {
        return model;
    }

    protected final void addLayer(RenderLayer<S, M> layer) {
        layers.add(layer);
    }

    public abstract Identifier getTextureLocation(S state);

    protected int getModelTint(S state) {
        return -1;
    }

    @Override
    public void extractRenderState(T entity, S state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.bodyRot = entity.yBodyRot;
        state.yRot = entity.yHeadRot - entity.yBodyRot;
        state.xRot = entity.getXRot();
        double dx = entity.getX() - entity.xo;
        double dz = entity.getZ() - entity.zo;
        state.walkAnimationSpeed = Math.min(1f, (float) Math.sqrt(dx * dx + dz * dz) * 4f);
        state.walkAnimationPos = state.ageInTicks * state.walkAnimationSpeed;
        state.attackTime = entity.getSwingAnimation(partialTicks);
    }

    @Override
    public void submit(S state, PoseStack pose, SubmitNodeCollector nodes, CameraRenderState camera) {
        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(180f - state.bodyRot));
        pose.scale(-1f, -1f, 1f);
        pose.translate(0f, -1.501f, 0f);
        model.setupAnim(state);
        // The overlay is always NO_OVERLAY; Minecraft picks it from the render state, so hurt and
        // dying entities flash red there, and it also applies death tilt, sleeping and
        // invisibility, none of which this stub does.
        nodes.submitModel(model, state, pose, RenderTypes.entityCutout(getTextureLocation(state)), state.lightCoords,
            NO_OVERLAY, getModelTint(state), null);
        for (RenderLayer<S, M> layer : layers) {
            layer.submit(pose, nodes, state.lightCoords, state, state.yRot, state.xRot);
        }
        pose.popPose();
    }
}
